/*
 * Maps a task summary record between plain JavaScript objects and a typed, mutable Scala.js
 * object. fromDynamic reads each field from a js.Dynamic and falls back to the constructor default
 * when the field is missing or null; nested flows, errors and child rows go through their own
 * fromDynamic. toJson does the reverse, handing nested values to their own toJson and writing
 * dates as ISO strings. schemaInfo returns a fixed description of the field types and of which
 * fields are required.
 */
package com.quamevex.valeyvue.data

import scala.scalajs.js
import scala.scalajs.js.annotation._
import scala.scalajs.js.JSConverters._
import com.iteration3.smilejs.ToJs

@ScalaJSDefined
object MiTaskSummary extends js.Object {
	/**
	 * Every field takes its constructor default: empty flows, empty arrays, null strings except
	 * taskState, false flags and zero timeTakenInSecs.
	 */
	def createNew(): MiTaskSummary = new MiTaskSummary()
	/**
	 * Each field uses the same test, where undefined or null selects the default, so the defaults
	 * here must match the class constructor. For example, {"taskId":"t1","isStuck":null} gives
	 * taskId "t1", isStuck false, taskState "" and executionTimeTakenInSecs undefined. Dates are
	 * built with new js.Date from the stored string.
	 */
	def fromDynamic(json: js.Dynamic): MiTaskSummary = new MiTaskSummary(
	    sourceFlow = (if (!js.isUndefined(json.selectDynamic("sourceFlow")) && (json.selectDynamic("sourceFlow") != null)) FlowBasicData.fromDynamic(json.selectDynamic("sourceFlow")) else new FlowBasicData()),
	    flow = (if (!js.isUndefined(json.selectDynamic("flow")) && (json.selectDynamic("flow") != null)) FlowBasicData.fromDynamic(json.selectDynamic("flow")) else new FlowBasicData()),
	    taskId = (if (!js.isUndefined(json.selectDynamic("taskId")) && (json.selectDynamic("taskId") != null)) json.selectDynamic("taskId").asInstanceOf[java.lang.String] else null),
	    displayId = (if (!js.isUndefined(json.selectDynamic("displayId")) && (json.selectDynamic("displayId") != null)) json.selectDynamic("displayId").asInstanceOf[java.lang.String] else null),
	    taskName = (if (!js.isUndefined(json.selectDynamic("taskName")) && (json.selectDynamic("taskName") != null)) json.selectDynamic("taskName").asInstanceOf[java.lang.String] else null),
	    taskType = (if (!js.isUndefined(json.selectDynamic("taskType")) && (json.selectDynamic("taskType") != null)) json.selectDynamic("taskType").asInstanceOf[java.lang.String] else null),
	    taskState = (if (!js.isUndefined(json.selectDynamic("taskState")) && (json.selectDynamic("taskState") != null)) json.selectDynamic("taskState").asInstanceOf[java.lang.String] else ""),
	    errorData = (if (!js.isUndefined(json.selectDynamic("errorData")) && (json.selectDynamic("errorData") != null)) json.selectDynamic("errorData").asInstanceOf[js.Array[js.Dynamic]].map((x) => ErrorData.fromDynamic(x)) else js.Array[ErrorData]()),
	    inputData = (if (!js.isUndefined(json.selectDynamic("inputData")) && (json.selectDynamic("inputData") != null)) json.selectDynamic("inputData").asInstanceOf[java.lang.String] else null),
	    outputData = (if (!js.isUndefined(json.selectDynamic("outputData")) && (json.selectDynamic("outputData") != null)) json.selectDynamic("outputData").asInstanceOf[java.lang.String] else null),
	    isStuck = (if (!js.isUndefined(json.selectDynamic("isStuck")) && (json.selectDynamic("isStuck") != null)) json.selectDynamic("isStuck").asInstanceOf[Boolean] else false),
	    isSuspended = (if (!js.isUndefined(json.selectDynamic("isSuspended")) && (json.selectDynamic("isSuspended") != null)) json.selectDynamic("isSuspended").asInstanceOf[Boolean] else false),
	    createdTime = (if (!js.isUndefined(json.selectDynamic("createdTime")) && (json.selectDynamic("createdTime") != null)) new js.Date(json.selectDynamic("createdTime").asInstanceOf[java.lang.String]) else null),
	    updatedTime = (if (!js.isUndefined(json.selectDynamic("updatedTime")) && (json.selectDynamic("updatedTime") != null)) new js.Date(json.selectDynamic("updatedTime").asInstanceOf[java.lang.String]) else null),
	    executionTimeTakenInSecs = (if (!js.isUndefined(json.selectDynamic("executionTimeTakenInSecs")) && (json.selectDynamic("executionTimeTakenInSecs") != null)) json.selectDynamic("executionTimeTakenInSecs").asInstanceOf[js.UndefOr[Int]] else (Option.empty[Int]).orUndefined),
	    timeTakenInSecs = (if (!js.isUndefined(json.selectDynamic("timeTakenInSecs")) && (json.selectDynamic("timeTakenInSecs") != null)) json.selectDynamic("timeTakenInSecs").asInstanceOf[Int] else 0),
	    childTaskList = (if (!js.isUndefined(json.selectDynamic("childTaskList")) && (json.selectDynamic("childTaskList") != null)) json.selectDynamic("childTaskList").asInstanceOf[js.Array[js.Dynamic]].map((x) => Level1TaskRow.fromDynamic(x)) else js.Array[Level1TaskRow]()))
	/**
	 * Needs an implicit ToJs[T] in scope; T is first turned into a dynamic object, so the same
	 * missing-or-null defaults apply.
	 */
	def from[T: ToJs](t: T): MiTaskSummary = fromDynamic(implicitly[ToJs[T]].toJs(t))
	/**
	 * The JSON text is parsed on every call, so each call returns a new object. The "required"
	 * list names 14 of the 17 fields, leaving out errorData, executionTimeTakenInSecs and
	 * childTaskList.
	 */
	def schemaInfo(): js.Object = js.JSON.parse(s"""  {
 "title" : "MiTaskSummary",
 "type": "object",
 "properties": {
   
"sourceFlow": {
    "type": "com.quamevex.valeyvue.data.FlowBasicData" 
   
   , "extra": {}
        }
     ,
"flow": {
    "type": "com.quamevex.valeyvue.data.FlowBasicData" 
   
   , "extra": {}
        }
     ,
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
"taskName": {
    "type": "String" 
   
   , "extra": {}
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
"errorData": {
    "type": "Array_com.quamevex.valeyvue.data.ErrorData" 
   
   , "extra": {}
        }
     ,
"inputData": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"outputData": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"isStuck": {
    "type": "Boolean" 
   
   , "extra": {}
        }
     ,
"isSuspended": {
    "type": "Boolean" 
   
   , "extra": {}
        }
     ,
"createdTime": {
    "type": "JsDate" 
   
   , "extra": {}
        }
     ,
"updatedTime": {
    "type": "JsDate" 
   
   , "extra": {}
        }
     ,
"executionTimeTakenInSecs": {
    "type": "Int" 
   
   , "extra": {}
        }
     ,
"timeTakenInSecs": {
    "type": "Int" 
   
   , "extra": {}
        }
     ,
"childTaskList": {
    "type": "Array_com.quamevex.valeyvue.data.Level1TaskRow" 
   
   , "extra": {}
        }
     
 },
 "required": [   "sourceFlow" , "flow" , "taskId" , "displayId" , "taskName" , "taskType" , "taskState" , "inputData" , "outputData" , "isStuck" , "isSuspended" , "createdTime" , "updatedTime" , "timeTakenInSecs" ]
 }
      """).asInstanceOf[js.Object]
}

