/*
 * Defines twelve fixed task states as JavaScript-visible singleton objects, each carrying an id
 * and a name that are the same string. Text is turned into a state only through `withId`, or
 * through `withName`, which matches the same strings. `fromJson`, the `FromJs` instance,
 * `withIdOption`, `existsId` and `unapply` all route through `withId`. Going the other way,
 * `toJson` and the `ToJs` instance emit the bare id string, so a state written out and read back
 * returns the same singleton.
 */
package com.quamevex.valeyvue.enums

import scala.scalajs.js
import scala.scalajs.js.annotation._
import scala.util.Try
import com.iteration3.smilejs._

@ScalaJSDefined
sealed abstract class TaskState(val id: String, val name: String) extends js.Object {
  /**
   * Lazy so the position is looked up on first use, not while the case objects are being built
   * during `list`'s own initialisation; for example, STARTED gives 4 and CANCELLED gives 11.
   */
  lazy val index = TaskState.list.indexOf(this)

  def toNameString = name.toString

  /**
   * The JSON form is just the id string, so STARTED serialises to "STARTED" rather than to an
   * object.
   */
  def toJson: js.Dynamic = id.asInstanceOf[js.Dynamic]
}

object TaskState {

  /**
   * The dynamic value is taken as a string id, so a null fails the `require` in `withId` and an
   * unrecognised string throws IllegalArgumentException.
   */
  def fromJson(json: js.Dynamic): TaskState = withId( json.asInstanceOf[String] )

  @ScalaJSDefined
  object CREATED                extends TaskState("CREATED", "CREATED")

  @ScalaJSDefined
  object TO_BE_ALLOCATED        extends TaskState("TO_BE_ALLOCATED", "TO_BE_ALLOCATED")

  @ScalaJSDefined
  object RESOURCE_UNAVAILABLE   extends TaskState("RESOURCE_UNAVAILABLE", "RESOURCE_UNAVAILABLE")

  @ScalaJSDefined
  object ALLOCATED              extends TaskState("ALLOCATED", "ALLOCATED")

  @ScalaJSDefined
  object STARTED                extends TaskState("STARTED", "STARTED")

  @ScalaJSDefined
  object PARTIALLY_COMPLETED    extends TaskState("PARTIALLY_COMPLETED", "PARTIALLY_COMPLETED")

  @ScalaJSDefined
  object EXCEPTION_Q            extends TaskState("EXCEPTION_Q", "EXCEPTION_Q")

  @ScalaJSDefined
  object EXIT_Q                 extends TaskState("EXIT_Q", "EXIT_Q")

  @ScalaJSDefined
  object PENDING_CANCELLED      extends TaskState("PENDING_CANCELLED", "PENDING_CANCELLED")

  @ScalaJSDefined
  object COMPLETED              extends TaskState("COMPLETED", "COMPLETED")

  @ScalaJSDefined
  object FORCE_COMPLETED        extends TaskState("FORCE_COMPLETED", "FORCE_COMPLETED")

  @ScalaJSDefined
  object CANCELLED              extends TaskState("CANCELLED", "CANCELLED")

  //----------------------------------------------------------------------------

  @JSExport
  val list: List[TaskState] = List(
    CREATED,
    TO_BE_ALLOCATED,
    RESOURCE_UNAVAILABLE,
    ALLOCATED,
    STARTED,
    PARTIALLY_COMPLETED,
    EXCEPTION_Q,
    EXIT_Q,
    PENDING_CANCELLED,
    COMPLETED,
    FORCE_COMPLETED,
    CANCELLED
  )

  // Converters & Helpers

  @JSExport
  val idList: js.Array[String] = js.Array("CREATED", "TO_BE_ALLOCATED", "RESOURCE_UNAVAILABLE", "ALLOCATED", "STARTED",
    "PARTIALLY_COMPLETED", "EXCEPTION_Q", "EXIT_Q", "PENDING_CANCELLED", "COMPLETED", "FORCE_COMPLETED", "CANCELLED")

