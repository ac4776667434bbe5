/*
 * Holds a settable route prefix, default "/"; byNamePrefix reads it at call time.
 */
package solridor

object RoutesPrefix {

  private var _prefix: String = "/"

  def setPrefix(p: String): Unit = {
    _prefix = p
  }

  def prefix: String = _prefix

  //by name
  val byNamePrefix: () => String = () => prefix
}
