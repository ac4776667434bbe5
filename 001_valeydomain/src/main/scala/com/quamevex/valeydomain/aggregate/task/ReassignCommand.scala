/*
 * Defines the command that reassigns a task: its input, an empty output, precondition checks
 * against the task domain, an empty post-check, and production of the event by delegating to
 * TaskAggregateCode.reassign. The create* methods supply a DomainRef, a Require built from the
 * input, a Pre from that Require, and a Verify given the produced output and event. An actor mixin
 * runs executeAllTheWay for a queued message and replies with the result or a Status.Failure.
 * ReassignCommandTypes binds the abstract command types to these nested classes.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3._
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.stream._
import com.iteration3.smile.domain.command._
import scala.util.{Try, Success, Failure}
import akka.actor.Status
import com.quamevex.valeystream.ValeyStreamWriter
import play.api.libs.json._

import com.quamevex.valeystream.stream._

object ReassignCommand extends Command[ReassignCommandTypes] {
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> me.taskId,
        "toUserName" -> me.toUserName,
        "whoDidItUserName" -> me.whoDidItUserName
      )
    }
  }
  case class Input(taskId: ObjectId, toUserName: String, whoDidItUserName: Option[String] = None) extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Each field is checked for null before toString is called on it, so a null field prints as
     * "name=null" instead of throwing; None prints as "whoDidItUserName=None".
     */
    override def toString(): String = "ReassignCommand.Input(" +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (toUserName == null) "toUserName=null" else "toUserName=" + toUserName.toString) + "," +
      (if (whoDidItUserName == null) "whoDidItUserName=null" else "whoDidItUserName=" + whoDidItUserName.toString) + ")"
  }

  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
    import input._

    lazy val taskIdExists = domainRef.taskDomain.taskIdExists(taskId)
    /**
     * When the task is missing, this and the next two checks return true without querying the
     * domain, so a missing taskId fails only taskIdExists.
     */
    lazy val notSuspended = if (!taskIdExists) true else domainRef.taskDomain.notSuspended(taskId)
    lazy val manualTask = if (!taskIdExists) true else domainRef.taskDomain.isManualTask(taskId)
    lazy val assigned = if (!taskIdExists) true else domainRef.taskDomain.isAssigned(taskId)
    /**
     * Does nothing, so the lazy checks run only when their thunks in _constraints are called.
     */
    def forceCompute(): Unit = ()
    /**
     * Keys must match those in _constraints so each failed check can be paired with its message.
     */
    def _messages = Map(
      "taskIdExists" -> s"failed:taskIdExists",
      "notSuspended" -> s"failed:notSuspended",
      "manualTask" -> s"failed:manualTask",
      "assigned" -> s"failed:assigned"
    )
    def _constraints: Map[String, () => Boolean] = Map(
      "taskIdExists" -> (() => taskIdExists),
      "notSuspended" -> (() => notSuspended),
      "manualTask" -> (() => manualTask),
      "assigned" -> (() => assigned)
    )

    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
    /**
     * Unlike go, this passes no messages to the checker.
     */
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  class Pre(require: Require) extends CommandPre {
  }

  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {
    /**
     * No post-conditions are defined, so the checker always receives two empty maps.
     */
    def go(): Map[String, String] = {
      def messages: Map[String, String] = Map()
      def constraints: Map[String, () => Boolean] = Map()
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

  // -- domain related
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  val fqName = "ValeyDomain::Task.reassign"
  /**
   * Wrapped in Try so a failed lookup is kept as a Failure instead of throwing; being lazy, the
   * lookup happens on first access.
   */
  lazy val streamHandler: Try[DomainStreamHandler] =
    Try { Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  /**
   * Output carries no fields; the event comes entirely from TaskAggregateCode.reassign.
   */
  override def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
    val output =
      Output(
      )

    val eventRaised = new TaskAggregateCode(domainRef).
    reassign(input, pre)
    (eventRaised, output)
  }

  def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f
  /**
   * Adapts a function of the input alone, ignoring the Pre argument.
   */
  def apply(f: Input => EventRaised): (Input, Pre) => EventRaised = (input: Input, _: Pre) => f(input)

  // wiring
  override def createDomainRef = Smile.grab[DomainRef]
  override def createRequire(input: Input, domainRef: DomainRef) = Require(input, domainRef)
  override def createPre(require: Require) = new Pre(require)
  override def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) =
    new Verify(input, domainRef, pre, output, eventRaised)

  case class QMessage(aggregate: TaskAggregate, input: Input)
  trait ActorFragment { this: akka.actor.Actor ⇒
      /**
       * Any exception from executeAllTheWay is caught and sent back as Status.Failure, so an ask
       * on this actor fails instead of the actor throwing.
       */
      def act(actorMessage: QMessage) {
        Try { executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef) } match {
        case Success(output) ⇒ sender ! output
        case Failure(e) ⇒ sender ! Status.Failure(e)
        }
      }
    }

  case class Output(
  ) extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
      )
    }
  }

  /**
   * Tagging sits in a second parameter list; copy keeps the current tagging, while withTagging
   * replaces it.
   */
  class EventRaised(val reassigned: TaskReassigned)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
    def copy(reassigned: TaskReassigned = this.reassigned): EventRaised = new EventRaised(reassigned)(tagging)
    def withTagging(tag: Tagging) = new EventRaised(reassigned)(tag)

    /**
     * Always exactly one event, the reassignment.
     */
    val eventList = List(reassigned)
  }

  object EventRaised {
    /**
     * Gives the event a fresh default Tagging.
     */
    def apply(reassigned: TaskReassigned): EventRaised = new EventRaised(reassigned)()
  }
}

trait ReassignCommandTypes extends CommandTypes {
  type Input = ReassignCommand.Input
  type Output = ReassignCommand.Output
  type EventRaised = ReassignCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  type Require = ReassignCommand.Require
  type Pre = ReassignCommand.Pre
  type Verify = ReassignCommand.Verify
}
