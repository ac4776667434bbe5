// Stand-in for the missing framework's Play layer: a module's route fragment and its actions.
package com.iteration3.smile.kplay

trait PlayMetaData {
  def routeFragment: String
  def actionNameMap: Map[String, action.Action[_]]
}

package domain {
  /** the package the web modules import; it holds nothing they use */
  object KplayDomain
}
