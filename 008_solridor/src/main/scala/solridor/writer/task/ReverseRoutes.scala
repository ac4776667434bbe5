/*
 * Builds reverse-route Call values for the task write endpoints. Each method returns a POST Call
 * whose URL is the prefix, an optional "/" and a fixed "task/..." path. Because the prefix is
 * passed by name, it is evaluated again on every call, twice per method: once inside
 * _defaultPrefix and once in the concatenation.
 */
package solridor.writer.task {

  import play.api.mvc.Call

  /**
   * _prefix is by-name, so a changing expression yields different URLs on later calls.
   */
  class ReverseTaskWebWriterCode(_prefix: => String) {
  
    /**
     * Adds "/" only when the prefix lacks a trailing one: "/api" and "/api/" both give
     * "/api/task/complete".
     */
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }
  
  
    /**
     * Takes no arguments, so only the prefix varies the URL.
     */
    def completeAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/complete")
    }
  
    def changePriorityAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/change-priority")
    }
  
    def addCommentAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/add-comment")
    }
  
    def completeIfPossibleAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/complete-if-possible")
    }
  
    def saveAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/save")
    }
  
    def forceCompleteAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/force-complete")
    }
  
    def startAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/start")
    }
  
    def saveAndCompleteAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/save-and-complete")
    }
  
    def recheckAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/recheck")
    }
  
    def assignAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/assign")
    }
  
    def resumeAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/resume")
    }
  
    def reassignAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/reassign")
    }
  
    def suspendAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/suspend")
    }
  
    def proceedAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/proceed")
    }
  
    def cancelIfPossibleAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/cancel-if-possible")
    }
  
    def rescueAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/rescue")
    }
  
    def deallocateAllAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/deallocate-all")
    }
  
    def pullAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/pull")
    }
  
    def deallocateAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/deallocate")
    }
  
    /**
     * With an empty prefix this gives "/task/retry", since "" does not end with "/".
     */
    def retryAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/retry")
    }
  
    /**
     * Like the other methods, this returns a Call with the POST method.
     */
    def cancelAction(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "task/cancel")
    }
  
  }

}
