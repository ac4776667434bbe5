/*
 * Defines the nine flow states as case objects with string ids, plus lookup by id or name, an
 * ordering by position in list, and converters for Play JSON and ScalikeJDBC. JSON and SQL both
 * carry the id string. An unknown id read from JSON becomes a JsError, while the ResultSet binder
 * throws IllegalArgumentException. A new state has to go into list and into both match blocks, or
 * its index is -1 and the lookups reject it.
 */
package com.quamevex.valey.enums

import com.iteration3.smile.primitive._

import java.sql.{PreparedStatement, ResultSet}
import play.api.libs.json._

import scala.util.Try
import scalikejdbc.{ParameterBinder, TypeBinder}

object FlowState extends SmileEnumObject with Serializable {
 type EnumType = FlowState

 implicit object FlowStateOrdering extends Ordering[FlowState] {
   /**
    * Indexes run from 0 to 8, so the difference cannot overflow; CREATED against COMPLETED gives 0
    * - 5 = -5.
    */
   def compare(first: FlowState, second: FlowState): Int = first.index - second.index
 }
 case object CREATED extends FlowState("CREATED", "CREATED")
 case object STARTED extends FlowState("STARTED", "STARTED")
 case object EXCEPTION_Q extends FlowState("EXCEPTION_Q", "EXCEPTION_Q")
 case object EXIT_Q extends FlowState("EXIT_Q", "EXIT_Q")
 case object PENDING_CANCELLED extends FlowState("PENDING_CANCELLED", "PENDING_CANCELLED")
 case object COMPLETED extends FlowState("COMPLETED", "COMPLETED")
 case object FORCE_COMPLETED extends FlowState("FORCE_COMPLETED", "FORCE_COMPLETED")
 case object CANCELLED extends FlowState("CANCELLED", "CANCELLED")
 case object RESET extends FlowState("RESET", "RESET")
 val list : List[FlowState] = List(CREATED, STARTED, EXCEPTION_Q, EXIT_Q, PENDING_CANCELLED, COMPLETED, FORCE_COMPLETED, CANCELLED, RESET)

 /** looks up a value by its id, throws IllegalArgumentException if unknown **/
 def withId(id : String) : FlowState = {
   require(id != null, "id cannot be passed as null")
   id match{
  case "CREATED" => CREATED
  case "STARTED" => STARTED
  case "EXCEPTION_Q" => EXCEPTION_Q
  case "EXIT_Q" => EXIT_Q
  case "PENDING_CANCELLED" => PENDING_CANCELLED
  case "COMPLETED" => COMPLETED
  case "FORCE_COMPLETED" => FORCE_COMPLETED
  case "CANCELLED" => CANCELLED
  case "RESET" => RESET
   case _ => throw new IllegalArgumentException(s"Invalid id for com.quamevex.valey.enums.FlowState : $id")
   }
 }

 /**
  * Uses the same table as withId, since each name here equals its id; a null name fails require
  * with IllegalArgumentException.
  */
 def withName(name : String) : FlowState = {
   require(name != null, "name cannot be passed as null")
   name match{
  case "CREATED" => CREATED
  case "STARTED" => STARTED
  case "EXCEPTION_Q" => EXCEPTION_Q
  case "EXIT_Q" => EXIT_Q
  case "PENDING_CANCELLED" => PENDING_CANCELLED
  case "COMPLETED" => COMPLETED
  case "FORCE_COMPLETED" => FORCE_COMPLETED
  case "CANCELLED" => CANCELLED
  case "RESET" => RESET
   case _ => throw new IllegalArgumentException(s"Invalid name for com.quamevex.valey.enums.FlowState : $name")
   }
 }

 /**
  * Try turns any throw from withId, the null check included, into None.
  */
 def withIdOption(id : String) : Option[FlowState] = Try(withId(id)).toOption
 def existsId(id : String) : Boolean = withIdOption(id).isDefined

  implicit val jsonReads: Reads[FlowState] = new Reads[FlowState] {
    def reads(json: JsValue): JsResult[FlowState] = json match {
      case JsString(s) =>
        FlowState.withIdOption(s) match {
          case Some(e) => JsSuccess(e)
          case None => JsError("error.expected.enum.FlowState")
        }
      // A JSON number or other non-string gets its own error key, distinct from an unknown string.
      case _ => JsError("error.expected.enum.FlowState.string")
    }
  }

  implicit val jsonWrites: Writes[FlowState] = new Writes[FlowState] {
    def writes(e: FlowState): JsValue = JsString(e.id)
  }

  implicit val typeBinder: TypeBinder[FlowState] = new TypeBinder[FlowState] {
    // getString returns null for SQL NULL, which withId rejects through require.
    override def apply(rs: ResultSet, columnIndex: Int): FlowState = FlowState.withId(rs.getString(columnIndex))

    override def apply(rs: ResultSet, columnLabel: String): FlowState = FlowState.withId(rs.getString(columnLabel))
  }
}

sealed abstract class FlowState(val id : String, val name : String) extends SmileEnum with Ordered[FlowState] with Serializable {
  /**
   * Order comes from position in list, so reordering list changes every comparison; e.g. CREATED is 0
   * and RESET is 8, so CREATED.compare(RESET) is -8.
   */
  lazy val index: Int = FlowState.list.indexOf(this)
  def compare(that: FlowState): Int = this.index - that.index
  def toNameString: String = name.toString
  def among(start:FlowState,others:FlowState*) : Boolean = this.among(start :: others.toList)
  def among(list: List[FlowState]) : Boolean = list contains this
  /**
   * Equality compares ids only, so any two FlowState values with the same id are equal.
   */
  override def equals(a: Any): Boolean =  a match{
           case that: FlowState => that.id == this.id
           case _ => false
  }
  // binds the id of this value as a string parameter
  lazy val scalike: ParameterBinder = new ParameterBinder {
    // Names the enclosing FlowState from inside the anonymous binder.
    private def value: FlowState = FlowState.this
    def apply(stmt: PreparedStatement, idx: Int): Unit = stmt.setString(idx, value.id)
  }
}
