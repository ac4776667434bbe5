/*
 * Defines the command that removes a tag key from a task and the types that the generic Command
 * machinery plugs together for it. The actor path takes a QMessage and runs executeAllTheWay with
 * the input and the aggregate's DomainRef, and the result goes back to the sender. Require holds
 * the lazy preconditions, and prod asks TaskAggregateCode's removeTag for the EventRaised, paired
 * with an empty Output. Verify adds no post-conditions.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3._
import smile.{ ObjectId, ObjectIdWrites }
import smile.domain.command._
import smile.common._
import com.quamevex.valeystream._

import scala.util.{ Try, Success, Failure }
import play.api.libs.json._
import smile.stream._

object RemoveTagCommand extends Command[RemoveTagCommandTypes] {

  case class QMessage(aggregate: TaskAggregate, input: Input)
  trait ActorFragment { this: akka.actor.Actor =>

    /**
     * The Try catches any exception from the whole execution, so a failing command replies with
     * akka Status.Failure instead of throwing inside the actor; sender() is read while this
     * message is still being handled.
     */
    def act(actorMessage: QMessage): Unit = {

      Try {
        executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)
      } match {
        case Success(output) =>
          sender() ! output
        case Failure(e) =>
          sender() ! akka.actor.Status.Failure(e)
      }

    }
  }

  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  case class Input(
      taskId: ObjectId,
      key: String)
    extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * Null fields print as "null" rather than throwing.
     */
    override def toString(): String = s"RemoveTagCommand.Input(taskId=${if(taskId == null) "null" else taskId.toString()},key=${if(key == null) "null" else key.toString()})"
  }

  object Input {

    implicit val jsonWrites = new Writes[Input]{
      def writes(me: Input) = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "key" -> Json.toJson(me.key))
    }
  }

  case class Output()
    extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString(): String = "Output()"
  }

  object Output {

    implicit val jsonWrites = new Writes[Output]{
      def writes(me: Output) = Json.obj()
    }
  }

  class EventRaised(
      val tagRemoved: com.quamevex.valeystream.stream.TaskTagRemoved)(val tagging: Tagging = new Tagging())
    extends CommandEventRaised {
    /**
     * Only the first parameter list is re-supplied, so a copy keeps the current tagging;
     * withTagging is the only way to replace it.
     */
    def copy(tagRemoved: com.quamevex.valeystream.stream.TaskTagRemoved = tagRemoved) = new EventRaised(
      tagRemoved)(tagging)
    def withTagging(tag: Tagging) = {
      new EventRaised(tagRemoved)(tag)
    }
    val eventList = List(
      tagRemoved)
  }

  object EventRaised {
    /**
     * Builds the event with a fresh default Tagging.
     */
    def apply(
      tagRemoved: com.quamevex.valeystream.stream.TaskTagRemoved) = new EventRaised(
      tagRemoved)()
  }

  val fqName = "ValeyDomain::Task.removeTag"

  /**
   * Lazy and wrapped in Try, so a failed lookup is kept as a Failure on first access instead of
   * failing object initialisation.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = Try {
    Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }

  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  class Pre(require: Require) extends CommandPre

  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {

    lazy val taskIdExists: Boolean =
      domainRef.taskDomain.taskIdExists(input.taskId)

    // only checked when the task exists
    lazy val notSuspended: Boolean = {

      // Answering true for a missing task means an unknown taskId gives taskIdExists = false and
      // notSuspended = true, so go reports only "failed:taskIdExists".
      if(taskIdExists) {
        domainRef.taskDomain.notSuspended(input.taskId)
      } else {
        true
      }
    }

    def forceCompute(): Unit = {}

    /**
     * Keys must match those in _constraints so each failed check finds its message.
     */
    def _messages: Map[String, String] = Map(
      "taskIdExists" -> s"failed:taskIdExists",
      "notSuspended" -> s"failed:notSuspended")

    def _constraints: Map[String, () => Boolean] = Map(
      "taskIdExists" -> (() => taskIdExists),
      "notSuspended" -> (() => notSuspended))
    /**
     * go evaluates the constraints with their messages, while failFirst checks them without
     * messages.
     */
    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  def withPre(f: (Input, Pre) => EventRaised) = f

  /**
   * Adapts a function that ignores Pre to the (Input, Pre) shape that withPre accepts directly.
   */
  def apply(f: (Input) => EventRaised) = (input: Input, pre: Pre) => f(input)

  def createDomainRef = Smile.grab[DomainRef]

  def createRequire(input: Input, domainRef: DomainRef) = Require(input, domainRef)

  def createPre(require: Require) = new Pre(require)

  /**
   * Returns the tuple (EventRaised, Output).
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef) = {
    new TaskAggregateCode(domainRef)
      .removeTag
      .apply(input, pre) ->
    Output()
  }

  def createVerify(input: Input, domainRef: DomainRef, pre: RemoveTagCommand.Pre, output: Output, eventRaised: EventRaised) =
    new Verify(input, domainRef, pre, output, eventRaised)
  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {
    def go() = {

      def messages = Map[String, String]()

      def constraints: Map[String, () => Boolean] = Map()
      // Both maps are empty, so nothing is checked after execution.
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }
}

/**
 * Binds each abstract command type to this command's concrete classes.
 */
trait RemoveTagCommandTypes extends CommandTypes {
  type Input = com.quamevex.valeydomain.aggregate.task.RemoveTagCommand.Input
  type Output = com.quamevex.valeydomain.aggregate.task.RemoveTagCommand.Output
  type EventRaised = com.quamevex.valeydomain.aggregate.task.RemoveTagCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  type Require = com.quamevex.valeydomain.aggregate.task.RemoveTagCommand.Require
  type Pre = com.quamevex.valeydomain.aggregate.task.RemoveTagCommand.Pre
  type Verify = com.quamevex.valeydomain.aggregate.task.RemoveTagCommand.Verify
}
