/*
 * Holds one task's summary as a mutable JavaScript object and converts it to and from plain
 * JSON-shaped values. toJson builds a fresh literal, delegating nested flow and error entries to
 * their own toJson and writing dates as ISO strings. fromDynamic reverses this, taking each field
 * from the input and falling back to the constructor default whenever the key is undefined or
 * null. This lets a summary written by toJson be read back with fromDynamic. schemaInfo describes
 * the same fields as parsed JSON.
 */
package com.quamevex.valeyvue.data

  
import com.iteration3.smilejs.ToJs

import scala.scalajs.js
import scala.scalajs.js.annotation._
import scala.scalajs.js.JSConverters._

/**
 * Every field is a public var with a default, so an instance can be created empty and filled in
 * later. The defaults differ by field: taskState, inputData and outputData start as empty strings,
 * while taskId, displayId, taskName, taskType and both schemas start as null.
 */
@js.annotation.ScalaJSDefined
class WorkableTaskSummary (
   		var sourceFlow: FlowBasicData =  new FlowBasicData(),
   		var flow: FlowBasicData =  new FlowBasicData(),
   		var taskId: String =  null,
   		var displayId: String =  null,
   		var taskName: String =  null,
   		var taskType: String =  null,
   		var taskState: String =  "",
   		var errorData: js.Array[ErrorData] =  js.Array[ErrorData](),
   		var inputData: String =  "",
   		var outputData: String =  "",
   		var isStuck: Boolean =  false,
   		var isSuspended: Boolean =  false,
   		var createdTime: js.Date =  null,
   		var updatedTime: js.Date =  null,
   		var executionTimeTakenInSecs: js.UndefOr[Int] =  None.orUndefined,
   		var timeTakenInSecs: Int =  0,
   		var outputSchema: String =  null,
   		var inputSchema: String =  null 
) extends js.Object {
 

      /**
       * Returns this same object, viewed as js.Dynamic, so callers can read or set properties by
       * name without building a copy.
       */
      def asDynamic = this.asInstanceOf[js.Dynamic] 

      /**
       * Writes every field except executionTimeTakenInSecs unconditionally, so absent values
       * appear as null, empty string, false or 0 rather than being left out. sourceFlow and flow
       * must be non-null here, because their toJson is called directly.
       */
      def toJson: js.Dynamic = {
         // Starts from an empty literal that is filled one key at a time, so the result shares no
         // structure with this instance apart from the plain string and boolean values.
         val ret = js.Dynamic.literal()

         
      ret.updateDynamic("sourceFlow")(sourceFlow.toJson)
      ret.updateDynamic("flow")(flow.toJson)
      ret.updateDynamic("taskId")(taskId)
      ret.updateDynamic("displayId")(displayId)
      ret.updateDynamic("taskName")(taskName)
      ret.updateDynamic("taskType")(taskType)
      ret.updateDynamic("taskState")(taskState)
      // Converts each ErrorData separately, so the output holds plain JSON objects rather than
      // ErrorData instances; an empty array is written as an empty array.
      ret.updateDynamic("errorData")(errorData.map{ x => x.toJson }.toJSArray)
      ret.updateDynamic("inputData")(inputData)
      ret.updateDynamic("outputData")(outputData)
      ret.updateDynamic("isStuck")(isStuck)
      ret.updateDynamic("isSuspended")(isSuspended)
      // createdTime and updatedTime default to null and are then written as null. fromDynamic turns
      // the ISO strings back into js.Date values.
      ret.updateDynamic("createdTime")(if (createdTime != null) createdTime.toISOString() else null)
      ret.updateDynamic("updatedTime")(if (updatedTime != null) updatedTime.toISOString() else null)
      // only written when a value is present
      if(executionTimeTakenInSecs.isDefined){
       // When the value is undefined the key is left out entirely, and fromDynamic then sees it as
       // undefined and restores None.orUndefined.
       ret.updateDynamic("executionTimeTakenInSecs")(executionTimeTakenInSecs.get)
      }
      // Always written, so a summary with no recorded time yields 0 here rather than a missing
      // key.
      ret.updateDynamic("timeTakenInSecs")(timeTakenInSecs)
      ret.updateDynamic("outputSchema")(outputSchema)
      ret.updateDynamic("inputSchema")(inputSchema)

        ret
      }
    

}
 
object WorkableTaskSummary {

  /**
   * Gives the same instance as calling the constructor with every default, for example taskState
   * "" and timeTakenInSecs 0.
   */
  def createNew(): WorkableTaskSummary = new WorkableTaskSummary()

