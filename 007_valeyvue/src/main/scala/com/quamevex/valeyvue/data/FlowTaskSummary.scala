/*
 * Holds one flow task's ids, state, errors, input and output text, flags, timestamps, timings and
 * nested flow records as a mutable JavaScript object. toJson flattens it into a plain dynamic
 * literal and hands each nested record to that record's own toJson. The companion's fromDynamic
 * rebuilds an instance from such a literal, filling a default wherever a key is missing or null.
 * The companion's from feeds any value that has a ToJs instance through fromDynamic, and
 * schemaInfo returns a parsed description of the properties.
 */
package com.quamevex.valeyvue.data

import com.iteration3.smilejs.ToJs

import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import scala.scalajs.js.annotation.ScalaJSDefined

/**
 * Every parameter has a default, so a bare constructor call gives an empty task. taskState starts
 * as "" while the other strings start as null. executionTimeTakenInSecs is an UndefOr so that
 * absent can be told apart from zero, unlike timeTakenInSecs, which simply defaults to 0.
 */
@ScalaJSDefined
class FlowTaskSummary(
  var sourceFlow : FlowBasicData = new FlowBasicData()
  ,     var flow : FlowBasicData = new FlowBasicData()
  ,     var taskId : String = null
  ,     var displayId : String = null
  ,     var taskName : String = null
  ,     var taskType : String = null
  ,     var taskState : String = ""
  ,     var errorData : js.Array[ErrorData] = js.Array()
  ,     var inputData : String = null
  ,     var outputData : String = null
  ,     var isStuck : Boolean = false
  ,     var isSuspended : Boolean = false
  ,     var createdTime : js.Date = null
  ,     var updatedTime : js.Date = null
  ,     var executionTimeTakenInSecs : js.UndefOr[Int] = None.orUndefined
  ,     var timeTakenInSecs : Int = 0
  ,     var childFlow : FlowSummary = new FlowSummary()
  ) extends js.Object {
    /**
     * A cast of this same object, not a copy, so properties set through the result show on the
     * instance.
     */
    def asDynamic = this.asInstanceOf[js.Dynamic]
    /**
     * Builds a new literal on each call. sourceFlow, flow, childFlow and errorData are
     * dereferenced with no null check, so they must be set before calling this.
     */
    def toJson: js.Dynamic = {
      val ret = js.Dynamic.literal()
      
      ret.updateDynamic("sourceFlow")(this.sourceFlow.toJson) 
      ret.updateDynamic("flow")(this.flow.toJson) 
      ret.updateDynamic("taskId")(this.taskId) 
      ret.updateDynamic("displayId")(this.displayId) 
      ret.updateDynamic("taskName")(this.taskName) 
      ret.updateDynamic("taskType")(this.taskType) 
      ret.updateDynamic("taskState")(this.taskState) 
      // Each ErrorData goes through its own toJson, and an empty array is written as an empty
      // array.
      ret.updateDynamic("errorData")(this.errorData.map((x) => x.toJson).toJSArray) 
      ret.updateDynamic("inputData")(this.inputData) 
      ret.updateDynamic("outputData")(this.outputData) 
      ret.updateDynamic("isStuck")(this.isStuck) 
      ret.updateDynamic("isSuspended")(this.isSuspended) 
      // createdTime and updatedTime are written as null when unset, as fromDynamic leaves them when
      // the input lacks them.
      ret.updateDynamic("createdTime")(if (this.createdTime != null) this.createdTime.toISOString() else null) 
      ret.updateDynamic("updatedTime")(if (this.updatedTime != null) this.updatedTime.toISOString() else null) 
      // optional field: only written when present
      if (this.executionTimeTakenInSecs.isDefined) {
          // The key is left out rather than written as undefined, and fromDynamic then reads a
          // missing key back as an empty UndefOr.
          ret.updateDynamic("executionTimeTakenInSecs")(this.executionTimeTakenInSecs.get) 
        } 
      ret.updateDynamic("timeTakenInSecs")(this.timeTakenInSecs) 
      ret.updateDynamic("childFlow")(this.childFlow.toJson) 
      ret
    }
}

/**
 * The companion extends js.Object, so its factory methods are exposed as JavaScript members.
 */