/**
 * The constructor defaults match the fallbacks in fromDynamic. This keeps createNew() and
 * fromDynamic of an empty object equal field by field.
 */
@ScalaJSDefined
class MiTaskSummary(
    var sourceFlow: FlowBasicData = new FlowBasicData(),
    var flow: FlowBasicData = new FlowBasicData(),
    var taskId: java.lang.String = null,
    var displayId: java.lang.String = null,
    var taskName: java.lang.String = null,
    var taskType: java.lang.String = null,
    var taskState: java.lang.String = "",
    var errorData: js.Array[ErrorData] = js.Array[ErrorData](),
    var inputData: java.lang.String = null,
    var outputData: java.lang.String = null,
    var isStuck: Boolean = false,
    var isSuspended: Boolean = false,
    var createdTime: js.Date = null,
    var updatedTime: js.Date = null,
    var executionTimeTakenInSecs: js.UndefOr[Int] = (Option.empty[Int]).orUndefined,
    var timeTakenInSecs: Int = 0,
    var childTaskList: js.Array[Level1TaskRow] = js.Array[Level1TaskRow]()) extends js.Object {
	/**
	 * A cast of this same object, not a copy, so dynamic writes through it change this instance.
	 */
	def asDynamic: js.Dynamic = this.asInstanceOf[js.Dynamic]
	/**
	 * Builds a new literal on each call, with keys set in constructor order, so later edits to
	 * this object do not reach a value already returned.
	 */
	def toJson: js.Dynamic = {
	  val ret = js.Dynamic.literal()
	  // sourceFlow and flow must be non-null here, because their toJson is called directly.
	  ret.updateDynamic("sourceFlow")(sourceFlow.toJson)
	  ret.updateDynamic("flow")(flow.toJson)
	  ret.updateDynamic("taskId")(taskId)
	  ret.updateDynamic("displayId")(displayId)
	  ret.updateDynamic("taskName")(taskName)
	  ret.updateDynamic("taskType")(taskType)
	  ret.updateDynamic("taskState")(taskState)
	  // Each ErrorData is serialized by its own toJson; an empty array is written as an empty
	  // array, not left out.
	  ret.updateDynamic("errorData")(errorData.map((x) => x.toJson).toJSArray)
	  ret.updateDynamic("inputData")(inputData)
	  ret.updateDynamic("outputData")(outputData)
	  ret.updateDynamic("isStuck")(isStuck)
	  ret.updateDynamic("isSuspended")(isSuspended)
	  // createdTime and updatedTime are written as null when unset. fromDynamic reads the ISO string
	  // back through new js.Date, so the pair
	  // round-trips.
	  ret.updateDynamic("createdTime")(if (createdTime != null) createdTime.toISOString() else null)
	  ret.updateDynamic("updatedTime")(if (updatedTime != null) updatedTime.toISOString() else null)
	  // Unlike the null strings and dates, an undefined value leaves this key out entirely.
	  // fromDynamic then sees undefined and restores undefined, so a missing value survives a
	  // round trip.
	  if (executionTimeTakenInSecs.isDefined) ret.updateDynamic("executionTimeTakenInSecs")(executionTimeTakenInSecs.get)
	  ret.updateDynamic("timeTakenInSecs")(timeTakenInSecs)
	  // Child rows are serialized one by one through Level1TaskRow.toJson, the reverse of the
	  // mapping in fromDynamic.
	  ret.updateDynamic("childTaskList")(childTaskList.map((x) => x.toJson).toJSArray)
	  ret
	}
}
