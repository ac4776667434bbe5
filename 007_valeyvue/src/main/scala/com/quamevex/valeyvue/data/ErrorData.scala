/*
 * Defines a mutable error record visible to JavaScript and converts it to and from plain JS
 * objects. toJson copies the fields into a new literal and writes the date as an ISO string.
 * fromDynamic reads such an object back, turning missing or null fields into the constructor
 * defaults. from sends any value with a ToJs instance through fromDynamic, and schemaInfo returns
 * a parsed schema of the fields.
 */
package com.quamevex.valeyvue.data

import com.iteration3.smilejs._
import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import scala.scalajs.js.annotation.ExposedJSMember
import scala.scalajs.js.annotation.RawJSType
import scala.scalajs.js.annotation.ScalaJSDefined

@ScalaJSDefined
class ErrorData(
  var errorType: String = null,
  var summary: js.UndefOr[String] = None.orUndefined,
  var details: js.UndefOr[String] = None.orUndefined,
  var constraintList: js.Array[String] = js.Array[String](),
  var createdTime: js.Date = null,
  var isHistory: js.UndefOr[Boolean] = None.orUndefined,
  var outputData: String = null) extends js.Object {

  def asDynamic = this.asInstanceOf[js.Dynamic]
  /**
   * summary, details and isHistory are written only when defined, so they are absent from the
   * result rather than undefined; errorType and outputData are written even when null.
   */
  def toJson: js.Dynamic = {
    val ret = js.Dynamic.literal()
    ret.updateDynamic("errorType")(errorType)
    if (summary.isDefined) ret.updateDynamic("summary")(summary.get)
    if (details.isDefined) ret.updateDynamic("details")(details.get)
    ret.updateDynamic("constraintList")(constraintList.toJSArray)
    // An unset createdTime is written as null.
    ret.updateDynamic("createdTime")(if (createdTime != null) createdTime.toISOString() else null)
    if (isHistory.isDefined) ret.updateDynamic("isHistory")(isHistory.get)
    ret.updateDynamic("outputData")(outputData)

    ret
  }
}

@ScalaJSDefined
object ErrorData extends js.Object {
  def createNew(): ErrorData = {
    new ErrorData()
  }
  /**
   * Each field gets the same test: undefined or null gives the constructor default, and any other
   * value is cast without a type check. For example, {errorType: "E", summary: null} gives summary
   * undefined, an empty constraintList and a null createdTime.
   */
  def fromDynamic(json: js.Dynamic): ErrorData = {
    new ErrorData(
      if ((js.isUndefined(json.selectDynamic("errorType")) || json.selectDynamic("errorType") == null)) null else json.selectDynamic("errorType").asInstanceOf[String],
      if ((js.isUndefined(json.selectDynamic("summary")) || json.selectDynamic("summary") == null)) None.orUndefined else json.selectDynamic("summary").asInstanceOf[js.UndefOr[String]],
      if ((js.isUndefined(json.selectDynamic("details")) || json.selectDynamic("details") == null)) None.orUndefined else json.selectDynamic("details").asInstanceOf[js.UndefOr[String]],
      if ((js.isUndefined(json.selectDynamic("constraintList")) || json.selectDynamic("constraintList") == null)) js.Array[String]() else json.selectDynamic("constraintList").asInstanceOf[js.Array[String]],
      if ((js.isUndefined(json.selectDynamic("createdTime")) || json.selectDynamic("createdTime") == null)) null else new js.Date(json.selectDynamic("createdTime").asInstanceOf[String]),
      if ((js.isUndefined(json.selectDynamic("isHistory")) || json.selectDynamic("isHistory") == null)) None.orUndefined else json.selectDynamic("isHistory").asInstanceOf[js.UndefOr[Boolean]],
      if ((js.isUndefined(json.selectDynamic("outputData")) || json.selectDynamic("outputData") == null)) null else json.selectDynamic("outputData").asInstanceOf[String])
  }
  /**
   * Turns t into a JS value with the implicit ToJs instance, then reads it with fromDynamic.
   */
  def from[T: ToJs](t: T): ErrorData = {
    fromDynamic(implicitly[ToJs[T]].toJs(t))
  }
  /**
   * Parses the text on each call, so each caller gets its own object; errorType, createdTime and
   * outputData are listed as required.
   */
  def schemaInfo(): js.Object = {
    js.JSON.parse(s"""  {
 "title" : "ErrorData",
 "type": "object",
 "properties": {
   
"errorType": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"summary": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"details": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"constraintList": {
    "type": "Array_String" 
   
   , "extra": {}
        }
     ,
"createdTime": {
    "type": "JsDate" 
   
   , "extra": {}
        }
     ,
"isHistory": {
    "type": "Boolean" 
   
   , "extra": {}
        }
     ,
"outputData": {
    "type": "String" 
   
   , "extra": {}
        }
     
 },
 "required": [   "errorType" , "createdTime" , "outputData" ]
 }
      """).asInstanceOf[js.Object]
  }
}
