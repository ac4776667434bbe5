/*
 * Defines the fourteen task states as case objects with string ids, plus lookup by id or name, an
 * ordering by position in list, and converters for Play JSON and ScalikeJDBC. JSON and SQL both
 * carry the id string. A JSON read of an unknown id gives JsError, while the ResultSet binder
 * throws IllegalArgumentException. A new state has to be added to list and to both match blocks;
 * otherwise its index is -1 and withId and withName throw for it.
 */
package com.quamevex.valey.enums

import com.iteration3.smile.primitive._

import java.sql.{PreparedStatement, ResultSet}
import play.api.libs.json._

import scala.util.Try
import scalikejdbc.{ParameterBinder, TypeBinder}

object TaskState extends SmileEnumObject with Serializable {
 type EnumType = TaskState

 implicit object TaskStateOrdering extends Ordering[TaskState] {
   /**
    * Indexes run from 0 to 13, so the difference cannot overflow; CREATED against ALLOCATED gives
    * 0 - 4 = -4.
    */
   def compare(first: TaskState, second: TaskState): Int = first.index - second.index
 }
 case object CREATED extends TaskState("CREATED", "CREATED")
 case object TO_BE_ALLOCATED extends TaskState("TO_BE_ALLOCATED", "TO_BE_ALLOCATED")
 case object TO_BE_PULLED extends TaskState("TO_BE_PULLED", "TO_BE_PULLED")
 case object RESOURCE_UNAVAILABLE extends TaskState("RESOURCE_UNAVAILABLE", "RESOURCE_UNAVAILABLE")
 case object ALLOCATED extends TaskState("ALLOCATED", "ALLOCATED")
 case object STARTED extends TaskState("STARTED", "STARTED")
 case object PARTIALLY_COMPLETED extends TaskState("PARTIALLY_COMPLETED", "PARTIALLY_COMPLETED")
 case object EXCEPTION_Q extends TaskState("EXCEPTION_Q", "EXCEPTION_Q")
 case object EXIT_Q extends TaskState("EXIT_Q", "EXIT_Q")
 case object PENDING_CANCELLED extends TaskState("PENDING_CANCELLED", "PENDING_CANCELLED")
 case object COMPLETED extends TaskState("COMPLETED", "COMPLETED")
 case object FORCE_COMPLETED extends TaskState("FORCE_COMPLETED", "FORCE_COMPLETED")
 case object CANCELLED extends TaskState("CANCELLED", "CANCELLED")
 case object RESET extends TaskState("RESET", "RESET")
 /**
  * This order sets every comparison: ALLOCATED is 4, EXCEPTION_Q 7, COMPLETED 10, so EXCEPTION_Q <
  * COMPLETED holds.
  */
 val list : List[TaskState] = List(CREATED, TO_BE_ALLOCATED, TO_BE_PULLED, RESOURCE_UNAVAILABLE, ALLOCATED, STARTED, PARTIALLY_COMPLETED, EXCEPTION_Q, EXIT_Q, PENDING_CANCELLED, COMPLETED, FORCE_COMPLETED, CANCELLED, RESET)

 /** looks up a value by its id, throws IllegalArgumentException if unknown **/
 def withId(id : String) : TaskState = {
   // A null id fails here with IllegalArgumentException before the match runs.
   require(id != null, "id cannot be passed as null")
   id match{
  case "CREATED" => CREATED
  case "TO_BE_ALLOCATED" => TO_BE_ALLOCATED
  case "TO_BE_PULLED" => TO_BE_PULLED
  case "RESOURCE_UNAVAILABLE" => RESOURCE_UNAVAILABLE
  case "ALLOCATED" => ALLOCATED
  case "STARTED" => STARTED
  case "PARTIALLY_COMPLETED" => PARTIALLY_COMPLETED
  case "EXCEPTION_Q" => EXCEPTION_Q
  case "EXIT_Q" => EXIT_Q
  case "PENDING_CANCELLED" => PENDING_CANCELLED
  case "COMPLETED" => COMPLETED
  case "FORCE_COMPLETED" => FORCE_COMPLETED
  case "CANCELLED" => CANCELLED
  case "RESET" => RESET
   case _ => throw new IllegalArgumentException(s"Invalid id for com.quamevex.valey.enums.TaskState : $id")
   }
 }

