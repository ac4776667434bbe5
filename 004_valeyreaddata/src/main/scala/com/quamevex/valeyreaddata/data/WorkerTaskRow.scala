/*
 * Holds one worker task's identifiers, type, name, state, timestamps and durations as an immutable
 * row, and converts it to and from JSON with the Play JSON library. The companion's Writes and
 * Reads use the same nine keys, so output from toJson can be read back by fromJson.
 */
package com.quamevex.valeyreaddata.data

import com.iteration3.smile._
import com.iteration3.smile.PropertyCollection
import com.iteration3.smile.Jsonable
import com.iteration3.smile.JsonReader

import play.api.libs.json._
import play.api.libs.functional.syntax._

case class WorkerTaskRow (
                           taskId: String,
                           displayId: String,
                           taskType: String,
                           taskName: String,
                           taskState: String,
                           createdTime: DateTime,
                           updatedTime: DateTime,
                           executionTimeTakenInSecs: Option[Int] = None,
                           timeTakenInSecs: Int
                         ) extends PropertyCollection with Jsonable {

  /**
   * The implicit jsonWrites in the companion does the encoding; the cast succeeds because that
   * writer always builds a Json.obj.
   */
  def toJson : JsObject = {
    return Json.toJson(this).asInstanceOf[JsObject]
  }

  /**
   * Checks the reference fields for null before printing them, while the Option and Int fields are
   * printed directly, e.g. "executionTimeTakenInSecs=Some(30)" or "=None".
   */
  override def toString(): String = {
    "WorkerTaskRow(" +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (displayId == null) "displayId=null" else "displayId=" + displayId.toString) + "," +
      (if (taskType == null) "taskType=null" else "taskType=" + taskType.toString) + "," +
      (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
      (if (taskState == null) "taskState=null" else "taskState=" + taskState.toString) + "," +
      (if (createdTime == null) "createdTime=null" else "createdTime=" + createdTime.toString) + "," +
      (if (updatedTime == null) "updatedTime=null" else "updatedTime=" + updatedTime.toString) + "," +
      ("executionTimeTakenInSecs=" + executionTimeTakenInSecs.toString) + "," +
      ("timeTakenInSecs=" + timeTakenInSecs.toString) + ")"
  }

}

object WorkerTaskRow extends JsonReader[WorkerTaskRow] {

  /**
   * Writes every one of the nine keys, including executionTimeTakenInSecs when it is None.
   */
  implicit val jsonWrites = new Writes[WorkerTaskRow]{
    def writes(me : WorkerTaskRow) = Json.obj(
      "taskId" -> Json.toJson(me.taskId),
      "displayId" -> Json.toJson(me.displayId),
      "taskType" -> Json.toJson(me.taskType),
      "taskName" -> Json.toJson(me.taskName),
      "taskState" -> Json.toJson(me.taskState),
      "createdTime" -> Json.toJson(me.createdTime),
      "updatedTime" -> Json.toJson(me.updatedTime),
      "executionTimeTakenInSecs" -> Json.toJson(me.executionTimeTakenInSecs),
      "timeTakenInSecs" -> Json.toJson(me.timeTakenInSecs)
    )
  }

  /**
   * Passes jsonReads explicitly and returns a JsError rather than throwing when a required key is
   * missing or has the wrong type.
   */
  def fromJson(json : JsValue) : JsResult[WorkerTaskRow] = {
    json.validate[WorkerTaskRow](jsonReads)
  }

  /**
   * The combinator order must match the constructor's parameter order, since the results go
   * positionally to apply. Only executionTimeTakenInSecs is optional: a missing key or a null
   * value both become None.
   */
  implicit val jsonReads: Reads[WorkerTaskRow] = (
    (__ \ "taskId").read[String] and
      (__ \ "displayId").read[String] and
      (__ \ "taskType").read[String] and
      (__ \ "taskName").read[String] and
      (__ \ "taskState").read[String] and
      (__ \ "createdTime").read[DateTime] and
      (__ \ "updatedTime").read[DateTime] and
      (__ \ "executionTimeTakenInSecs").readNullable[Int] and
      (__ \ "timeTakenInSecs").read[Int]
    )(WorkerTaskRow.apply _)

}
