/*
 * Holds the filters for a flow search as a JavaScript-visible object and converts it to and from
 * plain JS data. toJson builds a plain literal and leaves out optional fields that are absent. The
 * companion's fromDynamic rebuilds a form from such data, giving any missing or null key the same
 * default the constructor uses. from adds a path from any type with a ToJs instance. schemaInfo
 * describes the same eleven fields and marks as required the four that toJson always writes.
 */
package com.quamevex.valeyvue.data

import com.iteration3.smilejs.ToJs

import scalajs.js
import scalajs.js.annotation.{RawJSType, ScalaJSDefined}
import js.JSConverters._

/**
 * The class is exported to JavaScript under this name, and as a ScalaJSDefined js.Object its vars
 * are plain JS properties that script code can read and set.
 */
@js.annotation.JSExportTopLevel("FlowSearchQueryForm")
@ScalaJSDefined
class FlowSearchQueryForm(var displayIdStr: js.UndefOr[String] = None.orUndefined,
                          var flowId: js.UndefOr[String] = null,
                          var flowNameList: js.Array[String] = js.Array[String](),
                          var flowStateList: js.Array[String] = js.Array[String](),
                          var isStuck: Boolean = false ,
                          var includeSubFlow: Boolean = false ,
                          var includeCompleted: Boolean= false ,
                          var fromDate: js.UndefOr[js.Date] = None.orUndefined,
                          var toDate: js.UndefOr[js.Date] = None.orUndefined,
                          var limit: Int = 100 ,
                          var documentDataStr: js.UndefOr[String] = None.orUndefined) extends js.Object  {
    /**
     * Casting to js.Dynamic lets callers read or set properties by name, including ones not
     * declared in this class.
     */
    def asDynamic = this.asInstanceOf[js.Dynamic]

  // Only defined optional fields are written; lists, flags and limit always are.
  def toJson: js.Dynamic = {
    val ret = js.Dynamic.literal().asInstanceOf[js.Dynamic]

    if (displayIdStr.isDefined)  ret.updateDynamic("displayIdStr")(displayIdStr.get)
        // flowId defaults to null rather than undefined, so both checks are needed; in either case
        // the key is left out.
        if (flowId.isDefined && flowId.get != null)  ret.updateDynamic("flowId")(flowId.get)
        
       ret.updateDynamic("flowNameList")(flowNameList.toJSArray)
        
       ret.updateDynamic("flowStateList")(flowStateList.toJSArray)
        
       ret.updateDynamic("isStuck")(isStuck)
        
       ret.updateDynamic("includeSubFlow")(includeSubFlow)
        
       ret.updateDynamic("includeCompleted")(includeCompleted)
        // Dates are written as js.Date objects; JSON.stringify turns them into ISO strings, which
        // is the form fromDynamic parses back.
        if (fromDate.isDefined)  ret.updateDynamic("fromDate")(fromDate.get)
        if (toDate.isDefined)  ret.updateDynamic("toDate")(toDate.get)
        
       ret.updateDynamic("limit")(limit)
        if (documentDataStr.isDefined)  ret.updateDynamic("documentDataStr")(documentDataStr.get)
        ret
  }
}



object FlowSearchQueryForm {

  /**
   * Passes the same values as the constructor defaults, so it gives the same result as calling the
   * constructor with every argument omitted.
   */
  def createNew() = new FlowSearchQueryForm(js.undefined, null, js.Array[String](), js.Array[String](), false,false,false,js.undefined,js.undefined,100,js.undefined)

  /**
   * Each key is used only if it is neither undefined nor null; otherwise the default is taken. For
   * example, {"limit": null} gives a limit of 100, and a missing isStuck gives false. Values are
   * cast rather than checked, except the two dates, which are built with new js.Date from strings.
   */
  def fromDynamic(json: js.Dynamic) : FlowSearchQueryForm = {
    new FlowSearchQueryForm(
        
      if (!js.isUndefined(json.displayIdStr) && json.displayIdStr != null) json.displayIdStr.asInstanceOf[js.UndefOr[String]] else None.orUndefined, 
      if (!js.isUndefined(json.flowId) && json.flowId != null) json.flowId.asInstanceOf[js.UndefOr[String]] else null, 
      if (!js.isUndefined(json.flowNameList) && json.flowNameList != null) json.flowNameList.asInstanceOf[js.Array[String]] else js.Array[String](), 
      if (!js.isUndefined(json.flowStateList) && json.flowStateList != null) json.flowStateList.asInstanceOf[js.Array[String]] else js.Array[String](), 
      if (!js.isUndefined(json.isStuck) && json.isStuck != null) json.isStuck.asInstanceOf[Boolean] else false, 
      if (!js.isUndefined(json.includeSubFlow) && json.includeSubFlow != null) json.includeSubFlow.asInstanceOf[Boolean] else false, 
      if (!js.isUndefined(json.includeCompleted) && json.includeCompleted != null) json.includeCompleted.asInstanceOf[Boolean] else false, 
      if (!js.isUndefined(json.fromDate) && json.fromDate != null) Some(new js.Date(json.fromDate.asInstanceOf[String])).orUndefined else None.orUndefined, 
      if (!js.isUndefined(json.toDate) && json.toDate != null) Some(new js.Date(json.toDate.asInstanceOf[String])).orUndefined else None.orUndefined, 
      if (!js.isUndefined(json.limit) && json.limit != null) json.limit.asInstanceOf[Int] else 100, 
      if (!js.isUndefined(json.documentDataStr) && json.documentDataStr != null) json.documentDataStr.asInstanceOf[js.UndefOr[String]] else None.orUndefined
    )
  }

  /**
   * The ToJs instance first turns t into JS data, so t's field names must match the keys
   * fromDynamic reads, or those fields fall back to their defaults.
   */
  def from[T : ToJs](t: T) : FlowSearchQueryForm = {
    fromDynamic(implicitly[ToJs[T]].toJs(t))
  }

  /**
   * The type names here are this program's own labels, not JSON Schema types. The required list
   * names isStuck, includeSubFlow, includeCompleted and limit, the fields that toJson writes
   * unconditionally.
   */
  def schemaInfo(): js.Object = js.JSON.parse(s"""  {
 "title" : "FlowSearchQueryForm",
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
"flowNameList": {
    "type": "Array_String" 
   
   , "extra": {}
        }
     ,
"flowStateList": {
    "type": "Array_String" 
   
   , "extra": {}
        }
     ,
"isStuck": {
    "type": "Boolean" 
   
   , "extra": {}
        }
     ,
"includeSubFlow": {
    "type": "Boolean" 
   
   , "extra": {}
        }
     ,
"includeCompleted": {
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
"documentDataStr": {
    "type": "String" 
   
   , "extra": {}
        }
     
 },
 "required": [   "isStuck" , "includeSubFlow" , "includeCompleted" , "limit" ]
 }
      """).asInstanceOf[js.Object]
}
