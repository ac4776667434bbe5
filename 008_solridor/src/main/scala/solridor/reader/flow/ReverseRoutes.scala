/*
 * Builds Play Call values (HTTP method plus URL) for the flow reader's GET endpoints, so server
 * code can link to them without spelling out paths. Every method joins the by-name prefix, the
 * separator from _defaultPrefix, and a fixed path under "flow/". Because the prefix is by-name, it
 * is evaluated again on each call.
 */
import play.api.mvc.Call

package solridor.reader.flow {
  class ReverseFlowWebReaderCode(_prefix: => String) {

    /**
     * Adds a slash only when the prefix lacks a trailing one: prefix "/app" gives
     * "/app/flow/search", while prefix "/" gives "/flow/search", not "//flow/search".
     */
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def allFlowStateCountView(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "flow/all-flow-state-count")
    }
  
    def getFlowNameListView(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "flow/get-flow-name-list")
    }
  
    def exitCheckWithOutputView(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "flow/exit-check-with-output")
    }
  
    def getWorkerTaskListView(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "flow/get-worker-task-list")
    }
  
    def searchView(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "flow/search")
    }
  
    def getDetailsView(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "flow/get-details")
    }
  
    def getInitDocumentSchemaView(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "flow/get-init-document-schema")
    }
  
    /**
     * The path uses the hyphenated form "level-1", unlike the method name, so path and name cannot
     * be derived from each other.
     */
    def getLevel1TaskListView(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "flow/get-level-1-task-list")
    }
  
    def getDocumentSchemaView(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "flow/get-document-schema")
    }
  
  }

}
