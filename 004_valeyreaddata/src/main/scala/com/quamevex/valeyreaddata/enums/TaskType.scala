/*
 * Defines six task types as case objects and converts each to and from its string id for lookup,
 * Play JSON and ScalikeJDBC. Values are ordered by their position in `list`. Reading JSON or a
 * result-set column goes through `withId` or `withIdOption`. Writing JSON or binding a statement
 * parameter emits `id`, so a value written out and read back is the same case object.
 */
package com.quamevex.valeyreaddata.enums

import com.iteration3.smile.primitive._

import java.sql.{PreparedStatement, ResultSet}
import play.api.libs.json._

import scala.util.Try
import scalikejdbc.{ParameterBinder, TypeBinder}

object TaskType extends SmileEnumObject with Serializable {
 type EnumType = TaskType

 /**
  * Same order as `compare` on the class: AUTO minus NOP gives 0 - 5 = -5.
  */
 implicit object TaskTypeOrdering extends Ordering[TaskType] {
   def compare(first: TaskType, second: TaskType): Int = first.index - second.index
 }
 case object AUTO extends TaskType("AUTO", "AUTO")
 case object WORKER extends TaskType("WORKER", "WORKER")
 case object MANUAL extends TaskType("MANUAL", "MANUAL")
 case object MI extends TaskType("MI", "MI")
 case object FLOW extends TaskType("FLOW", "FLOW")
 case object NOP extends TaskType("NOP", "NOP")
 /**
  * Defines `index`, so reordering this list reorders sorting.
  */
 val list : List[TaskType] = List(AUTO, WORKER, MANUAL, MI, FLOW, NOP)

 /** looks up a value by its id, throws IllegalArgumentException if unknown **/
 def withId(id : String) : TaskType = {
   require(id != null, "id cannot be passed as null")
   id match{
  case "AUTO" => AUTO
  case "WORKER" => WORKER
  case "MANUAL" => MANUAL
  case "MI" => MI
  case "FLOW" => FLOW
  case "NOP" => NOP
   case _ => throw new IllegalArgumentException(s"Invalid id for com.quamevex.valeyreaddata.enums.TaskType : $id")
   }
 }

 /**
  * Matches the same strings as `withId`, because each value's name equals its id.
  */
 def withName(name : String) : TaskType = {
   require(name != null, "name cannot be passed as null")
   name match{
  case "AUTO" => AUTO
  case "WORKER" => WORKER
  case "MANUAL" => MANUAL
  case "MI" => MI
  case "FLOW" => FLOW
  case "NOP" => NOP
   case _ => throw new IllegalArgumentException(s"Invalid name for com.quamevex.valeyreaddata.enums.TaskType : $name")
   }
 }

 /**
  * A null or unknown id becomes None, since `Try` catches the exception from `require` or the
  * match.
  */
 def withIdOption(id : String) : Option[TaskType] = Try(withId(id)).toOption
 def existsId(id : String) : Boolean = withIdOption(id).isDefined

  implicit val jsonReads: Reads[TaskType] = new Reads[TaskType] {
    def reads(json: JsValue): JsResult[TaskType] = json match {
      case JsString(s) =>
        TaskType.withIdOption(s) match {
          case Some(e) => JsSuccess(e)
          case None => JsError("error.expected.enum.TaskType")
        }
      // Non-string JSON gets its own error key, separate from an unknown string.
      case _ => JsError("error.expected.enum.TaskType.string")
    }
  }

  implicit val jsonWrites: Writes[TaskType] = new Writes[TaskType] {
    def writes(e: TaskType): JsValue = JsString(e.id)
  }

  implicit val typeBinder: TypeBinder[TaskType] = new TypeBinder[TaskType] {
    // A SQL NULL column gives a null string, which makes `withId` throw.
    override def apply(rs: ResultSet, columnIndex: Int): TaskType = TaskType.withId(rs.getString(columnIndex))

    override def apply(rs: ResultSet, columnLabel: String): TaskType = TaskType.withId(rs.getString(columnLabel))
  }
}

sealed abstract class TaskType(val id : String, val name : String) extends SmileEnum with Ordered[TaskType] with Serializable {
  /**
   * Found through the id-based `equals`.
   */
  lazy val index: Int = TaskType.list.indexOf(this)
  def compare(that: TaskType): Int = this.index - that.index
  def toNameString: String = name.toString
  /**
   * Putting `start` before `others` guarantees at least one candidate.
   */
  def among(start:TaskType,others:TaskType*) : Boolean = this.among(start :: others.toList)
  def among(list: List[TaskType]) : Boolean = list contains this
  override def equals(a: Any): Boolean =  a match{
           case that: TaskType => that.id == this.id
           case _ => false
  }
  // binds the id of this value as a string parameter
  lazy val scalike: ParameterBinder = new ParameterBinder {
    // Refers to the enclosing instance, not the binder itself.
    private def value: TaskType = TaskType.this
    def apply(stmt: PreparedStatement, idx: Int): Unit = stmt.setString(idx, value.id)
  }
}
