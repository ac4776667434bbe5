/*
 * Holds a flow's basic record (two ids, two names, a state string and a stuck flag) as a
 * JS-compatible object and converts it to and from plain JS objects. toJson copies each field into
 * a fresh literal. fromDynamic rebuilds an instance from such an object, defaulting absent fields.
 * from reaches fromDynamic through an implicit ToJs instance, and schemaInfo describes the same
 * six fields as JSON.
 */
package com.quamevex.valeyvue.data

import scala.annotation.meta._
import com.iteration3.smilejs._

import scala.scalajs.js
import scala.scalajs.js._
import scala.scalajs.js.annotation._

// Scala.js interop boilerplate + schema info (as json)
@ScalaJSDefined
class FlowBasicData(
          var flowId: String = "",

          var displayId: String = "",

          var fqFlowName: String = "",

          var flowName: String = "",

          var flowState: String = "",

          var isStuck: Boolean = false
                                   ) extends Object {

  /**
   * Only a cast with no copy, so writes made through the result change this instance's fields.
   */
  def asDynamic : Dynamic = this.asInstanceOf[Dynamic]

  /**
   * Builds a new literal rather than returning this, so the result carries just these six keys as
   * own data properties.
   */
  def toJson : Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("flowId")(flowId)
      ret.updateDynamic("displayId")(displayId)
      ret.updateDynamic("fqFlowName")(fqFlowName)
      ret.updateDynamic("flowName")(flowName)
      ret.updateDynamic("flowState")(flowState)
      ret.updateDynamic("isStuck")(isStuck)
      ret
   }
}

object FlowBasicData {

  def createNew() = new FlowBasicData()

  /**
   * Each field defaults on its own when undefined or null: {flowId: "a", isStuck: null} yields
   * flowId "a", the other strings "", and isStuck false.
   */
  def fromDynamic(json: Dynamic): FlowBasicData = {
      new FlowBasicData(
		if (js.isUndefined(json.selectDynamic("flowId")) || json.selectDynamic("flowId") == null) "" else json.selectDynamic("flowId").asInstanceOf[String],
		if (js.isUndefined(json.selectDynamic("displayId")) || json.selectDynamic("displayId") == null) "" else json.selectDynamic("displayId").asInstanceOf[String],
		if (js.isUndefined(json.selectDynamic("fqFlowName")) || json.selectDynamic("fqFlowName") == null) "" else json.selectDynamic("fqFlowName").asInstanceOf[String],
		if (js.isUndefined(json.selectDynamic("flowName")) || json.selectDynamic("flowName") == null) "" else json.selectDynamic("flowName").asInstanceOf[String],
		if (js.isUndefined(json.selectDynamic("flowState")) || json.selectDynamic("flowState") == null) "" else json.selectDynamic("flowState").asInstanceOf[String],
		if (js.isUndefined(json.selectDynamic("isStuck")) || json.selectDynamic("isStuck") == null) false else json.selectDynamic("isStuck").asInstanceOf[Boolean]

		     )
  }

  /**
   * Any T with an implicit ToJs instance is turned into a dynamic first, so the same per-field
   * defaults apply.
   */
  def from[T:ToJs](t: T) = fromDynamic(implicitly[ToJs[T]].toJs(t))

  /**
   * The text is parsed again on every call, so each caller gets a separate object; it lists all
   * six fields as required.
   */
  def schemaInfo(): Object = JSON.parse(
    s"""  {
 "title" : "FlowBasicData",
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
"fqFlowName": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"flowName": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"flowState": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"isStuck": {
    "type": "Boolean" 
   
   , "extra": {}
        }
     
 },
 "required": [   "flowId" , "displayId" , "fqFlowName" , "flowName" , "flowState" , "isStuck" ]
 }
      """
  ).asInstanceOf[Object]
}
