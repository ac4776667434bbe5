/*
 * Defines a task search form as a JavaScript-visible object and converts it to and from plain
 * dynamic JavaScript objects. The class holds the search fields, with defaults for each one. Its
 * toJson writes out only the fields that have values. The companion's fromDynamic rebuilds a form
 * from a dynamic object and falls back to the same defaults for any key that is missing or null.
 * The from method reaches fromDynamic through a ToJs instance, and schemaInfo describes the fields
 * in a JSON schema.
 */
package com.quamevex.valeyvue.data
import com.iteration3.smilejs.ToJs
import scala.annotation.meta.field
import scala.scalajs.js
import js.annotation._
import scala.scalajs.js.JSConverters._

/**
 * Exported at top level, so JavaScript code can construct it with new TaskSearchQueryForm().
 * Omitted arguments take their defaults: empty name and state arrays, onlyWorker true, both
 * include flags false, limit 1000, and every other field undefined.
 */
@JSExportTopLevel("TaskSearchQueryForm")
@ScalaJSDefined
class TaskSearchQueryForm(
    var displayIdStr:  js.UndefOr[String] = None.orUndefined,
    var flowId:  js.UndefOr[String] = None.orUndefined,
    var taskId:  js.UndefOr[String] = None.orUndefined,
    var flowName:  js.UndefOr[String] = None.orUndefined,
    var taskNameList:  js.Array[String] = js.Array(),
    var taskStateList:  js.Array[String] = js.Array(),
    var onlyWorker: Boolean = true,
    var includeCompleted: Boolean = false,
    var includeSuspended: Boolean = false,
    var fromDate:  js.UndefOr[js.Date] = None.orUndefined,
    var toDate:  js.UndefOr[js.Date] = None.orUndefined,
    var limit: Int = 1000,
    var inputStr:  js.UndefOr[String] = None.orUndefined,
    var outputStr:  js.UndefOr[String] = None.orUndefined
  ) extends js.Object {
   
  /**
   * Casting to js.Dynamic lets callers read or set fields by name without the static types.
   */
  def asDynamic = this.asInstanceOf[js.Dynamic]

  /**
   * Builds a fresh literal rather than returning this, so undefined optional fields are left out
   * as keys instead of appearing as undefined values. The two arrays, the three booleans and limit
   * are always written. For example, a default form yields only taskNameList, taskStateList,
   * onlyWorker true, includeCompleted false, includeSuspended false and limit 1000. Dates are
   * stored as js.Date objects, not strings.
   */
  def toJson: js.Dynamic = {
    val ret = js.Dynamic.literal()
    if (displayIdStr.isDefined) ret.updateDynamic("displayIdStr")(displayIdStr.get)
    if (flowId.isDefined) ret.updateDynamic("flowId")(flowId.get)
    if (taskId.isDefined) ret.updateDynamic("taskId")(taskId.get)
    if (flowName.isDefined) ret.updateDynamic("flowName")(flowName.get)
    ret.updateDynamic("taskNameList")(taskNameList.toJSArray)
    ret.updateDynamic("taskStateList")(taskStateList.toJSArray)
    ret.updateDynamic("onlyWorker")(onlyWorker)
    ret.updateDynamic("includeCompleted")(includeCompleted)
    ret.updateDynamic("includeSuspended")(includeSuspended)
    if (fromDate.isDefined) ret.updateDynamic("fromDate")(fromDate.get)
    if (toDate.isDefined) ret.updateDynamic("toDate")(toDate.get)
    ret.updateDynamic("limit")(limit)
    if (inputStr.isDefined) ret.updateDynamic("inputStr")(inputStr.get)
    if (outputStr.isDefined) ret.updateDynamic("outputStr")(outputStr.get)
    ret
  }

}
                                                                 
object TaskSearchQueryForm {
  
  /**
   * Equivalent to calling the constructor with every default.
   */
  def createNew() : TaskSearchQueryForm = 
    new TaskSearchQueryForm()

