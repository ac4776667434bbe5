/*
 * Holds a state name with a count and converts it to and from plain JavaScript objects. It follows
 * the same pattern of defaults, toJson and fromDynamic as Level1TaskRow.
 */
package com.quamevex.valeyvue.data

import scala.scalajs.js
import com.iteration3.smilejs.ToJs
import scala.scalajs.js.annotation._

@ScalaJSDefined
class StateCount(var state: String = null, var count: Int = 0) extends js.Object {

  def asDynamic = this.asInstanceOf[js.Dynamic]

  def toJson: js.Dynamic = {
    var ret = js.Dynamic.literal()
    ret.state = this.state
    ret.count = this.count
    return ret
  }

}

@ScalaJSDefined
object StateCount extends js.Object {
  def createNew(): StateCount = {
    return new StateCount()
  }
  /**
   * A missing or null state stays null, and a missing or null count becomes 0, matching the
   * constructor defaults.
   */
  def fromDynamic(json: js.Dynamic): StateCount = {
    return new StateCount(
      if (js.isUndefined(json.state) || json.state == null) null else json.state.asInstanceOf[String],
      if (js.isUndefined(json.count) || json.count == null) 0 else json.count.asInstanceOf[Int])
  }
  def from[T: ToJs](t: T): StateCount = fromDynamic(implicitly[ToJs[T]].toJs(t))
  /**
   * Parsed afresh on each call; both properties are listed as required.
   */
  def schemaInfo() = js.JSON.parse(s"""  {
 "title" : "StateCount",
 "type": "object",
 "properties": {
   
"state": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"count": {
    "type": "Int" 
   
   , "extra": {}
        }
     
 },
 "required": [   "state" , "count" ]
 }
      """).asInstanceOf[js.Object]
}