  /**
   * Each argument is chosen in constructor order: if the key is undefined or null, the default for
   * that position is used, otherwise the value is cast to the field's type. For example,
   * {"taskState": null, "taskId": null} yields taskState "" but taskId null, matching the
   * constructor defaults. Nested sourceFlow, flow and errorData entries go through their own
   * fromDynamic. The createdTime and updatedTime strings are passed to new js.Date.
   */
  def fromDynamic(json: js.Dynamic): WorkableTaskSummary = new WorkableTaskSummary (
     if( !js.isUndefined(json.selectDynamic("sourceFlow")) && json.selectDynamic("sourceFlow") != null)
      	FlowBasicData.fromDynamic(json.selectDynamic("sourceFlow"))
     else new FlowBasicData(), 
     if( !js.isUndefined(json.selectDynamic("flow")) && json.selectDynamic("flow") != null)
      	FlowBasicData.fromDynamic(json.selectDynamic("flow"))
     else new FlowBasicData(), 
     if( !js.isUndefined(json.selectDynamic("taskId")) && json.selectDynamic("taskId") != null)
      	json.selectDynamic("taskId").asInstanceOf[String]
     else null, 
     if( !js.isUndefined(json.selectDynamic("displayId")) && json.selectDynamic("displayId") != null)
      	json.selectDynamic("displayId").asInstanceOf[String]
     else null, 
     if( !js.isUndefined(json.selectDynamic("taskName")) && json.selectDynamic("taskName") != null)
      	json.selectDynamic("taskName").asInstanceOf[String]
     else null, 
     if( !js.isUndefined(json.selectDynamic("taskType")) && json.selectDynamic("taskType") != null)
      	json.selectDynamic("taskType").asInstanceOf[String]
     else null, 
     if( !js.isUndefined(json.selectDynamic("taskState")) && json.selectDynamic("taskState") != null)
      	json.selectDynamic("taskState").asInstanceOf[String]
     else "", 
     if( !js.isUndefined(json.selectDynamic("errorData")) && json.selectDynamic("errorData") != null)
      	json.selectDynamic("errorData").asInstanceOf[js.Array[js.Dynamic]].map{ x => ErrorData.fromDynamic(x) }
     else js.Array[ErrorData](),
     if( !js.isUndefined(json.selectDynamic("inputData")) && json.selectDynamic("inputData") != null)
      	json.selectDynamic("inputData").asInstanceOf[String]
     else "", 
     if( !js.isUndefined(json.selectDynamic("outputData")) && json.selectDynamic("outputData") != null)
      	json.selectDynamic("outputData").asInstanceOf[String]
     else "", 
     if( !js.isUndefined(json.selectDynamic("isStuck")) && json.selectDynamic("isStuck") != null)
      	json.selectDynamic("isStuck").asInstanceOf[Boolean]
     else false, 
     if( !js.isUndefined(json.selectDynamic("isSuspended")) && json.selectDynamic("isSuspended") != null)
      	json.selectDynamic("isSuspended").asInstanceOf[Boolean]
     else false, 
     if( !js.isUndefined(json.selectDynamic("createdTime")) && json.selectDynamic("createdTime") != null)
      	new js.Date(json.selectDynamic("createdTime").asInstanceOf[String])
     else null, 
     if( !js.isUndefined(json.selectDynamic("updatedTime")) && json.selectDynamic("updatedTime") != null)
      	new js.Date(json.selectDynamic("updatedTime").asInstanceOf[String])
     else null, 
     if( !js.isUndefined(json.selectDynamic("executionTimeTakenInSecs")) && json.selectDynamic("executionTimeTakenInSecs") != null)
      	json.selectDynamic("executionTimeTakenInSecs").asInstanceOf[js.UndefOr[Int]]
     else None.orUndefined, 
     if( !js.isUndefined(json.selectDynamic("timeTakenInSecs")) && json.selectDynamic("timeTakenInSecs") != null)
      	json.selectDynamic("timeTakenInSecs").asInstanceOf[Int]
     else 0, 
     if( !js.isUndefined(json.selectDynamic("outputSchema")) && json.selectDynamic("outputSchema") != null)
      	json.selectDynamic("outputSchema").asInstanceOf[String]
     else null, 
     if( !js.isUndefined(json.selectDynamic("inputSchema")) && json.selectDynamic("inputSchema") != null)
      	json.selectDynamic("inputSchema").asInstanceOf[String]
     else null  
)

  /**
   * Turns any value that has a ToJs instance into a JavaScript value first, then reads it with
   * fromDynamic, so the same null and undefined fallbacks apply.
   */
  def from[T: ToJs](t: T): WorkableTaskSummary = fromDynamic(implicitly[ToJs[T]].toJs(t))

  /**
   * Parses the literal text on each call, so every caller gets a separate object. The text lists
   * every field with a type name. Its required array names all fields except errorData and
   * executionTimeTakenInSecs, which matches the one key that toJson may leave out.
   */
  def schemaInfo(): js.Object = js.JSON.parse(s"""  {
 "title" : "WorkableTaskSummary",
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
"outputSchema": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"inputSchema": {
    "type": "String" 
   
   , "extra": {}
        }
     
 },
 "required": [   "sourceFlow" , "flow" , "taskId" , "displayId" , "taskName" , "taskType" , "taskState" , "inputData" , "outputData" , "isStuck" , "isSuspended" , "createdTime" , "updatedTime" , "timeTakenInSecs" , "outputSchema" , "inputSchema" ]
 }
      """).asInstanceOf[js.Object]
}
