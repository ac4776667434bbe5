/*
 * Converts a flow search hit between loose JSON and a typed JS object, and supplies a schema for
 * displaying such hits. JSON comes in through fromDynamic, or through from, which first turns any
 * value with a ToJs instance into a js.Dynamic. toJson writes the fields back out in the same
 * shape, so passing its output to fromDynamic gives the same field values. schemaInfo is separate
 * from the data and only describes the fields.
 */
package com.quamevex.valeyvue.data

import com.iteration3._

import scala.scalajs.js
import scala.scalajs.js.annotation._

import smilejs._

object FlowSearchResult {
  def createNew() : FlowSearchResult = {
    new FlowSearchResult()
  }

  /**
   * A field that is missing or null in the input takes the constructor default: null for strings
   * and dates, false for the flags, and 0 for timeTakenInSecs. So an empty object {} yields a
   * result with every field at its default.
   */
  def fromDynamic(json: js.Dynamic): FlowSearchResult = {
    // Both times are read as strings and passed to new js.Date. An unparsable string gives an
    // Invalid Date here rather than an error.
    new FlowSearchResult(
      flowId = if (js.isUndefined(json.flowId) || json.flowId==null) null.asInstanceOf[String] else json.flowId.asInstanceOf[String],
      flowName = if (js.isUndefined(json.flowName) || json.flowName==null) null.asInstanceOf[String] else json.flowName.asInstanceOf[String],
      displayId = if (js.isUndefined(json.displayId) || json.displayId==null) null.asInstanceOf[String] else json.displayId.asInstanceOf[String],
      flowState = if (js.isUndefined(json.flowState) || json.flowState==null) null.asInstanceOf[String] else json.flowState.asInstanceOf[String],
      isStuck = if (js.isUndefined(json.isStuck) || json.isStuck==null) false.asInstanceOf[Boolean] else json.isStuck.asInstanceOf[Boolean],
      isSubFlow = if (js.isUndefined(json.isSubFlow) || json.isSubFlow==null) false.asInstanceOf[Boolean] else json.isSubFlow.asInstanceOf[Boolean],
      createdTime = if (js.isUndefined(json.createdTime) || json.createdTime==null) null.asInstanceOf[js.Date] else new js.Date(json.createdTime.asInstanceOf[String]).asInstanceOf[js.Date],
      updatedTime = if (js.isUndefined(json.updatedTime) || json.updatedTime==null) null.asInstanceOf[js.Date] else new js.Date(json.updatedTime.asInstanceOf[String]).asInstanceOf[js.Date],
      timeTakenInSecs = if (js.isUndefined(json.timeTakenInSecs) || json.timeTakenInSecs==null) 0.asInstanceOf[Int] else json.timeTakenInSecs.asInstanceOf[Int]
    )
  }

  /**
   * Gets a js.Dynamic from the ToJs instance for T, then applies the same defaulting as
   * fromDynamic.
   */
  def from[T: ToJs](t: T): FlowSearchResult = {
    fromDynamic(implicitly[ToJs[T]].toJs(t))
  }

  /**
   * Parses the embedded JSON text again on every call, so each caller gets its own object and may
   * change it. The required list names all nine fields, while fromDynamic fills in any that are
   * absent. The extra blocks hold display hints: hidden flags, a title, and formatter and sorter
   * names.
   */
  def schemaInfo(): js.Object = {
    js.JSON.parse(
      s"""  {
 "title" : "FlowSearchResult",
 "type": "object",
 "properties": {
   
"flowId": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"flowName": {
    "type": "String" 
   
   , "extra": {"formatter" : "ValeyUtil.formatFlowName"} 
        }
     ,
"displayId": {
    "type": "String" 
   
   , "extra": {"formatter" : "ValeyUtil.navigateToFlow"} 
        }
     ,
"flowState": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"isStuck": {
    "type": "Boolean" 
   
   , "extra": {"visible" : false} 
        }
     ,
"isSubFlow": {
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
"timeTakenInSecs": {
    "type": "Int" 
   
   , "extra": {"title": "Interval (secs)"} 
        }
     
 },
 "required": [   "flowId" , "flowName" , "displayId" , "flowState" , "isStuck" , "isSubFlow" , "createdTime" , "updatedTime" , "timeTakenInSecs" ]
 }
      """).asInstanceOf[js.Object]
  }

}

/**
 * Extends js.Object, so the constructor vars are plain JS properties that JavaScript can read and
 * write by name.
 */
@ScalaJSDefined
class FlowSearchResult (
  var   flowId: String = null, 
  var   flowName: String = null, 
  var   displayId: String = null, 
  var   flowState: String = null, 
  var   isStuck: Boolean = false, 
  var   isSubFlow: Boolean = false, 
  var   createdTime: js.Date = null, 
  var   updatedTime: js.Date = null, 
  var   timeTakenInSecs: Int = 0 ) extends js.Object {

  /**
   * Returns this same object with a new static type, so writes through the result change this
   * instance.
   */
  def asDynamic: js.Dynamic = {
    this.asInstanceOf[js.Dynamic]
  }

  /**
   * Unset times are written as null; a set time must be valid, since toISOString throws on an
   * Invalid Date. Dates go out as ISO strings so fromDynamic can parse them back.
   */
  def toJson : js.Dynamic = {
    val ret = js.Dynamic.literal()
    ret.updateDynamic("flowId")(flowId)
    ret.updateDynamic("flowName")(flowName)
    ret.updateDynamic("displayId")(displayId)
    ret.updateDynamic("flowState")(flowState)
    // The flags and the count are always written as values, never null, because their Scala types
    // cannot hold null.
    ret.updateDynamic("isStuck")(isStuck)
    ret.updateDynamic("isSubFlow")(isSubFlow)
    ret.updateDynamic("createdTime")(if (createdTime != null) createdTime.toISOString() else null)
    ret.updateDynamic("updatedTime")(if (updatedTime != null) updatedTime.toISOString() else null)
    ret.updateDynamic("timeTakenInSecs")(timeTakenInSecs)
    ret
  }

}
