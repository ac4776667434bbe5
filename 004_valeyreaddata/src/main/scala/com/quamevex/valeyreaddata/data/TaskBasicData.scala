/*
 * Converts a six-field task record to and from Play JSON objects keyed by the field names. Reading
 * goes through jsonReads, which fromJson applies, and writing goes through jsonWrites, which
 * toJson uses.
 */
package com.quamevex.valeyreaddata.data

import play.api.libs.json.{ JsPath, Reads, JsValue, JsResult, Writes, Json, JsObject }
import play.api.libs.functional.syntax.toFunctionalBuilderOps
import com.iteration3.smile.{ PropertyCollection, Jsonable, JsonReader, BooleanReads }

object TaskBasicData extends JsonReader[TaskBasicData] {
  implicit val jsonWrites: Writes[TaskBasicData] = new Writes[TaskBasicData] {
    // Json.obj returns a JsObject, which is why the cast in toJson holds.
    def writes(me: TaskBasicData): JsObject = Json.obj(
      "taskId" -> Json.toJson(me.taskId),
      "displayId" -> Json.toJson(me.displayId),
      "taskType" -> Json.toJson(me.taskType),
      "taskName" -> Json.toJson(me.taskName),
      "taskState" -> Json.toJson(me.taskState),
      "isStuck" -> Json.toJson(me.isStuck)
    )
  }

  /**
   * A missing key or a wrong value type comes back as a JsError, not an exception.
   */
  def fromJson(json: JsValue): JsResult[TaskBasicData] = json.validate(jsonReads)

  /**
   * Every key is required. The results combine in this order into apply, so the order must match
   * the constructor's parameters. isStuck is read with BooleanReads passed explicitly.
   */
  implicit val jsonReads: Reads[TaskBasicData] = (
    (JsPath \ "taskId").read[String] and
    (JsPath \ "displayId").read[String] and
    (JsPath \ "taskType").read[String] and
    (JsPath \ "taskName").read[String] and
    (JsPath \ "taskState").read[String] and
    (JsPath \ "isStuck").read[Boolean](BooleanReads)
  )(TaskBasicData.apply _)
}

case class TaskBasicData(
  val taskId: String,
  val displayId: String,
  val taskType: String,
  val taskName: String,
  val taskState: String,
  val isStuck: Boolean) extends PropertyCollection with Jsonable with Serializable {
  def toJson: JsObject = Json.toJson(this)(TaskBasicData.jsonWrites).asInstanceOf[JsObject]
  
  /**
   * A null string field prints as null instead of throwing. For example, a null displayId gives
   * "TaskBasicData(taskId=t1,displayId=null,...".
   */
  override def toString(): String =
    "TaskBasicData(" +
    (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
    (if (displayId == null) "displayId=null" else "displayId=" + displayId.toString) + "," +
    (if (taskType == null) "taskType=null" else "taskType=" + taskType.toString) + "," +
    (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
    (if (taskState == null) "taskState=null" else "taskState=" + taskState.toString) + "," +
    "isStuck=" + isStuck.toString + ")"
}
