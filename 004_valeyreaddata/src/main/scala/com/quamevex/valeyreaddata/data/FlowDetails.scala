/*
 * Holds one flow's record (identifiers, state, stuck and sub-flow flags, optional source, parent
 * and task links, a document string, two timestamps and an optional cancel reason) and converts it
 * to and from JSON with Play JSON. toJson goes through the companion's explicit Writes, and
 * fromJson validates input against the companion's Reads. On reading, the four link and reason
 * fields and isSubFlow may be absent, and a missing isSubFlow becomes false. All other fields are
 * required.
 */
package com.quamevex.valeyreaddata.data

import com.iteration3.smile._
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class FlowDetails(flowId: String,
                       displayId: String, flowName: String,
                       fqFlowName: String,
                       flowState: String,
                       isStuck: Boolean,
                       isSubFlow: Boolean = false,
                       sourceFlow: Option[FlowBasicData] = None,
                       parentFlow: Option[FlowBasicData] = None,
                       parentTask: Option[TaskBasicData] = None,
                       documentData: String,
                       createdTime: DateTime,
                       updatedTime: DateTime,
                       cancelReason: Option[String] = None) extends PropertyCollection with Jsonable with Serializable {
  /**
   * The cast to JsObject holds because jsonWrites always builds its result with Json.obj.
   */
  def toJson: JsObject = Json.toJson(this)(FlowDetails.jsonWrites).asInstanceOf[JsObject]

  /**
   * Checks each reference field for null so printing a partly built instance does not throw, while
   * the two Boolean fields need no check.
   */
  override def toString(): String =
    "FlowDetails(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (displayId == null) "displayId=null" else "displayId=" + displayId.toString) + "," +
      (if (flowName == null) "flowName=null" else "flowName=" + flowName.toString) + "," +
      (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
      (if (flowState == null) "flowState=null" else "flowState=" + flowState.toString) + "," +
      ("isStuck=" + isStuck.toString) + "," +
      ("isSubFlow=" + isSubFlow.toString) + "," +
      (if (sourceFlow == null) "sourceFlow=null" else "sourceFlow=" + sourceFlow.toString) + "," +
      (if (parentFlow == null) "parentFlow=null" else "parentFlow=" + parentFlow.toString) + "," +
      (if (parentTask == null) "parentTask=null" else "parentTask=" + parentTask.toString) + "," +
      (if (documentData == null) "documentData=null" else "documentData=" + documentData.toString) + "," +
      (if (createdTime == null) "createdTime=null" else "createdTime=" + createdTime.toString) + "," +
      (if (updatedTime == null) "updatedTime=null" else "updatedTime=" + updatedTime.toString) + "," +
      (if (cancelReason == null) "cancelReason=null" else "cancelReason=" + cancelReason.toString) + ")"
}

object FlowDetails extends JsonReader[FlowDetails] {

  implicit val jsonWrites = new Writes[FlowDetails] {
    // Writes every field under its own name, so a record passed through jsonReads keeps the same
    // keys.
    def writes(me: FlowDetails): JsObject = Json.obj(
      "flowId" -> me.flowId,
      "displayId" -> me.displayId,
      "flowName" -> me.flowName,
      "fqFlowName" -> me.fqFlowName,
      "flowState" -> me.flowState,
      "isStuck" -> me.isStuck,
      "isSubFlow" -> me.isSubFlow,
      "sourceFlow" -> me.sourceFlow,
      "parentFlow" -> me.parentFlow,
      "parentTask" -> me.parentTask,
      "documentData" -> me.documentData,
      "createdTime" -> me.createdTime,
      "updatedTime" -> me.updatedTime,
      "cancelReason" -> me.cancelReason)
  }

  /**
   * A missing or mistyped required field comes back as a JsError rather than an exception, so
   * callers must check the result.
   */
  def fromJson(json: JsValue): JsResult[FlowDetails] = json.validate(jsonReads)

  /**
   * The fields are combined in constructor order for FlowDetails.apply, so any reordering or new
   * parameter must be matched here; readNullable gives None for an absent or null key, so
   * {"isSubFlow": null} reads as false.
   */
  implicit val jsonReads: Reads[FlowDetails] = (
    (__ \ "flowId").read[String] and
      (__ \ "displayId").read[String] and
      (__ \ "flowName").read[String] and
      (__ \ "fqFlowName").read[String] and
      (__ \ "flowState").read[String] and
      (__ \ "isStuck").read[Boolean] and
      (__ \ "isSubFlow").readNullable[Boolean].map(_.getOrElse(false)) and
      (__ \ "sourceFlow").readNullable[FlowBasicData] and
      (__ \ "parentFlow").readNullable[FlowBasicData] and
      (__ \ "parentTask").readNullable[TaskBasicData] and
      (__ \ "documentData").read[String] and
      (__ \ "createdTime").read[DateTime] and
      (__ \ "updatedTime").read[DateTime] and
      (__ \ "cancelReason").readNullable[String]) (FlowDetails.apply _)

}
