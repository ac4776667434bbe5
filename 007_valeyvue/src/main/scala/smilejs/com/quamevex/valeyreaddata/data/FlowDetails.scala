/*
 * Converts a flow's full details to and from JSON. The nested sourceFlow, parentFlow and
 * parentTask are written through their own toJson. They are read back through
 * FlowBasicData.fromJson or TaskBasicData.fromJson. Both timestamps travel as ISO strings.
 */
package smilejs.com.quamevex.valeyreaddata.data

import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import MirrorJson._

case class FlowDetails(flowId: String, displayId: String, flowName: String, fqFlowName: String, flowState: String, isStuck: Boolean,
                       isSubFlow: Boolean = false, sourceFlow: Option[FlowBasicData] = None, parentFlow: Option[FlowBasicData] = None,
                       parentTask: Option[TaskBasicData] = None, documentData: String, createdTime: js.Date, updatedTime: js.Date,
                       cancelReason: Option[String] = None) {
  def toJson: js.Dynamic = {
    val o = js.Dynamic.literal(flowId = flowId, displayId = displayId, flowName = flowName, fqFlowName = fqFlowName, flowState = flowState,
      isStuck = isStuck, isSubFlow = isSubFlow, documentData = documentData, createdTime = createdTime.toISOString(), updatedTime = updatedTime.toISOString())
    // Each nested record is converted inside its Option before put, so an absent one leaves its
    // key out entirely instead of writing null.
    put(o, "sourceFlow", sourceFlow.map(_.toJson)); put(o, "parentFlow", parentFlow.map(_.toJson)); put(o, "parentTask", parentTask.map(_.toJson))
    put(o, "cancelReason", cancelReason)
    o
  }
}

object FlowDetails {
  /**
   * A missing or null isSubFlow reads as false, the constructor default. The nested records are
   * first taken as js.Dynamic because their fromJson methods take raw JSON. Absent or null ones
   * become None.
   */
  def fromJson(json: js.Dynamic): FlowDetails = FlowDetails(json.flowId.asInstanceOf[String], json.displayId.asInstanceOf[String],
    json.flowName.asInstanceOf[String], json.fqFlowName.asInstanceOf[String], json.flowState.asInstanceOf[String], json.isStuck.asInstanceOf[Boolean],
    opt[Boolean](json.isSubFlow).getOrElse(false), opt[js.Dynamic](json.sourceFlow).map(FlowBasicData.fromJson),
    opt[js.Dynamic](json.parentFlow).map(FlowBasicData.fromJson), opt[js.Dynamic](json.parentTask).map(TaskBasicData.fromJson),
    json.documentData.asInstanceOf[String], date(json.createdTime), date(json.updatedTime), opt(json.cancelReason))
}
