/*
 * Removes a tag value from a task as a command that an actor can run. ActorFragment.act runs
 * executeAllTheWay on the input with the aggregate's DomainRef and replies to the sender with
 * either the Output or a failure status. Require checks that the task exists and is not suspended.
 * prod asks TaskAggregateCode to build the TaskTagValueRemoved event and pairs it with an empty
 * Output. Verify adds no checks after execution.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3._
import com.iteration3.smile.{ ObjectId, ObjectIdWrites }
import scala.util._
import akka.actor._
import play.api.libs.json.Json
import com.iteration3.smile.domain.command._
import com.quamevex.valeystream._
import com.iteration3.smile.stream.{ StreamWriter, Tagging }
import com.quamevex.valeystream.stream._
import com.iteration3.smile.common.ConstraintsCheker

trait RemoveTagValueCommandTypes extends CommandTypes {
  type Input = RemoveTagValueCommand.Input
  type Output = RemoveTagValueCommand.Output
  type EventRaised = RemoveTagValueCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  type Require = RemoveTagValueCommand.Require
  type Pre = RemoveTagValueCommand.Pre
  type Verify = RemoveTagValueCommand.Verify
}
object RemoveTagValueCommand extends Command[RemoveTagValueCommandTypes] {

  case class QMessage(aggregate: TaskAggregate, input: RemoveTagValueCommand.Input)
  trait ActorFragment { this: Actor =>

    def act(actorMessage: QMessage) = {

      // Any exception from running the command is caught here and sent back as
      // akka.actor.Status.Failure, so a caller using ask gets a failed future instead of waiting
      // for a timeout.
      Try {
        RemoveTagValueCommand.executeAllTheWay(actorMessage.input)(actorMessage.aggregate.domainRef)
      } match {
        case Success(output) =>
          sender ! output
        case Failure(e) =>
          sender ! akka.actor.Status.Failure(e)
      }
    }

  }

  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  val fqName = "ValeyDomain::Task.removeTagValue"
  /**
   * Because the value is lazy, the named lookup runs only on first access. Wrapping it in Try
   * stores a lookup error as a Failure instead of throwing while the object is initialised.
   */
  lazy val streamHandler = Try {
    Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
  }

  /**
   * The prod function is the function that is used in production. It calls the domain aggregate to change the state
   * of the domain
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
    // The domain state change happens inside removeTagValue, which returns the event to raise. The
    // Output paired with it carries no data.
    val eventRaised = new TaskAggregateCode(domainRef).removeTagValue(input, pre)
    (eventRaised, Output())
  }

  def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f
  /**
   * Adapts a function that needs only the input into the (Input, Pre) form, ignoring Pre.
   */
  def apply(f: (Input) => EventRaised): (Input, Pre) => EventRaised = { (input, pre) => f(input) }
  def createDomainRef: DomainRef = Smile.grab[DomainRef]

  def createRequire(input: Input, domainRef: DomainRef): Require = Require(input, domainRef)
  def createPre(require: Require): Pre = new Pre(require)
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  case class Input(taskId: ObjectId, key: String, value: String) extends CommandInput {
    override def toJson = Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]

    /**
     * Each field is printed null-safely, so Input(id, null, "x") renders as
     * "RemoveTagValueCommand.Input(taskId=<id>,key=null,value=x)".
     */
    override def toString(): String = "RemoveTagValueCommand.Input(" +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (key == null) "key=null" else "key=" + key.toString) + "," +
      (if (value == null) "value=null" else "value=" + value.toString) + ")"
  }

  object Input {
    /**
     * Serialises all three fields, so toJson on an Input yields an object with keys taskId, key
     * and value.
     */
    implicit val jsonWrites = new play.api.libs.json.Writes[Input] {
      def writes(me: Input) = Json.obj("taskId" -> me.taskId, "key" -> me.key, "value" -> me.value)
    }
  }
  case class Output() extends CommandOutput {
    def toJson = Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]

    override def toString(): String = "Output()"
  }
  object Output {
    implicit val jsonWrites = new play.api.libs.json.Writes[Output] {
      def writes(me: Output) = Json.obj()
    }
  }

  class Pre(require: Require) extends CommandPre {

  }

  /**
   * Require validates the input against the domain
   */
  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
    import input._
    /**
     * Lazy, so the domain lookup runs at most once per Require, even when notSuspended also reads
     * it.
     */
    lazy val taskIdExists = {
      domainRef.taskDomain.taskIdExists(taskId)
    }

    // a task that does not exist is not checked for suspension
    lazy val notSuspended = {
      if (taskIdExists) {
        (domainRef.taskDomain.notSuspended(taskId))
      } else true
    }

    def forceCompute() = {
    }

    def _messages = Map(
      "taskIdExists" -> "failed:taskIdExists",
      "notSuspended" -> "failed:notSuspended")

    /**
     * The keys match those in _messages, and each constraint is a thunk, so a lazy check runs only
     * when the checker calls it. go passes both maps to checkConstraints, while failFirst passes
     * only the constraints.
     */
    def _constraints: Map[String, () => Boolean] = Map(
      "taskIdExists" -> (() => taskIdExists),
      "notSuspended" -> (() => notSuspended))

    def go() = {
      ConstraintsCheker.checkConstraints(_constraints, _messages)
    }

    def failFirst(): Option[String] = {
      ConstraintsCheker.checkConstraintsFailFirst(_constraints)
    }
  }

  /**
   * The event to be raised when the command is validated
   */
  class EventRaised(
    val tagRemoved: TaskTagValueRemoved)(
    val tagging: Tagging = new Tagging()) extends CommandEventRaised {
    val eventList = List(tagRemoved)
    /**
     * Both copy and withTagging keep the single event. copy also keeps the current tagging, and
     * withTagging swaps in the given one.
     */
    def copy(
      tagRemoved: TaskTagValueRemoved = this.tagRemoved) = new EventRaised(tagRemoved)(tagging)
    def withTagging(tag: Tagging) = new EventRaised(tagRemoved)(tag)
  }
  object EventRaised {
    /**
     * Builds the event with a new default Tagging.
     */
    def apply(
      tagRemoved: TaskTagValueRemoved): EventRaised = new EventRaised(
      tagRemoved)()
  }

  /**
   * Verification after execution; this command defines no constraints
   */
  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised): Verify =
    new Verify(input, domainRef, pre, output, eventRaised)
  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {
    def go() = {
      // Both maps are empty, so checkConstraints receives no constraints to evaluate.
      def messages = Map[String, String]()
      def constraints: Map[String, () => Boolean] = Map()
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }
}