 /**
  * Uses the same table as withId, since each name equals its id; a null name fails require.
  */
 def withName(name : String) : TaskState = {
   require(name != null, "name cannot be passed as null")
   name match{
  case "CREATED" => CREATED
  case "TO_BE_ALLOCATED" => TO_BE_ALLOCATED
  case "TO_BE_PULLED" => TO_BE_PULLED
  case "RESOURCE_UNAVAILABLE" => RESOURCE_UNAVAILABLE
  case "ALLOCATED" => ALLOCATED
  case "STARTED" => STARTED
  case "PARTIALLY_COMPLETED" => PARTIALLY_COMPLETED
  case "EXCEPTION_Q" => EXCEPTION_Q
  case "EXIT_Q" => EXIT_Q
  case "PENDING_CANCELLED" => PENDING_CANCELLED
  case "COMPLETED" => COMPLETED
  case "FORCE_COMPLETED" => FORCE_COMPLETED
  case "CANCELLED" => CANCELLED
  case "RESET" => RESET
   case _ => throw new IllegalArgumentException(s"Invalid name for com.quamevex.valey.enums.TaskState : $name")
   }
 }

 /**
  * Try turns any throw from withId, the null check included, into None.
  */
 def withIdOption(id : String) : Option[TaskState] = Try(withId(id)).toOption
 def existsId(id : String) : Boolean = withIdOption(id).isDefined

  implicit val jsonReads: Reads[TaskState] = new Reads[TaskState] {
    def reads(json: JsValue): JsResult[TaskState] = json match {
      case JsString(s) =>
        TaskState.withIdOption(s) match {
          case Some(e) => JsSuccess(e)
          case None => JsError("error.expected.enum.TaskState")
        }
      // A non-string JSON value gets its own error key, distinct from an unknown state string.
      case _ => JsError("error.expected.enum.TaskState.string")
    }
  }

  implicit val jsonWrites: Writes[TaskState] = new Writes[TaskState] {
    def writes(e: TaskState): JsValue = JsString(e.id)
  }

  implicit val typeBinder: TypeBinder[TaskState] = new TypeBinder[TaskState] {
    // getString returns null for SQL NULL, which withId rejects through require.
    override def apply(rs: ResultSet, columnIndex: Int): TaskState = TaskState.withId(rs.getString(columnIndex))

    override def apply(rs: ResultSet, columnLabel: String): TaskState = TaskState.withId(rs.getString(columnLabel))
  }
}

sealed abstract class TaskState(val id : String, val name : String) extends SmileEnum with Ordered[TaskState] with Serializable {
  /**
   * Order comes from position in list, so reordering list changes every comparison; e.g. CREATED is 0
   * and RESET is 13, so CREATED.compare(RESET) is -13.
   */
  lazy val index: Int = TaskState.list.indexOf(this)
  def compare(that: TaskState): Int = this.index - that.index
  def toNameString: String = name.toString
  /**
   * Prepends start so that the call always names at least one state; STARTED.among(CREATED,
   * STARTED) is true.
   */
  def among(start:TaskState,others:TaskState*) : Boolean = this.among(start :: others.toList)
  def among(list: List[TaskState]) : Boolean = list contains this
  /**
   * Equality compares ids only, so any two TaskState values with the same id are equal.
   */
  override def equals(a: Any): Boolean =  a match{
           case that: TaskState => that.id == this.id
           case _ => false
  }
  // binds the id of this value as a string parameter
  lazy val scalike: ParameterBinder = new ParameterBinder {
    // Names the enclosing TaskState from inside the anonymous binder.
    private def value: TaskState = TaskState.this
    def apply(stmt: PreparedStatement, idx: Int): Unit = stmt.setString(idx, value.id)
  }
}
