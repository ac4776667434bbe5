/*
 * Holds per-flow counters (completions and cancellations today, plus per-state counts) as a plain
 * JavaScript object and converts it to and from dynamic JSON-like values. toJson writes the fields
 * out and hands each StateCount entry to that type's toJson. The companion's fromDynamic reads
 * them back and passes each array element to StateCount.fromDynamic. Missing or null keys fall
 * back to the constructor defaults, so partial input still yields a fully populated instance.
 */
package com.quamevex.valeyvue.data

import com.iteration3.smilejs.ToJs
import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import scala.scalajs.js.annotation.{ScalaJSDefined, RawJSType}
    

@ScalaJSDefined
class FlowStats(
             /**
             * Fully qualified name of the flow
             */
            var fqFlowName : String = null,
             /**
             * Module name where in flows are defined
             */
            var moduleName : String = null,
             /**
             * The actualy name of flow
             */
            var flowName : String = null,
             /**
             * Total number of flows completed today
             */
            var completedToday : Int = 0,
             /**
             * Total number cancelled today
             */
            var cancelledToday : Int = 0,
             /**
             * Number of flows in each state
             */
            var stateCountMap : js.Array[com.quamevex.valeyvue.data.StateCount] = js.Array[com.quamevex.valeyvue.data.StateCount]()
             ) extends js.Object {

  def asDynamic = this.asInstanceOf[js.Dynamic]

  /**
   * Builds a fresh literal instead of returning this, so nested entries appear in their toJson
   * form. Null strings are written as null keys, not omitted.
   */
  def toJson : js.Dynamic = {
  val ret = js.Dynamic.literal()
  ret.updateDynamic("fqFlowName")(fqFlowName)
  ret.updateDynamic("moduleName")(moduleName)
  ret.updateDynamic("flowName")(flowName)
  ret.updateDynamic("completedToday")(completedToday)
  ret.updateDynamic("cancelledToday")(cancelledToday)
  ret.updateDynamic("stateCountMap")(stateCountMap.map(_.toJson).toJSArray)
  ret.asInstanceOf[js.Dynamic]  }
}

@ScalaJSDefined
object FlowStats extends js.Object {

  def createNew() = {
   new FlowStats()
  }

   // Each key is read on its own: undefined or null gives the default, and anything else is cast.
   // For example, {flowName: "a", completedToday: null} yields flowName "a", completedToday 0, the
   // other strings null and an empty stateCountMap. An absent count therefore reads the same as a
   // real zero.
   def fromDynamic(json: js.Dynamic): FlowStats =
    new FlowStats(
      fqFlowName = if( !js.isUndefined(json.selectDynamic("fqFlowName")) && json.selectDynamic("fqFlowName") != null) json.selectDynamic("fqFlowName").asInstanceOf[String] else null,
      moduleName = if( !js.isUndefined(json.selectDynamic("moduleName")) && json.selectDynamic("moduleName") != null) json.selectDynamic("moduleName").asInstanceOf[String] else null,
      flowName = if( !js.isUndefined(json.selectDynamic("flowName")) && json.selectDynamic("flowName") != null) json.selectDynamic("flowName").asInstanceOf[String] else null,
      completedToday = if( !js.isUndefined(json.selectDynamic("completedToday")) && json.selectDynamic("completedToday") != null) json.selectDynamic("completedToday").asInstanceOf[Int] else 0,
      cancelledToday = if( !js.isUndefined(json.selectDynamic("cancelledToday")) && json.selectDynamic("cancelledToday") != null) json.selectDynamic("cancelledToday").asInstanceOf[Int] else 0,
      stateCountMap = if( !js.isUndefined(json.selectDynamic("stateCountMap")) && json.selectDynamic("stateCountMap") != null) json.selectDynamic("stateCountMap").asInstanceOf[js.Array[js.Dynamic]].map(com.quamevex.valeyvue.data.StateCount.fromDynamic(_)) else js.Array[com.quamevex.valeyvue.data.StateCount]()
    )

  /**
   * The ToJs instance in scope turns t into a JavaScript value, which fromDynamic then reads.
   */
  def from[T : ToJs](t: T) = {
     fromDynamic(implicitly[ToJs[T]].toJs(t))
  }

  /**
   * Parses the literal again on each call, so every caller gets a new object. stateCountMap is
   * described but left out of the required list.
   */
  def schemaInfo() = js.JSON.parse(s"""  {
 "title" : "FlowStats",
 "type": "object",
 "properties": {
   
"fqFlowName": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"moduleName": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"flowName": {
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
 "required": [   "fqFlowName" , "moduleName" , "flowName" , "completedToday" , "cancelledToday" ]
 }
      """).asInstanceOf[js.Object]

}
