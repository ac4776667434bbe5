/*
 * Carries one flow type's daily completed and cancelled counts together with its per-state counts.
 * It converts them to and from JSON. The state list is written as a JS array of StateCount objects
 * and read back through StateCount.fromJson, becoming Nil when the key is absent or null.
 */
package smilejs.com.quamevex.valeyreaddata.data

import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import MirrorJson._

case class FlowStats(fqFlowName: String, moduleName: String, flowName: String, completedToday: Int, cancelledToday: Int, stateCountMap: List[StateCount] = Nil) {
  def toJson: js.Dynamic = js.Dynamic.literal(fqFlowName = fqFlowName, moduleName = moduleName, flowName = flowName,
    completedToday = completedToday, cancelledToday = cancelledToday, stateCountMap = stateCountMap.map(_.toJson).toJSArray)
}

object FlowStats {
  def fromJson(json: js.Dynamic): FlowStats = FlowStats(json.fqFlowName.asInstanceOf[String], json.moduleName.asInstanceOf[String],
    json.flowName.asInstanceOf[String], json.completedToday.asInstanceOf[Int], json.cancelledToday.asInstanceOf[Int], list(json.stateCountMap)(StateCount.fromJson))
}
