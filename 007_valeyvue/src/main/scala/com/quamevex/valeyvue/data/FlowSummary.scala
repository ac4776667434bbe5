/*
 * FlowSummary is a mutable record of one flow run: its ids and names, state, errors, links to a
 * source flow, a parent flow and a parent task, document strings, timing and two task row lists.
 * Because it extends js.Object, JavaScript code can use an instance directly. toJson builds a
 * separate plain literal in which nested values become their own toJson output. The companion's
 * fromDynamic reads such a literal back and uses the constructor default for any key that is
 * missing or null, and from sends any value with a ToJs instance through fromDynamic. schemaInfo
 * returns a parsed description of the fields.
 */
package com.quamevex.valeyvue.data

import scala.scalajs.js
import scala.scalajs.js.annotation._
import js.JSConverters._

import com.iteration3.smilejs._

/**
 * Every constructor parameter has a default, so new FlowSummary() is valid. Plain references
 * default to null or an empty value, while the four optional links and cancelReason default to
 * undefined.
 */
@ScalaJSDefined
class FlowSummary (
  var flowId : String = null,
  var displayId : String = null,
  var flowName : String = null,
  var fqFlowName : String = null,
  var flowState : String = "",
  var errorData : js.Array[ErrorData] = js.Array(),
  var isStuck : Boolean = false,
  var isSubFlow : Boolean = false,
  var sourceFlow : js.UndefOr[FlowBasicData] = None.orUndefined,
  var parentFlow : js.UndefOr[FlowBasicData] = None.orUndefined,
  var parentTask : js.UndefOr[TaskBasicData] = None.orUndefined,
  var documentData : String = null,
  var initDoc : String = null,
  var documentSchema : String = null,
  var createdTime : js.Date = null,
  var updatedTime : js.Date = null,
  var timeTakenInSecs : Int = 0,
  var cancelReason : js.UndefOr[String] = None.orUndefined,
  var level1TaskRowList : js.Array[Level1TaskRow] = js.Array(),
  var workerTaskRowList : js.Array[WorkerTaskRow] = js.Array()
  ) extends js.Object {

  /**
   * This is a cast of the same instance, not a copy, so a field set through the returned value
   * changes this object.
   */
  def asDynamic: js.Dynamic = this.asInstanceOf[js.Dynamic]

  /**
   * toJson returns a new literal on each call and leaves this instance unchanged. Plain fields are
   * always written, even when null, but the four js.UndefOr fields are only written when defined.
   */
  def toJson: js.Dynamic = {
    val ret = js.Dynamic.literal()
    ret.updateDynamic("flowId")(flowId)
    ret.updateDynamic("displayId")(displayId)
    ret.updateDynamic("flowName")(flowName)
    ret.updateDynamic("fqFlowName")(fqFlowName)
    ret.updateDynamic("flowState")(flowState)
    // Each ErrorData is converted with its own toJson, so the output holds plain objects, not
    // ErrorData instances. An empty list is written as an empty array, not left out.
    ret.updateDynamic("errorData")(errorData.map((x: ErrorData) => x.toJson).toJSArray)
    ret.updateDynamic("isStuck")(isStuck)
    ret.updateDynamic("isSubFlow")(isSubFlow)
    // An undefined link leaves no key at all. fromDynamic treats a missing key and a null one the
    // same way, so either form reads back as undefined.
    if (sourceFlow.isDefined)
      ret.updateDynamic("sourceFlow")(sourceFlow.get.toJson)
    if (parentFlow.isDefined)
      ret.updateDynamic("parentFlow")(parentFlow.get.toJson)
    if (parentTask.isDefined)
      ret.updateDynamic("parentTask")(parentTask.get.toJson)
    ret.updateDynamic("documentData")(documentData)
    ret.updateDynamic("initDoc")(initDoc)
    ret.updateDynamic("documentSchema")(documentSchema)
    // Null times are written as keys with a null value. Dates go out as ISO strings, which
    // fromDynamic turns back into js.Date.
    ret.updateDynamic("createdTime")(if (createdTime != null) createdTime.toISOString() else null)
    ret.updateDynamic("updatedTime")(if (updatedTime != null) updatedTime.toISOString() else null)
    // timeTakenInSecs is always written, so a default record writes 0.
    ret.updateDynamic("timeTakenInSecs")(timeTakenInSecs)
    // cancelReason is written as the bare string, without a wrapper.
    if (cancelReason.isDefined)
      ret.updateDynamic("cancelReason")(cancelReason.get)
    // Both row lists are converted element by element, in the same way as errorData.
    ret.updateDynamic("level1TaskRowList")(level1TaskRowList.map((x: Level1TaskRow) => x.toJson).toJSArray)
    ret.updateDynamic("workerTaskRowList")(workerTaskRowList.map((x: WorkerTaskRow) => x.toJson).toJSArray)
    ret
  }
}

