/*
 * Pairs a state name with its count, mapped one to one to a JSON object with the keys state and
 * count.
 */
package smilejs.com.quamevex.valeyreaddata.data

import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import MirrorJson._

case class StateCount(state: String, count: Int) {
  def toJson: js.Dynamic = js.Dynamic.literal(state = state, count = count)
}

object StateCount {
  def fromJson(json: js.Dynamic): StateCount = StateCount(json.state.asInstanceOf[String], json.count.asInstanceOf[Int])
}
