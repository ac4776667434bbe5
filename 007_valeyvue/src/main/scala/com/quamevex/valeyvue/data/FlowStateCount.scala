/*
 * Holds a flow name, two counters and a nested list of StateCount records, and converts them
 * between loose JSON and a typed JS object. fromDynamic decodes each list entry through
 * StateCount.fromDynamic, and toJson writes each entry with its own toJson, so the nested list
 * keeps the same shape both ways. schemaInfo describes the fields on its own.
 */
package com.quamevex.valeyvue.data

import com.iteration3._

import scala.scalajs.js
import scala.scalajs.js.annotation._

import scala.scalajs.js.JSConverters._

import smilejs._

object FlowStateCount {
  def createNew() : FlowStateCount = {
    new FlowStateCount()
  }

  /**
   * A missing or null name becomes null and missing counters become 0. A missing or null
   * stateCountMap becomes a new empty array, so callers can map over it without a null check.
   */
  def fromDynamic(json: js.Dynamic): FlowStateCount = {
    new FlowStateCount(
      fqFlowName = if (js.isUndefined(json.fqFlowName) || json.fqFlowName==null) null.asInstanceOf[String] else json.fqFlowName.asInstanceOf[String],
      completedToday = if (js.isUndefined(json.completedToday) || json.completedToday==null) 0.asInstanceOf[Int] else json.completedToday.asInstanceOf[Int],
      cancelledToday = if (js.isUndefined(json.cancelledToday) || json.cancelledToday==null) 0.asInstanceOf[Int] else json.cancelledToday.asInstanceOf[Int],
      stateCountMap = if (js.isUndefined(json.stateCountMap) || json.stateCountMap==null) js.Array[StateCount]() else json.stateCountMap.asInstanceOf[js.Array[js.Dynamic]].map(x => {StateCount.fromDynamic(x)}).asInstanceOf[js.Array[StateCount]]
    )
  }

  def from[T: ToJs](t: T): FlowStateCount = {
    fromDynamic(implicitly[ToJs[T]].toJs(t))
  }

  /**
   * Returns a freshly parsed object on each call. stateCountMap is typed by the fully qualified
   * StateCount name and is left out of the required list, which matches its empty-array default.
   */
  def schemaInfo(): js.Object = {
    js.JSON.parse(
      s"""  {
 "title" : "FlowStateCount",
 "type": "object",
 "properties": {
   
"fqFlowName": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"completedToday": {
    "type": "Int" 
   
   , "extra": {}
        }
     ,
"cancelledToday": {
    "type": "Int" 
   
   , "extra": {}
        }
     ,
"stateCountMap": {
    "type": "Array_com.quamevex.valeyvue.data.StateCount" 
   
   , "extra": {}
        }
     
 },
 "required": [   "fqFlowName" , "completedToday" , "cancelledToday" ]
 }
      """).asInstanceOf[js.Object]
  }

}

/**
 * The default array expression runs on each construction, so no two instances share one
 * stateCountMap.
 */
@ScalaJSDefined
class FlowStateCount (
  var   fqFlowName: String = null, 
  var   completedToday: Int = 0, 
  var   cancelledToday: Int = 0, 
  var   stateCountMap: js.Array[StateCount] = js.Array[StateCount]() ) extends js.Object {

  def asDynamic: js.Dynamic = {
    this.asInstanceOf[js.Dynamic]
  }

  def toJson : js.Dynamic = {
    val ret = js.Dynamic.literal()
    ret.updateDynamic("fqFlowName")(fqFlowName)
    ret.updateDynamic("completedToday")(completedToday)
    ret.updateDynamic("cancelledToday")(cancelledToday)
    // Each entry is replaced by what its own toJson returns, and the result is made a JS array.
    ret.updateDynamic("stateCountMap")(stateCountMap.map(x => {x.toJson}).toJSArray)
    ret
  }

}
