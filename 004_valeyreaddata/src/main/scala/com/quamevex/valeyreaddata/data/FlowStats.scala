/*
 * Holds one flow's counts of items completed and cancelled today and a list of StateCount entries,
 * and converts them to and from Play JSON. toJson uses the companion's implicit jsonWrites, which
 * writes all six fields under their own names. fromJson validates input against jsonReads, which
 * requires the three strings and two ints and turns a missing or null stateCountMap into an empty
 * list.
 */
package com.quamevex.valeyreaddata.data

import com.iteration3.smile.JsonReader
import com.iteration3.smile.Jsonable
import com.iteration3.smile.PropertyCollection

case class FlowStats(
  val fqFlowName: String, 
  val moduleName: String, 
  val flowName: String, 
  val completedToday: Int, 
  val cancelledToday: Int, 
  val stateCountMap: List[StateCount] = List[StateCount]()
  ) extends PropertyCollection with Jsonable {
  
  def toJson: play.api.libs.json.JsObject = {
    import play.api.libs.json.Json
    // The cast holds because jsonWrites always builds its result with Json.obj.
    Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]
  }  
  

  override def toString(): String = {
      // Only the String and List fields get null checks, since the Int fields cannot be null.
      return s"FlowStats(" + 
      (if (fqFlowName == null) "fqFlowName=null" else ("fqFlowName=" + fqFlowName.toString)) + "," + 
      (if (moduleName == null) "moduleName=null" else ("moduleName=" + moduleName.toString)) + "," + 
      (if (flowName == null) "flowName=null" else ("flowName=" + flowName.toString)) + "," + 
      ("completedToday=" + completedToday.toString) + "," + 
      ("cancelledToday=" + cancelledToday.toString) + "," + 
      (if (stateCountMap == null) "stateCountMap=null" else ("stateCountMap=" + stateCountMap.toString)) + 
      ")"	  
  }  
}
  
object FlowStats extends JsonReader[FlowStats] {
  import play.api.libs.json.Json
  import play.api.libs.json.JsValue
  import play.api.libs.json.JsResult
   
  implicit val jsonWrites = new play.api.libs.json.Writes[FlowStats] {
    def writes(me: FlowStats) = Json.obj(
      "fqFlowName" -> me.fqFlowName,
      "moduleName" -> me.moduleName,
      "flowName" -> me.flowName,
      "completedToday" -> me.completedToday,
      "cancelledToday" -> me.cancelledToday,
      "stateCountMap" -> me.stateCountMap
  )}
    
  def fromJson(json: JsValue): JsResult[FlowStats]  = {
    // A bad input returns a JsError naming the failing paths rather than throwing.
    json.validate(jsonReads)
  } 
     
  /**
   * For example, input with completedToday 3, cancelledToday 0 and no stateCountMap reads as
   * FlowStats with those counts and List(); a missing completedToday fails the whole read.
   */
  implicit val jsonReads: play.api.libs.json.Reads[FlowStats] = {
      import play.api.libs.json._
      import play.api.libs.functional.syntax._
      // Int fields are read with smile's own IntReads
      import com.iteration3.smile.IntReads
  
    (
        (JsPath \ "fqFlowName").read[String] and 
		    (JsPath \ "moduleName").read[String] and 
		    (JsPath \ "flowName").read[String] and 
		    (JsPath \ "completedToday").read[Int] and 
		    (JsPath \ "cancelledToday").read[Int] and 
        ((JsPath \ "stateCountMap").readNullable[List[StateCount]].map(_ getOrElse List[StateCount]()))
    )(FlowStats.apply _)
  }
}