/**
 * The companion holds the factory functions. Each one returns a new FlowSummary.
 */
@ScalaJSDefined
object FlowSummary extends js.Object {
  /**
   * This gives all defaults: null strings except flowState, empty arrays, undefined optionals and
   * null times. toJson writes null times as null.
   */
  def createNew(): FlowSummary = new FlowSummary()
  /**
   * Arguments are passed by position, so their order must match the constructor exactly, and a new
   * field must go in at the same place in both. Each key is checked for both undefined and null,
   * and either one gives the default. For example, {flowState: null} gives flowState "" and an
   * absent isStuck gives false. Values that are present are cast, not converted. Date fields are
   * expected as strings and parsed with new js.Date, and nested objects and array items go through
   * their own fromDynamic.
   */
  def fromDynamic(json: js.Dynamic): FlowSummary = new FlowSummary(
      if (!js.isUndefined(json.flowId) && json.flowId != null)
          json.flowId.asInstanceOf[String]
        else
          null
      ,     if (!js.isUndefined(json.displayId) && json.displayId != null)
          json.displayId.asInstanceOf[String]
        else
          null
      ,     if (!js.isUndefined(json.flowName) && json.flowName != null)
          json.flowName.asInstanceOf[String]
        else
          null
      ,     if (!js.isUndefined(json.fqFlowName) && json.fqFlowName != null)
          json.fqFlowName.asInstanceOf[String]
        else
          null
      ,     if (!js.isUndefined(json.flowState) && json.flowState != null)
          json.flowState.asInstanceOf[String]
        else
          ""
      ,     if (!js.isUndefined(json.errorData) && json.errorData != null)
          json.errorData.asInstanceOf[js.Array[js.Dynamic]].map((x: js.Dynamic) => ErrorData.fromDynamic(x))
        else
          js.Array()
      ,     if (!js.isUndefined(json.isStuck) && json.isStuck != null)
          json.isStuck.asInstanceOf[Boolean]
        else
          false
      ,     if (!js.isUndefined(json.isSubFlow) && json.isSubFlow != null)
          json.isSubFlow.asInstanceOf[Boolean]
        else
          false
      ,     if (!js.isUndefined(json.sourceFlow) && json.sourceFlow != null)
          Some(FlowBasicData.fromDynamic(json.sourceFlow)).orUndefined
        else
          None.orUndefined
      ,     if (!js.isUndefined(json.parentFlow) && json.parentFlow != null)
          Some(FlowBasicData.fromDynamic(json.parentFlow)).orUndefined
        else
          None.orUndefined
      ,     if (!js.isUndefined(json.parentTask) && json.parentTask != null)
          Some(TaskBasicData.fromDynamic(json.parentTask)).orUndefined
        else
          None.orUndefined
      ,     if (!js.isUndefined(json.documentData) && json.documentData != null)
          json.documentData.asInstanceOf[String]
        else
          null
      ,     if (!js.isUndefined(json.initDoc) && json.initDoc != null)
          json.initDoc.asInstanceOf[String]
        else
          null
      ,     if (!js.isUndefined(json.documentSchema) && json.documentSchema != null)
          json.documentSchema.asInstanceOf[String]
        else
          null
      ,     if (!js.isUndefined(json.createdTime) && json.createdTime != null)
          new js.Date(json.createdTime.asInstanceOf[String])
        else
          null
      ,     if (!js.isUndefined(json.updatedTime) && json.updatedTime != null)
          new js.Date(json.updatedTime.asInstanceOf[String])
        else
          null
      ,     if (!js.isUndefined(json.timeTakenInSecs) && json.timeTakenInSecs != null)
          json.timeTakenInSecs.asInstanceOf[Int]
        else
          0
      ,     if (!js.isUndefined(json.cancelReason) && json.cancelReason != null)
          json.cancelReason.asInstanceOf[js.UndefOr[String]]
        else
          None.orUndefined
      ,     if (!js.isUndefined(json.level1TaskRowList) && json.level1TaskRowList != null)
          json.level1TaskRowList.asInstanceOf[js.Array[js.Dynamic]].map((x: js.Dynamic) => Level1TaskRow.fromDynamic(x))
        else
          js.Array()
      ,     if (!js.isUndefined(json.workerTaskRowList) && json.workerTaskRowList != null)
          json.workerTaskRowList.asInstanceOf[js.Array[js.Dynamic]].map((x: js.Dynamic) => WorkerTaskRow.fromDynamic(x))
        else
          js.Array()
      )
  /**
   * The implicit ToJs[T] turns t into a dynamic value, which is then read like any JSON input, so
   * keys that ToJs leaves out take their defaults.
   */
  def from[T: ToJs](t: T): FlowSummary = fromDynamic(implicitly[ToJs[T]].toJs(t))
  /**
   * The text is parsed again on each call, so each caller gets a separate object. The interpolator
   * has no substitutions, so the text is used as written. Type names such as "String" and "JsDate"
   * are labels from this code, not JSON Schema types. The required list names 13 fields and leaves
   * out the arrays, the three links and cancelReason. fromDynamic does not read this schema.
   */
  def schemaInfo(): js.Object = js.JSON.parse(s"""  {
 "title" : "FlowSummary",
 "type": "object",
 "properties": {
   
"flowId": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"displayId": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"flowName": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"fqFlowName": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"flowState": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"errorData": {
    "type": "Array_com.quamevex.valeyvue.data.ErrorData" 
   
   , "extra": {}
        }
     ,
"isStuck": {
    "type": "Boolean" 
   
   , "extra": {}
        }
     ,
"isSubFlow": {
    "type": "Boolean" 
   
   , "extra": {}
        }
     ,
"sourceFlow": {
    "type": "com.quamevex.valeyvue.data.FlowBasicData" 
   
   , "extra": {}
        }
     ,
"parentFlow": {
    "type": "com.quamevex.valeyvue.data.FlowBasicData" 
   
   , "extra": {}
        }
     ,
"parentTask": {
    "type": "com.quamevex.valeyvue.data.TaskBasicData" 
   
   , "extra": {}
        }
     ,
"documentData": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"initDoc": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"documentSchema": {
    "type": "String" 
   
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
"timeTakenInSecs": {
    "type": "Int" 
   
   , "extra": {}
        }
     ,
"cancelReason": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"level1TaskRowList": {
    "type": "Array_com.quamevex.valeyvue.data.Level1TaskRow" 
   
   , "extra": {}
        }
     ,
"workerTaskRowList": {
    "type": "Array_com.quamevex.valeyvue.data.WorkerTaskRow" 
   
   , "extra": {}
        }
     
 },
 "required": [   "flowId" , "displayId" , "flowName" , "fqFlowName" , "flowState" , "isStuck" , "isSubFlow" , "documentData" , "initDoc" , "documentSchema" , "createdTime" , "updatedTime" , "timeTakenInSecs" ]
 }
      """).asInstanceOf[js.Object]
}