  /**
   * Every state's name equals its id, so this holds the same strings as `idList`, in the same
   * order as `list`.
   */
  @JSExport
  val nameList: js.Array[String] = js.Array("CREATED", "TO_BE_ALLOCATED", "RESOURCE_UNAVAILABLE", "ALLOCATED", "STARTED",
    "PARTIALLY_COMPLETED", "EXCEPTION_Q", "EXIT_Q", "PENDING_CANCELLED", "COMPLETED", "FORCE_COMPLETED", "CANCELLED")

  @JSExport
  def withId(id: String): TaskState = {
    // A null id is rejected up front with IllegalArgumentException rather than reaching the match.
    require(id != null, "id cannot be passed as null")

    id match {
      case "CREATED"              => CREATED
      case "TO_BE_ALLOCATED"      => TO_BE_ALLOCATED
      case "RESOURCE_UNAVAILABLE" => RESOURCE_UNAVAILABLE
      case "ALLOCATED"            => ALLOCATED
      case "STARTED"              => STARTED
      case "PARTIALLY_COMPLETED"  => PARTIALLY_COMPLETED
      case "EXCEPTION_Q"          => EXCEPTION_Q
      case "EXIT_Q"               => EXIT_Q
      case "PENDING_CANCELLED"    => PENDING_CANCELLED
      case "COMPLETED"            => COMPLETED
      case "FORCE_COMPLETED"      => FORCE_COMPLETED
      case "CANCELLED"            => CANCELLED
      // Matching is exact and case-sensitive, so "started" or "" lands here and throws.
      case _                      => throw new IllegalArgumentException(s"Invalid id for com.quamevex.valeyvue.enums.TaskState : $id")
    }
  }

  @JSExport
  def withName(name: String): TaskState = {
    // Because names and ids are identical strings, this accepts exactly the inputs `withId` does.
    require(name != null, "name cannot be passed as null")

    name match {
      case "CREATED"              => CREATED
      case "TO_BE_ALLOCATED"      => TO_BE_ALLOCATED
      case "RESOURCE_UNAVAILABLE" => RESOURCE_UNAVAILABLE
      case "ALLOCATED"            => ALLOCATED
      case "STARTED"              => STARTED
      case "PARTIALLY_COMPLETED"  => PARTIALLY_COMPLETED
      case "EXCEPTION_Q"          => EXCEPTION_Q
      case "EXIT_Q"               => EXIT_Q
      case "PENDING_CANCELLED"    => PENDING_CANCELLED
      case "COMPLETED"            => COMPLETED
      case "FORCE_COMPLETED"      => FORCE_COMPLETED
      case "CANCELLED"            => CANCELLED
      case _                      => throw new IllegalArgumentException(s"Invalid name for com.quamevex.valeyvue.enums.TaskState : $name")
    }
  }

  /**
   * Try absorbs both the null check and the unknown-id exception, so `withIdOption(null)` and
   * `withIdOption("x")` both give None.
   */
  def withIdOption(id: String): Option[TaskState] = Try(withId(id)).toOption

  @JSExport
  def existsId(id: String): Boolean = withIdOption(id).isDefined

  /** For Pattern Matching
    * @param x TaskState
    */
  def unapply(x: TaskState): Option[TaskState] =
    // Each state's id maps back to itself in `withId`, so any of the twelve states yields Some of
    // that same object.
    com.quamevex.valeyvue.enums.TaskState withIdOption x.id

  //----------------------------------------------------------------------------
  // Convert between scalajs.js.Dynamic
  implicit val toJs: ToJs[TaskState] = new ToJs[TaskState] {
    // Delegates to `toJson`, so implicit conversion yields the plain id string.
    override def toJs(t: TaskState) = t.toJson
  }
  implicit val fromJs: FromJs[TaskState] = new FromJs[TaskState] {
    // Delegates to `fromJson`, inheriting its exception on null or unknown input.
    override def fromJs(json: js.Dynamic): TaskState = fromJson(json)
  }
}
