/*
 * Holds one row of task data that moves between Scala.js code and plain JavaScript objects, with
 * one mutable field per column. The companion builds rows in three ways: from defaults, from a
 * dynamic JSON-like object through fromDynamic, or from any value with a ToJs instance, which is
 * converted and then read by fromDynamic. toJson writes dates as ISO strings, and fromDynamic
 * parses them back with new js.Date, so a row survives a round trip.
 */
package com.quamevex.valeyvue.data

import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import com.iteration3.smilejs.ToJs
import scala.scalajs.js.annotation._

/**
 * Every parameter has a default, so a row can be built empty. taskState defaults to an empty
 * string rather than null, and executionTimeTakenInSecs defaults to undefined rather than zero.
 */
@ScalaJSDefined
class Level1TaskRow(var taskId: String = null, var taskName: String = null, var displayId: String = null, var taskType: String = null, var taskState: String = "", var isStuck: Boolean = false, var createdTime: js.Date = null, var updatedTime: js.Date = null, var executionTimeTakenInSecs: js.UndefOr[Int] = None.orUndefined, var timeTakenInSecs: Int = 0) extends js.Object {

  def asDynamic = this.asInstanceOf[js.Dynamic]

  /**
   * Builds a new plain object field by field rather than returning this, so the result holds date
   * strings instead of js.Date values.
   */
  def toJson: js.Dynamic = {
    var ret = js.Dynamic.literal()
    ret.taskId = this.taskId
    ret.taskName = this.taskName
    ret.displayId = this.displayId
    ret.taskType = this.taskType
    ret.taskState = this.taskState
    ret.isStuck = this.isStuck
    // Dates left at their default null are written as null.
    ret.createdTime = if (this.createdTime != null) this.createdTime.toISOString else null
    ret.updatedTime = if (this.updatedTime != null) this.updatedTime.toISOString else null
    // only written when a value is present
    if (this.executionTimeTakenInSecs.isDefined)
      ret.executionTimeTakenInSecs = this.executionTimeTakenInSecs.get
    ret.timeTakenInSecs = this.timeTakenInSecs
    return ret
  }

}

@ScalaJSDefined
object Level1TaskRow extends js.Object {
  def createNew(): Level1TaskRow = {
    return new Level1TaskRow()
  }
  /**
   * Each field falls back to the constructor's default when its key is missing or null. For
   * example, {taskState: null} gives "" and a missing timeTakenInSecs gives 0.
   */
  def fromDynamic(json: js.Dynamic): Level1TaskRow = {
    return new Level1TaskRow(
      if (js.isUndefined(json.taskId) || json.taskId == null) null else json.taskId.asInstanceOf[String],
      if (js.isUndefined(json.taskName) || json.taskName == null) null else json.taskName.asInstanceOf[String],
      if (js.isUndefined(json.displayId) || json.displayId == null) null else json.displayId.asInstanceOf[String],
      if (js.isUndefined(json.taskType) || json.taskType == null) null else json.taskType.asInstanceOf[String],
      if (js.isUndefined(json.taskState) || json.taskState == null) "" else json.taskState.asInstanceOf[String],
      if (js.isUndefined(json.isStuck) || json.isStuck == null) false else json.isStuck.asInstanceOf[Boolean],
      if (js.isUndefined(json.createdTime) || json.createdTime == null) null else new js.Date(json.createdTime.asInstanceOf[String]),
      if (js.isUndefined(json.updatedTime) || json.updatedTime == null) null else new js.Date(json.updatedTime.asInstanceOf[String]),
      if (js.isUndefined(json.executionTimeTakenInSecs) || json.executionTimeTakenInSecs == null) None.orUndefined else json.executionTimeTakenInSecs.asInstanceOf[js.UndefOr[Int]],
      if (js.isUndefined(json.timeTakenInSecs) || json.timeTakenInSecs == null) 0 else json.timeTakenInSecs.asInstanceOf[Int])
  }
  /**
   * Converts t through its ToJs instance first, so the fallbacks of fromDynamic apply to any keys
   * that conversion leaves out.
   */
  def from[T: ToJs](t: T): Level1TaskRow = fromDynamic(implicitly[ToJs[T]].toJs(t))
  /**
   * Parses the schema text on every call, so each caller gets its own object.
   * executionTimeTakenInSecs is the one property left out of required, which matches its optional
   * value.
   */
  def schemaInfo() = js.JSON.parse(s"""  {
 "title" : "Level1TaskRow",
 "type": "object",
 "properties": {
   
"taskId": {
    "type": "String" 
   
   , "extra": {"visible" : false} 
        }
     ,
"taskName": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"displayId": {
    "type": "String" 
   
   , "extra": {"formatter" : "ValeyUtil.navigateToTask"} 
        }
     ,
"taskType": {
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
   
   , "extra": {"visible" : false} 
        }
     ,
"createdTime": {
    "type": "JsDate" 
   
   , "extra": {"formatter" : "Util.dateTimeFormat", "sorter": "Util.dateSorter"} 
        }
     ,
"updatedTime": {
    "type": "JsDate" 
   
   , "extra": {"formatter" : "Util.dateTimeFormat", "sorter": "Util.dateSorter"} 
        }
     ,
"executionTimeTakenInSecs": {
    "type": "Int" 
   
   , "extra": {"title": "Execution (secs)"} 
        }
     ,
"timeTakenInSecs": {
    "type": "Int" 
   
   , "extra": {"title": "Interval (secs)"} 
        }
     
 },
 "required": [   "taskId" , "taskName" , "displayId" , "taskType" , "taskState" , "isStuck" , "createdTime" , "updatedTime" , "timeTakenInSecs" ]
 }
      """).asInstanceOf[js.Object]
}
