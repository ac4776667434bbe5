/*
 * Produces JavaScriptReverseRoute entries for the same flow endpoints as the server-side Call
 * builder, for use from browser code. Each entry pairs an action name with JavaScript source for a
 * no-argument function that returns the result of _wA given method GET and a URL. The prefix and
 * separator are evaluated in Scala when the member is read, then placed into the generated text as
 * a JavaScript string literal. The paths here and in the Call builder are written out separately,
 * so a route change must be made in both places.
 */
import play.api.routing.JavaScriptReverseRoute

package solridor.reader.flow.javascript {

  class ReverseFlowWebReaderCode(_prefix: => String) {

    /**
     * Same separator rule as the Call builder: "/app" gains a slash and "/app/" does not.
     */
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * The four quote marks end one Scala raw string with a JavaScript double quote inside it and
     * open the next with a closing quote. With prefix "/app" the generated code reads url:"/app/"
     * + "flow/all-flow-state-count", which the browser then concatenates.
     */
    def allFlowStateCountView: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "solridor.reader.flow.FlowWebReaderCode.allFlowStateCountView",
      """
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "flow/all-flow-state-count"})
        }
      """
    )
  
    def getFlowNameListView: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "solridor.reader.flow.FlowWebReaderCode.getFlowNameListView",
      """
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "flow/get-flow-name-list"})
        }
      """
    )
  
    def exitCheckWithOutputView: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "solridor.reader.flow.FlowWebReaderCode.exitCheckWithOutputView",
      """
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "flow/exit-check-with-output"})
        }
      """
    )
  
    def getWorkerTaskListView: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "solridor.reader.flow.FlowWebReaderCode.getWorkerTaskListView",
      """
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "flow/get-worker-task-list"})
        }
      """
    )
  
    def searchView: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "solridor.reader.flow.FlowWebReaderCode.searchView",
      """
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "flow/search"})
        }
      """
    )
  
    def getDetailsView: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "solridor.reader.flow.FlowWebReaderCode.getDetailsView",
      """
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "flow/get-details"})
        }
      """
    )
  
    def getInitDocumentSchemaView: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "solridor.reader.flow.FlowWebReaderCode.getInitDocumentSchemaView",
      """
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "flow/get-init-document-schema"})
        }
      """
    )
  
    /**
     * The action name says Level1 while the URL says level-1; only the URL string affects the
     * request the browser makes.
     */
    def getLevel1TaskListView: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "solridor.reader.flow.FlowWebReaderCode.getLevel1TaskListView",
      """
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "flow/get-level-1-task-list"})
        }
      """
    )
  
    /**
     * Unlike the Call builder these members take no parentheses, and because _prefix is by-name
     * the JavaScript text is rebuilt on every read.
     */
    def getDocumentSchemaView: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "solridor.reader.flow.FlowWebReaderCode.getDocumentSchemaView",
      """
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "flow/get-document-schema"})
        }
      """
    )
  
  }

}
