/*
 * Defines the command that adds a comment to a task. Input carries the task id, comment text and
 * user name. Require checks three constraints against the task domain: the task exists, it is not
 * suspended, and it is active or pending cancellation. prod has TaskAggregateCode produce an
 * EventRaised wrapping a CommentAddedToTask event, paired with an empty Output. The create*
 * factories build each stage, and ActorFragment runs the whole command for an actor message,
 * replying with the result or a Status.Failure.
 */
package com.quamevex.valeydomain.aggregate.task

import play.api.libs.json._
import play.api.libs.functional.syntax._
import scala.util.Try
import scala.util.Failure
import scala.util.Success
import scala.concurrent.ExecutionContext.Implicits.global
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.CommentAddedToTask

import com.iteration3.Smile
import com.iteration3.smile.{ ObjectId, ObjectIdWrites }
import com.iteration3.smile.stream.{ Tagging, StreamWriter }
import com.iteration3.smile.domain.command._
import com.iteration3.smile.common.ConstraintsCheker

import akka.actor.{ Actor, Status }

object AddCommentCommand extends Command[AddCommentCommandTypes] {
  case class Input(val taskId: ObjectId, val comment: String, val userName: String) extends CommandInput {
    /**
     * The cast holds because jsonWrites builds its value with Json.obj, which yields a JsObject.
     */
    def toJson: JsObject = { Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject] }
    /**
     * Each field is null-guarded, so an Input built with nulls prints "taskId=null" and so on
     * instead of throwing.
     */
    override def toString(): String = {
      "AddCommentCommand.Input(" +
        {
          if (taskId == null) "taskId=null"
          else "taskId=" + taskId.toString()
        } + "," +
        {
          if (comment == null) "comment=null"
          else "comment=" + comment.toString()
        } + "," +
        {
          if (userName == null) "userName=null"
          else "userName=" + userName.toString()
        } +
        ")"
    }
  }

  object Input {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "comment" -> Json.toJson(me.comment),
        "userName" -> Json.toJson(me.userName))
    }
  }
  case class Require(
      input: Input,
      domainRef: DomainRef) extends CommandRequire {

    /**
     * Being lazy, the domain lookup runs at most once per Require and is reused by the other two
     * constraints.
     */
    lazy val taskIdExists = { domainRef.taskDomain.taskIdExists(input.taskId) }

    /**
     * A missing task passes here, so an unknown id fails only taskIdExists and yields just
     * "failed:taskIdExists".
     */
    lazy val notSuspended = { if (taskIdExists) domainRef.taskDomain.notSuspended(input.taskId) else true }

    // a missing task is reported by taskIdExists, so it passes here
    lazy val taskNotTerminted = {
      if (!taskIdExists) true
      else {
        // A task that is active passes, and so does one pending cancellation; any other state
        // fails.
        domainRef.taskDomain.isActive(input.taskId) || domainRef.taskDomain.isInPendingCancelled(input.taskId)
      }
    }
    /**
     * Empty: the lazy constraints are evaluated only when go or failFirst calls them.
     */
    def forceCompute(): Unit = {
    }
    import ConstraintsCheker._
    def go(): Map[String, String] = {
      // The keys of _messages and _constraints must match, so each failing constraint name maps to
      // its message.
      checkConstraints(_constraints, _messages)
    }
    def failFirst(): Option[String] = {
      checkConstraintsFailFirst(_constraints)
    }

    def _messages: Map[String, String] = Map(
      "taskIdExists" -> "failed:taskIdExists",
      "notSuspended" -> "failed:notSuspended",
      "taskNotTerminted" -> "failed:taskNotTerminted")
    def _constraints: Map[String, () => Boolean] = Map(
      "taskIdExists" -> { () => taskIdExists },
      "notSuspended" -> { () => notSuspended },
      "taskNotTerminted" -> { () => taskNotTerminted })
  }
  class Pre(
    require: Require)
      extends CommandPre {
  }

  case class Output() extends CommandOutput {
    def toJson: JsObject = { Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject] }
    override def toString(): String = "Output()"
  }
  object Output {
    implicit val jsonWrites: Writes[Output] = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj()
    }
  }
  /**
   * The tagging defaults to a fresh Tagging, and eventList always holds exactly the one comment
   * event.
   */
  class EventRaised(val comment: CommentAddedToTask)(val tagging: Tagging = new Tagging) extends CommandEventRaised {
    val eventList = comment :: List()
    /**
     * copy and withTagging each return a new EventRaised; copy keeps the current tagging, while
     * EventRaised.apply starts from a fresh one.
     */
    def copy(comment: CommentAddedToTask = this.comment) = new EventRaised(comment)(tagging)
    def withTagging(tag: Tagging) = new EventRaised(comment)(tag)
  }
  object EventRaised {
    def apply(comment: CommentAddedToTask) = new EventRaised(comment)()
  }

  class Verify(
      input: Input,
      domainRef: DomainRef,
      pre: Pre,
      output: Output,
      eventRaised: EventRaised)
      extends CommandVerify {

    import ConstraintsCheker._
    def go(): Map[String, String] = {
      // No post-conditions are defined, so both maps are empty and the checker is given nothing to
      // test.
      def messages: Map[String, String] = Map[String, String]()
      def constraints: Map[String, () => Boolean] = Map[String, () => Boolean]()
      checkConstraints(constraints, messages)
    }

  }

  val fqName = "ValeyDomain::Task.addComment"

  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  def withPre(f: (Input, Pre) => EventRaised): ((Input, Pre) => EventRaised) = { f }
  /**
   * Adapts a function of the Input alone into the (Input, Pre) shape by ignoring Pre.
   */
  def apply(f: (Input) => EventRaised): ((Input, Pre) => EventRaised) = { (input, pre) => f(input) }
  /**
   * Each call builds a new TaskAggregateCode on the given domainRef, and the Output is always
   * empty.
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
    (new TaskAggregateCode(domainRef).addComment(input, pre), new Output)
  }
  /**
   * Try keeps a failed lookup as a Failure value rather than throwing on first access.
   */
  lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[com.iteration3.smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
  def createDomainRef: DomainRef = Smile.grab[DomainRef]
  def createRequire(input: Input, domainRef: DomainRef): Require = new Require(input, domainRef)
  def createPre(require: Require): Pre = new Pre(require)
  def createVerify(
    input: Input,
    domainRef: DomainRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised): Verify = new Verify(input, domainRef,
    pre, output, eventRaised)

  case class QMessage(
    aggregate: TaskAggregate,
    input: AddCommentCommand.Input)

  /**
   * The self-type requires an Actor, so sender() refers to the actor that received the message.
   */
  trait ActorFragment { this: Actor =>
    def act(actorMessage: QMessage): Unit = {
      Try {
        AddCommentCommand.executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)
      } match {
        case Success(output) => sender() ! output
        // Exceptions are sent back as Status.Failure, so an asker sees a failed reply instead of
        // no reply.
        case Failure(e) => sender() ! Status.Failure(e)
      }
    }
  }

}

/**
 * Binds the abstract type members of CommandTypes to the concrete classes of AddCommentCommand.
 */
trait AddCommentCommandTypes
    extends CommandTypes {
  type Input = AddCommentCommand.Input
  type Output = AddCommentCommand.Output
  type EventRaised = AddCommentCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  type Require = AddCommentCommand.Require
  type Pre = AddCommentCommand.Pre
  type Verify = AddCommentCommand.Verify
}
