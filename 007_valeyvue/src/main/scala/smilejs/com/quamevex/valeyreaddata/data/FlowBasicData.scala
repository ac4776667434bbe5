/*
 * Holds a flow's short identity and state and converts it to and from a flat JSON object whose
 * keys match the field names. All six fields are required and read by plain casts, with no default
 * or None handling; FlowDetails nests it as sourceFlow and parentFlow.
 */
package smilejs.com.quamevex.valeyreaddata.data

import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import MirrorJson._

case class FlowBasicData(flowId: String, displayId: String, flowName: String, fqFlowName: String, flowState: String, isStuck: Boolean) {
  def toJson: js.Dynamic = js.Dynamic.literal(flowId = flowId, displayId = displayId, flowName = flowName, fqFlowName = fqFlowName, flowState = flowState, isStuck = isStuck)
}

object FlowBasicData {
  def fromJson(json: js.Dynamic): FlowBasicData = FlowBasicData(json.flowId.asInstanceOf[String], json.displayId.asInstanceOf[String],
    json.flowName.asInstanceOf[String], json.fqFlowName.asInstanceOf[String], json.flowState.asInstanceOf[String], json.isStuck.asInstanceOf[Boolean])
}
