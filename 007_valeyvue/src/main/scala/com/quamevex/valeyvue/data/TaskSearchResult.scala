/*
 * Holds one task search row as a JavaScript object and converts it to and from untyped JSON-style
 * objects. fromDynamic reads each field and falls back to the field's default when the input value
 * is undefined or null; it also turns date strings into js.Date. toJson goes the other way,
 * writing dates as ISO strings. from sends any value that has a ToJs instance through fromDynamic,
 * and schemaInfo describes the same fields together with display hints.
 */
package com.quamevex.valeyvue.data

import com.iteration3.smilejs.ToJs
import scala.scalajs.js
import scala.scalajs.js.annotation._
import js.JSConverters._

@ScalaJSDefined
class TaskSearchResult(var taskName: String = null, var displayId: String = null, var flowId: String = null, var fqFlowName: String = null, var taskId: String = null, var taskType: String = null, var taskState: String = null, var isWorker: Boolean = false, var isSuspended: Boolean = false, var createdTime: js.Date = null, var updatedTime: js.Date = null, var executionTimeTakenInSecs: js.UndefOr[Int] = None.orUndefined, var timeTakenInSecs: Int = 0) extends js.Object {
  /**
   * This is a cast, not a copy, so writing through the dynamic view changes this instance.
   */
  def asDynamic = this.asInstanceOf[js.Dynamic]
  def toJson: js.Dynamic = {
    val ret = js.Dynamic.literal()
    ret.updateDynamic("taskName")(taskName)
    ret.updateDynamic("displayId")(displayId)
    ret.updateDynamic("flowId")(flowId)
    ret.updateDynamic("fqFlowName")(fqFlowName)
    ret.updateDynamic("taskId")(taskId)
    ret.updateDynamic("taskType")(taskType)
    ret.updateDynamic("taskState")(taskState)
    ret.updateDynamic("isWorker")(isWorker)
    ret.updateDynamic("isSuspended")(isSuspended)
    // Dates left at their default null are written as null; toISOString throws on an invalid Date.
    ret.updateDynamic("createdTime")(if (createdTime != null) createdTime.toISOString() else null)
    ret.updateDynamic("updatedTime")(if (updatedTime != null) updatedTime.toISOString() else null)
    // Only this field is left out when it has no value, instead of being written as null. This
    // matches its absence from the schema's required list.
    if( executionTimeTakenInSecs.isDefined ) {
      ret.updateDynamic("executionTimeTakenInSecs")(executionTimeTakenInSecs.get)
    }
    ret.updateDynamic("timeTakenInSecs")(timeTakenInSecs)
    ret
    }
}

@ScalaJSDefined
object TaskSearchResult extends js.Object {
  /**
   * Gives a row where every field holds its default: null strings and dates, false flags, 0 for
   * timeTakenInSecs, and undefined execution time.
   */
  def createNew() = new TaskSearchResult() 
  /**
   * Each argument uses the same check: a present, non-null value is cast to the field's type, and
   * anything else gets the default. For example, {taskName: "a", isWorker: null} yields taskName
   * "a", isWorker false and timeTakenInSecs 0. Dates are parsed with new js.Date(string), so a
   * malformed string gives an invalid Date that toJson cannot serialize.
   */
  def fromDynamic(json: js.Dynamic) = new TaskSearchResult(if(!js.isUndefined(json.taskName)  && json.taskName != null) json.taskName.asInstanceOf[String] else null, if(!js.isUndefined(json.displayId)  && json.displayId != null) json.displayId.asInstanceOf[String] else null, if(!js.isUndefined(json.flowId)  && json.flowId != null) json.flowId.asInstanceOf[String] else null, if(!js.isUndefined(json.fqFlowName)  && json.fqFlowName != null) json.fqFlowName.asInstanceOf[String] else null, if(!js.isUndefined(json.taskId)  && json.taskId != null) json.taskId.asInstanceOf[String] else null, if(!js.isUndefined(json.taskType)  && json.taskType != null) json.taskType.asInstanceOf[String] else null, if(!js.isUndefined(json.taskState)  && json.taskState != null) json.taskState.asInstanceOf[String] else null, if(!js.isUndefined(json.isWorker)  && json.isWorker != null) json.isWorker.asInstanceOf[Boolean] else false, if(!js.isUndefined(json.isSuspended)  && json.isSuspended != null) json.isSuspended.asInstanceOf[Boolean] else false, if(!js.isUndefined(json.createdTime)  && json.createdTime != null) new js.Date(json.createdTime.asInstanceOf[String]) else null, if(!js.isUndefined(json.updatedTime)  && json.updatedTime != null) new js.Date(json.updatedTime.asInstanceOf[String]) else null, if(!js.isUndefined(json.executionTimeTakenInSecs)  && json.executionTimeTakenInSecs != null) json.executionTimeTakenInSecs.asInstanceOf[js.UndefOr[Int]] else None.orUndefined, if(!js.isUndefined(json.timeTakenInSecs)  && json.timeTakenInSecs != null) json.timeTakenInSecs.asInstanceOf[Int] else 0)
  /**
   * Converts t with its ToJs instance first, so any fields missing from that output get defaults
   * just as in fromDynamic.
   */
  def from[T:ToJs](t: T) = fromDynamic(implicitly[ToJs[T]].toJs(t))

  def schemaInfo(): js.Object = {
    // The text is parsed again on every call, so each call returns a fresh object. Formatter and
    // sorter values stay plain strings here and are not resolved to functions.
    js.JSON.parse(s"""  {
 "title" : "TaskSearchResult",
 "type": "object",
 "properties": {
   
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
"flowId": {
    "type": "String" 
   
   , "extra": {"visible" : false, "formatter" : "ValeyUtil.navigateToFlow"} 
        }
     ,
"fqFlowName": {
    "type": "String" 
   
   , "extra": {"visible" : false, "formatter" : "ValeyUtil.navigateToFlow"} 
        }
     ,
"taskId": {
    "type": "String" 
   
   , "extra": {"visible" : false} 
        }
     ,
"taskType": {
    "type": "String" 
   
   , "extra": {"visible" : false} 
        }
     ,
"taskState": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"isWorker": {
    "type": "Boolean" 
   
   , "extra": {"visible" : false} 
        }
     ,
"isSuspended": {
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
 "required": [   "taskName" , "displayId" , "flowId" , "fqFlowName" , "taskId" , "taskType" , "taskState" , "isWorker" , "isSuspended" , "createdTime" , "updatedTime" , "timeTakenInSecs" ]
 }
      """).asInstanceOf[js.Object]
  }
}