  /**
   * Each field is taken from json only when its key is neither undefined nor null; otherwise it
   * gets the same default the constructor uses. Scalar values are cast, not converted or checked
   * against the expected type. The two date fields differ: the raw value is cast to String and
   * passed to new js.Date, so they expect a date string such as the text JSON serialization
   * produces.
   */
  def fromDynamic(json : js.Dynamic) : TaskSearchQueryForm = 
new TaskSearchQueryForm(
if ((!js.isUndefined(json.selectDynamic("displayIdStr"))) && (json.selectDynamic("displayIdStr") != null))
       json.selectDynamic("displayIdStr").asInstanceOf[js.UndefOr[String]]
      else 
       None.orUndefined ,
if ((!js.isUndefined(json.selectDynamic("flowId"))) && (json.selectDynamic("flowId") != null))
       json.selectDynamic("flowId").asInstanceOf[js.UndefOr[String]]
      else 
       None.orUndefined ,
if ((!js.isUndefined(json.selectDynamic("taskId"))) && (json.selectDynamic("taskId") != null))
       json.selectDynamic("taskId").asInstanceOf[js.UndefOr[String]]
      else 
       None.orUndefined ,
if ((!js.isUndefined(json.selectDynamic("flowName"))) && (json.selectDynamic("flowName") != null))
       json.selectDynamic("flowName").asInstanceOf[js.UndefOr[String]]
      else 
       None.orUndefined ,
if ((!js.isUndefined(json.selectDynamic("taskNameList"))) && (json.selectDynamic("taskNameList") != null))
       json.selectDynamic("taskNameList").asInstanceOf[js.Array[String]]
      else 
       js.Array() ,
if ((!js.isUndefined(json.selectDynamic("taskStateList"))) && (json.selectDynamic("taskStateList") != null))
       json.selectDynamic("taskStateList").asInstanceOf[js.Array[String]]
      else 
       js.Array() ,
if ((!js.isUndefined(json.selectDynamic("onlyWorker"))) && (json.selectDynamic("onlyWorker") != null))
       json.selectDynamic("onlyWorker").asInstanceOf[Boolean]
      else 
       true ,
if ((!js.isUndefined(json.selectDynamic("includeCompleted"))) && (json.selectDynamic("includeCompleted") != null))
       json.selectDynamic("includeCompleted").asInstanceOf[Boolean]
      else 
       false ,
if ((!js.isUndefined(json.selectDynamic("includeSuspended"))) && (json.selectDynamic("includeSuspended") != null))
       json.selectDynamic("includeSuspended").asInstanceOf[Boolean]
      else 
       false ,
if ((!js.isUndefined(json.selectDynamic("fromDate"))) && (json.selectDynamic("fromDate") != null))
       Some(new js.Date(json.selectDynamic("fromDate").asInstanceOf[String])).orUndefined
      else 
       None.orUndefined ,
if ((!js.isUndefined(json.selectDynamic("toDate"))) && (json.selectDynamic("toDate") != null))
       Some(new js.Date(json.selectDynamic("toDate").asInstanceOf[String])).orUndefined
      else 
       None.orUndefined ,
if ((!js.isUndefined(json.selectDynamic("limit"))) && (json.selectDynamic("limit") != null))
       json.selectDynamic("limit").asInstanceOf[Int]
      else 
       1000 ,
if ((!js.isUndefined(json.selectDynamic("inputStr"))) && (json.selectDynamic("inputStr") != null))
       json.selectDynamic("inputStr").asInstanceOf[js.UndefOr[String]]
      else 
       None.orUndefined ,
if ((!js.isUndefined(json.selectDynamic("outputStr"))) && (json.selectDynamic("outputStr") != null))
       json.selectDynamic("outputStr").asInstanceOf[js.UndefOr[String]]
      else 
       None.orUndefined 
 ) 
            
  // Converts any value with a ToJs instance into a dynamic object and then reads it through
  // fromDynamic, so the same missing-or-null defaults apply.
  def from[T: ToJs](t : T) : TaskSearchQueryForm = 
    fromDynamic(implicitly[ToJs[T]].toJs(t))

  // The schema is held as literal JSON text. The s prefix has no substitutions to make. The type
  // names are this schema's own labels, such as Array_String and JsDate. Only the four fields
  // without an undefined-able type are listed as required.
  def schemaInfo() : js.Object = {
    val schema = s"""  {
 "title" : "TaskSearchQueryForm",
 "type": "object",
 "properties": {
   
"displayIdStr": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"flowId": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"taskId": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"flowName": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"taskNameList": {
    "type": "Array_String" 
   
   , "extra": {}
        }
     ,
"taskStateList": {
    "type": "Array_String" 
   
   , "extra": {}
        }
     ,
"onlyWorker": {
    "type": "Boolean" 
   
   , "extra": {}
        }
     ,
"includeCompleted": {
    "type": "Boolean" 
   
   , "extra": {}
        }
     ,
"includeSuspended": {
    "type": "Boolean" 
   
   , "extra": {}
        }
     ,
"fromDate": {
    "type": "JsDate" 
   
   , "extra": {}
        }
     ,
"toDate": {
    "type": "JsDate" 
   
   , "extra": {}
        }
     ,
"limit": {
    "type": "Int" 
   
   , "extra": {}
        }
     ,
"inputStr": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"outputStr": {
    "type": "String" 
   
   , "extra": {}
        }
     
 },
 "required": [   "onlyWorker" , "includeCompleted" , "includeSuspended" , "limit" ]
 }
      """
      // The text is parsed again on every call, so each caller receives a new object.
      js.JSON.parse(schema).asInstanceOf[js.Object]
  }

}
