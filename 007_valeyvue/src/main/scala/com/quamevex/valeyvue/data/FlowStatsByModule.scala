/*
 * Groups FlowStats records under one module name, as a JavaScript object that converts to and from
 * dynamic JSON values. Both directions recurse into FlowStats: toJson calls each element's toJson,
 * and fromDynamic maps each element through FlowStats.fromDynamic.
 */
package com.quamevex.valeyvue.data

import com.iteration3.smilejs.ToJs
import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import scala.scalajs.js.annotation.{ScalaJSDefined, RawJSType}
    
@ScalaJSDefined
class FlowStatsByModule(
             /**
             * The actualy name of module
             */
            var moduleName : String = null,
             /**
             * Statistics of each flow in the module
             */
            var flowStats : js.Array[com.quamevex.valeyvue.data.FlowStats] = js.Array[com.quamevex.valeyvue.data.FlowStats]()
             ) extends js.Object {

  def asDynamic = this.asInstanceOf[js.Dynamic]

  def toJson : js.Dynamic = {
  val ret = js.Dynamic.literal()
  ret.updateDynamic("moduleName")(moduleName)
  // Rebuilds the array from each FlowStats.toJson result, so the output holds plain literals
  // rather than the instances themselves.
  ret.updateDynamic("flowStats")(flowStats.map(_.toJson).toJSArray)
  ret.asInstanceOf[js.Dynamic]  }
}

@ScalaJSDefined
object FlowStatsByModule extends js.Object {

  def createNew() = {
   new FlowStatsByModule()
  }

   // An undefined or null key gives null for moduleName or an empty flowStats array. For example,
   // {moduleName: "m"} yields "m" with no flow statistics.
   def fromDynamic(json: js.Dynamic): FlowStatsByModule =
    new FlowStatsByModule(
      moduleName = if( !js.isUndefined(json.selectDynamic("moduleName")) && json.selectDynamic("moduleName") != null) json.selectDynamic("moduleName").asInstanceOf[String] else null,
      flowStats = if( !js.isUndefined(json.selectDynamic("flowStats")) && json.selectDynamic("flowStats") != null) json.selectDynamic("flowStats").asInstanceOf[js.Array[js.Dynamic]].map(com.quamevex.valeyvue.data.FlowStats.fromDynamic(_)) else js.Array[com.quamevex.valeyvue.data.FlowStats]()
    )

  def from[T : ToJs](t: T) = {
     fromDynamic(implicitly[ToJs[T]].toJs(t))
  }

  /**
   * Only moduleName is listed as required, so flowStats may be absent from a conforming object.
   */
  def schemaInfo() = js.JSON.parse(s"""  {
 "title" : "FlowStatsByModule",
 "type": "object",
 "properties": {
   
"moduleName": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"flowStats": {
    "type": "Array_com.quamevex.valeyvue.data.FlowStats" 
   
   , "extra": {}
        }
     
 },
 "required": [   "moduleName" ]
 }
      """).asInstanceOf[js.Object]

}
