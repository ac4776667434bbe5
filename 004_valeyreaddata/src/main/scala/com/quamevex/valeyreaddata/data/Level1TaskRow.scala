/*
 * Holds one task row and converts it to and from JSON with Play JSON. toJson serializes through
 * the companion's jsonWrites, and fromJson parses through jsonReads. On input, a missing isStuck
 * falls back to false and executionTimeTakenInSecs stays optional.
 */
package com.quamevex.valeyreaddata.data

import com.iteration3.smile._
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsObject, JsPath, JsValue, Json, Reads, Writes}

case class Level1TaskRow(
  taskId: String,
  displayId: String,
  taskType: String,
  taskName: String,
  taskState: String,
  isStuck: Boolean=false,
  createdTime: DateTime,
  updatedTime: DateTime,
  executionTimeTakenInSecs: Option[Int] = None,
  timeTakenInSecs: Int
) extends PropertyCollection with Jsonable {

  /**
   * The explicit Writes always builds a Json.obj, so the cast to JsObject cannot fail.
   */
  def toJson: JsObject = Json.toJson(this)(Level1TaskRow.jsonWrites).asInstanceOf[JsObject]

  /**
   * Only reference-typed fields get a null guard. The Boolean and Int fields cannot be null, and
   * the Option prints as Some(n) or None.
   */
  override def toString(): String =
    "Level1TaskRow(" +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (displayId == null) "displayId=null" else "displayId=" + displayId.toString) + "," +
      (if (taskType == null) "taskType=null" else "taskType=" + taskType.toString) + "," +
      (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
      (if (taskState == null) "taskState=null" else "taskState=" + taskState.toString) + "," +
      ("isStuck=" + isStuck.toString) + "," +
      (if (createdTime == null) "createdTime=null" else "createdTime=" + createdTime.toString) + "," +
      (if (updatedTime == null) "updatedTime=null" else "updatedTime=" + updatedTime.toString) + "," +
      ("executionTimeTakenInSecs=" + executionTimeTakenInSecs.toString) + "," +
      ("timeTakenInSecs=" + timeTakenInSecs.toString) + ")"

}

object Level1TaskRow extends JsonReader[Level1TaskRow] {

  implicit val jsonWrites = new Writes[Level1TaskRow] {
    def writes(me: Level1TaskRow): JsObject = Json.obj(
      "taskId" -> me.taskId,
      "displayId" -> me.displayId,
      "taskType" -> me.taskType,
      "taskName" -> me.taskName,
      "taskState" -> me.taskState,
      "isStuck" -> me.isStuck,
      "createdTime" -> me.createdTime,
      "updatedTime" -> me.updatedTime,
      "executionTimeTakenInSecs" -> me.executionTimeTakenInSecs,
      "timeTakenInSecs" -> me.timeTakenInSecs
    )
  }

  /**
   * The readers combine by position into apply, so their order must match the constructor
   * parameters exactly. A missing or null isStuck becomes false, matching the default.
   * readNullable turns a missing or null executionTimeTakenInSecs into None. A missing taskId, for
   * example, gives a JsError.
   */
  implicit val jsonReads: Reads[Level1TaskRow] = (
    (JsPath \ "taskId").read[String] and
      (JsPath \ "displayId").read[String] and
      (JsPath \ "taskType").read[String] and
      (JsPath \ "taskName").read[String] and
      (JsPath \ "taskState").read[String] and
      (JsPath \ "isStuck").readNullable[Boolean].map(_.getOrElse(false)) and
      (JsPath \ "createdTime").read[DateTime] and
      (JsPath \ "updatedTime").read[DateTime] and
      (JsPath \ "executionTimeTakenInSecs").readNullable[Int] and
      (JsPath \ "timeTakenInSecs").read[Int]
    )(Level1TaskRow.apply _)

  /**
   * Parse failures come back as a JsError inside the JsResult, not as a thrown exception.
   */
  def fromJson(json: JsValue) = json.validate[Level1TaskRow]

}
