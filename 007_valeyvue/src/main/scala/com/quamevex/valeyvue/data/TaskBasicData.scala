/*
 * Defines a task record visible to JavaScript, with six mutable fields, and converts it to and
 * from plain dynamic JavaScript objects. toJson copies each field into a new literal. fromDynamic
 * reads the same six keys back, and from turns any value with a ToJs instance into a dynamic
 * object and then passes it to fromDynamic. schemaInfo returns a fixed schema that describes those
 * fields.
 */
package com.quamevex.valeyvue.data

import scala.scalajs.js.annotation.ScalaJSDefined
import com.iteration3.smilejs.ToJs
import scala.scalajs.js
import scala.scalajs.js.Dynamic
import scala.scalajs.js.annotation.JSExportAll

@ScalaJSDefined
class TaskBasicData(
    var taskId: String = "", var displayId: String = "", var taskType: String = "", var taskName: String = "", var taskState: String = "", var isStuck: Boolean = false
) extends js.Object {

  def asDynamic = this.asInstanceOf[Dynamic]
  /**
   * A new literal is built rather than returning this, so setting a key on the result leaves this
   * instance unchanged.
   */
  def toJson: Dynamic = {
    val ret = js.Dynamic.literal()

    ret.taskId = taskId
    ret.displayId = displayId
    ret.taskType = taskType
    ret.taskName = taskName
    ret.taskState = taskState
    ret.isStuck = isStuck

    ret.asInstanceOf[Dynamic]
  }
}

@JSExportAll
object TaskBasicData {
  def createNew() = new TaskBasicData()
  /**
   * A missing or null key gets the constructor's default. For example, {taskId: "7"} gives taskId
   * "7", empty strings for the other text fields, and isStuck false.
   */
  def fromDynamic(json: Dynamic) = new TaskBasicData(
    if (js.isUndefined(json.taskId) || json.taskId == null) "" else json.taskId.asInstanceOf[String],
    if (js.isUndefined(json.displayId) || json.displayId == null) "" else json.displayId.asInstanceOf[String],
    if (js.isUndefined(json.taskType) || json.taskType == null) "" else json.taskType.asInstanceOf[String],
    if (js.isUndefined(json.taskName) || json.taskName == null) "" else json.taskName.asInstanceOf[String],
    if (js.isUndefined(json.taskState) || json.taskState == null) "" else json.taskState.asInstanceOf[String],
    if (js.isUndefined(json.isStuck) || json.isStuck == null) false else json.isStuck.asInstanceOf[Boolean]
      )
  def from[T: ToJs](t: T) = fromDynamic(implicitly[ToJs[T]].toJs(t))
  /**
   * The schema string lists all six fields and marks each one required, so it must change whenever
   * a field is added, renamed or removed.
   */
  def schemaInfo(): js.Object = js.JSON.parse(s"""  {
 "title" : "TaskBasicData",
 "type": "object",
 "properties": {
   
"taskId": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"displayId": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"taskType": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"taskName": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"taskState": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"isStuck": {
    "type": "Boolean" 
   
   , "extra": {}
        }
     
 },
 "required": [   "taskId" , "displayId" , "taskType" , "taskName" , "taskState" , "isStuck" ]
 }
      """).asInstanceOf[js.Object]

}
