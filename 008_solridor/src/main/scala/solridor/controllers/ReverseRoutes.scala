/*
 * Produces a GET Call whose URL is the by-name prefix, read afresh on every call.
 */
import play.api.mvc.Call

package solridor.controllers {

  class ReverseApplication(_prefix: => String) {
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

    def index(): Call = {
      Call("GET", _prefix)
    }
  }

}