@ScalaJSDefined
object FlowTaskSummary extends js.Object {
/**
 * Returns an instance built wholly from the constructor defaults.
 */
def createNew() : FlowTaskSummary = new FlowTaskSummary()
  
/**
 * Every field is read with the same rule, where undefined or null selects the matching constructor
 * default. For example, {taskState: null} yields taskState "" and a missing isStuck yields false.
 */
def fromDynamic(json: js.Dynamic) : FlowTaskSummary = {
  // Nested objects and each errorData element are rebuilt through their own fromDynamic. Date
  // strings are passed to the js.Date constructor without a check, so an unparsable string gives
  // an invalid date rather than null.
  new FlowTaskSummary(
    sourceFlow = { if (!js.isUndefined(json.sourceFlow) && json.sourceFlow != null) FlowBasicData.fromDynamic(json.sourceFlow.asInstanceOf[js.Dynamic]) else new FlowBasicData() }
      ,    flow = { if (!js.isUndefined(json.flow) && json.flow != null) FlowBasicData.fromDynamic(json.flow.asInstanceOf[js.Dynamic]) else new FlowBasicData() }
      ,    taskId = { if (!js.isUndefined(json.taskId) && json.taskId != null) json.taskId.asInstanceOf[String] else null }
      ,    displayId = { if (!js.isUndefined(json.displayId) && json.displayId != null) json.displayId.asInstanceOf[String] else null }
      ,    taskName = { if (!js.isUndefined(json.taskName) && json.taskName != null) json.taskName.asInstanceOf[String] else null }
      ,    taskType = { if (!js.isUndefined(json.taskType) && json.taskType != null) json.taskType.asInstanceOf[String] else null }
      ,    taskState = { if (!js.isUndefined(json.taskState) && json.taskState != null) json.taskState.asInstanceOf[String] else "" }
      ,    errorData = { if (!js.isUndefined(json.errorData) && json.errorData != null) json.errorData.asInstanceOf[js.Array[js.Dynamic]].map( (x) => ErrorData.fromDynamic(x) ) else js.Array() }
      ,    inputData = { if (!js.isUndefined(json.inputData) && json.inputData != null) json.inputData.asInstanceOf[String] else null }
      ,    outputData = { if (!js.isUndefined(json.outputData) && json.outputData != null) json.outputData.asInstanceOf[String] else null }
      ,    isStuck = { if (!js.isUndefined(json.isStuck) && json.isStuck != null) json.isStuck.asInstanceOf[Boolean] else false }
      ,    isSuspended = { if (!js.isUndefined(json.isSuspended) && json.isSuspended != null) json.isSuspended.asInstanceOf[Boolean] else false }
      ,    createdTime = { if (!js.isUndefined(json.createdTime) && json.createdTime != null) new js.Date(json.createdTime.asInstanceOf[String]) else null }
      ,    updatedTime = { if (!js.isUndefined(json.updatedTime) && json.updatedTime != null) new js.Date(json.updatedTime.asInstanceOf[String]) else null }
      ,    executionTimeTakenInSecs = { if (!js.isUndefined(json.executionTimeTakenInSecs) && json.executionTimeTakenInSecs != null) json.executionTimeTakenInSecs.asInstanceOf[js.UndefOr[Int]] else None.orUndefined }
      ,    timeTakenInSecs = { if (!js.isUndefined(json.timeTakenInSecs) && json.timeTakenInSecs != null) json.timeTakenInSecs.asInstanceOf[Int] else 0 }
      ,    childFlow = { if (!js.isUndefined(json.childFlow) && json.childFlow != null) FlowSummary.fromDynamic(json.childFlow.asInstanceOf[js.Dynamic]) else new FlowSummary() }
      
  )
}

/**
 * Needs an implicit ToJs[T] in scope, which turns t into the dynamic value that fromDynamic then
 * reads.
 */
def from[T: ToJs](t: T): FlowTaskSummary = fromDynamic(implicitly[ToJs[T]].toJs(t))

/**
 * Parses the text again on each call, so every caller gets its own object. The required list names
 * every property except errorData and executionTimeTakenInSecs.
 */
def schemaInfo() : js.Object = {
  js.JSON.parse(s"""  {
 "title" : "FlowTaskSummary",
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
"childFlow": {
    "type": "com.quamevex.valeyvue.data.FlowSummary" 
   
   , "extra": {}
        }
     
 },
 "required": [   "sourceFlow" , "flow" , "taskId" , "displayId" , "taskName" , "taskType" , "taskState" , "inputData" , "outputData" , "isStuck" , "isSuspended" , "createdTime" , "updatedTime" , "timeTakenInSecs" , "childFlow" ]
 }
      """).asInstanceOf[js.Object]
}
}
