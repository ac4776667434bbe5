/*
 * Builds a JavaScript reverse route whose function calls _wA with a GET to the prefix. The prefix
 * is spliced into the script text as a literal each time index is read.
 */
import play.api.routing.JavaScriptReverseRoute

package solridor.controllers.javascript {

  class ReverseApplication(_prefix: => String) {
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

    def index: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "solridor.controllers.Application.index",
      """
        function() {
          return _wA({method:"GET", url:"""" + _prefix + """"})
        }
      """
    )
  }

}
