/*
 * Holds a summary of one flow (ids, names, state and a stuck flag) and converts it to and from
 * Play JSON objects. The companion's writer emits six keys, and its reader requires those same six
 * keys back; toJson and fromJson are thin wrappers around them.
 */
package com.quamevex.valeyreaddata.data

import com.iteration3.smile.{ Jsonable, JsonReader, PropertyCollection, BooleanReads }
import play.api.libs.json.{Json, Reads, Writes, _}
import play.api.libs.functional.syntax._

case class FlowBasicData(flowId:String, displayId:String, flowName:String, fqFlowName:String, flowState:String, isStuck:Boolean) extends PropertyCollection with Jsonable {
    /**
     * Uses the companion's implicit writer, which builds a JsObject, so the cast matches what it
     * returns.
     */
    def toJson: JsObject = { Json.toJson(this).asInstanceOf[JsObject] }

    // Lists each field by name; null fields are shown as "name=null"
    override def toString(): String = {
        "FlowBasicData(" +
            (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
            (if (displayId == null) "displayId=null" else "displayId=" + displayId.toString) + "," +
            (if (flowName == null) "flowName=null" else "flowName=" + flowName.toString) + "," +
            (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
            (if (flowState == null) "flowState=null" else "flowState=" + flowState.toString) + "," +
            ("isStuck=" + isStuck.toString) + ")"
    }
}

object FlowBasicData extends JsonReader[FlowBasicData] {
    implicit val jsonWrites = new Writes[FlowBasicData] {
        def writes(me: FlowBasicData): JsObject = Json.obj(
            "flowId" -> Json.toJson(me.flowId), "displayId" -> Json.toJson(me.displayId), "flowName" -> Json.toJson(me.flowName), "fqFlowName" -> Json.toJson(me.fqFlowName), "flowState" -> Json.toJson(me.flowState), "isStuck" -> Json.toJson(me.isStuck)
        )
    }
    /**
     * Returns a JsError rather than throwing when a key is missing or has the wrong type, e.g.
     * "isStuck": "yes".
     */
    def fromJson(json: JsValue): JsResult[FlowBasicData] = {
        json.validate[FlowBasicData](jsonReads)
    }
    /**
     * The six readers feed FlowBasicData.apply by position, so their order must match the
     * constructor's parameter order.
     */
    implicit val jsonReads: Reads[FlowBasicData] = (
        (JsPath \ "flowId").read[String] and
        (JsPath \ "displayId").read[String] and
        (JsPath \ "flowName").read[String] and
        (JsPath \ "fqFlowName").read[String] and
        (JsPath \ "flowState").read[String] and
        (JsPath \ "isStuck").read[Boolean]
    )(FlowBasicData.apply _)
}
