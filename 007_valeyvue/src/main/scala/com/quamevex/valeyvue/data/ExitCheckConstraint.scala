/*
 * Holds a code and a description as a JavaScript object and converts it to and from plain JS
 * objects, in the same way as ErrorData.
 */
package com.quamevex.valeyvue.data

import com.iteration3.smilejs._
import scala.scalajs.js
import scala.scalajs.js.annotation.ExposedJSMember
import scala.scalajs.js.annotation.RawJSType
import scala.scalajs.js.annotation.ScalaJSDefined

@ScalaJSDefined
class ExitCheckConstraint(
  var code: String = null,
  var desc: String = null) extends js.Object {

  def asDynamic = this.asInstanceOf[js.Dynamic]
  /**
   * Both fields are written even when null, so the result always has exactly the keys code and
   * desc.
   */
  def toJson: js.Dynamic = {
    val ret = js.Dynamic.literal()
    ret.updateDynamic("code")(code)
    ret.updateDynamic("desc")(desc)

    ret
  }
}

@ScalaJSDefined
object ExitCheckConstraint extends js.Object {
  def createNew(): ExitCheckConstraint = {
    new ExitCheckConstraint()
  }
  /**
   * A missing or null code or desc becomes null; any other value is cast to String without a
   * check.
   */
  def fromDynamic(json: js.Dynamic): ExitCheckConstraint = {
    new ExitCheckConstraint(
      if ((js.isUndefined(json.selectDynamic("code")) || json.selectDynamic("code") == null)) null else json.selectDynamic("code").asInstanceOf[String],
      if ((js.isUndefined(json.selectDynamic("desc")) || json.selectDynamic("desc") == null)) null else json.selectDynamic("desc").asInstanceOf[String])
  }
  def from[T: ToJs](t: T): ExitCheckConstraint = {
    fromDynamic(implicitly[ToJs[T]].toJs(t))
  }
  /**
   * The schema lists both code and desc as required, while the constructor defaults both to null.
   */
  def schemaInfo(): js.Object = {
    js.JSON.parse(s"""  {
 "title" : "ExitCheckConstraint",
 "type": "object",
 "properties": {
   
"code": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"desc": {
    "type": "String" 
   
   , "extra": {}
        }
     
 },
 "required": [   "code" , "desc" ]
 }
      """).asInstanceOf[js.Object]
  }
}
