/*
 * Defines the task-resume command for the generic Command framework, with ResumeCommandTypes
 * binding its Input, Require, Pre, Output, EventRaised and Verify classes together. An actor that
 * mixes in ActorFragment runs executeAllTheWay on a QMessage and replies to the sender. Require
 * holds two lazily evaluated constraints: the task id exists, and the task is manual. prod asks
 * TaskAggregateCode.resume for the event and pairs it with an empty Output. Verify supplies empty
 * constraint and message maps.
 */
package com.quamevex.valeydomain.aggregate.task

import akka.actor.{Actor, Status}
import com.iteration3.Smile
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.domain.command.{Command, CommandEventRaised, CommandInput, CommandOutput, CommandPre, CommandRequire, CommandTypes, CommandVerify, DomainStreamHandler}
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.TaskResumed
import com.iteration3.smile._
import play.api.libs.json._

import scala.util.{Failure, Success, Try}

trait ResumeCommandTypes extends CommandTypes {
  type Input = ResumeCommand.Input
  type Output = ResumeCommand.Output
  type EventRaised = ResumeCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  type Require = ResumeCommand.Require
  type Pre = ResumeCommand.Pre
  type Verify = ResumeCommand.Verify
}

object ResumeCommand extends Command[ResumeCommandTypes] {

  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  val fqName = "ValeyDomain::Task.resume"

  case class QMessage(aggregate: TaskAggregate, input: Input)

  trait ActorFragment { this: Actor =>
    def act(actorMessage: QMessage) = {
      // The Try turns any exception from the command pipeline into a Status.Failure reply, so the
      // asker gets an error and the actor does not fail. sender() is only valid while the current
      // message is being handled, so act must run synchronously inside receive.
      Try(executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)) match {
        case Success(output) => sender() ! output
        case Failure(e) => sender() ! Status.Failure(e)
      }
    }
  }

  case class Input(taskId: ObjectId) extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Guards against a null taskId. For example, Input(null) prints
     * "ResumeCommand.Input(taskId=null)" instead of throwing.
     */
    override def toString(): String =
      "ResumeCommand.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }

  }

  /**
   * Both the lookup and the laziness matter. A failed lookup is stored as a Failure on first
   * access instead of throwing while the object initialises.
   */
  lazy val streamHandler: scala.util.Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
    // The event comes entirely from the aggregate code, which receives both input and pre. The
    // Output carries no data.
    new TaskAggregateCode(domainRef).resume.apply(input, pre) -> Output()
  }

  /**
   * withPre passes through a function that needs Pre. apply adapts a function that uses only Input
   * by ignoring Pre.
   */
  def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f
  def apply(f: Input => EventRaised): (Input, Pre) => EventRaised = (input, pre) => f(input)

  def createDomainRef: DomainRef = Smile.grab[DomainRef]
  def createRequire(input: Input, domainRef: DomainRef): Require = new Require(input, domainRef)

  def createPre(require: Require): Pre = {
    new Pre(require)
  }

  case class Require(input: Input, domainRef:DomainRef) extends CommandRequire {
    def forceCompute(): Unit = {
    }

    /**
     * Each lazy val runs its domain query at most once per Require instance. manualTask forces
     * taskIdExists first.
     */
    lazy val taskIdExists = domainRef.taskDomain.taskIdExists(input.taskId)
    // a task that does not exist counts as manual here; the taskIdExists constraint reports it
    lazy val manualTask = if (taskIdExists) domainRef.taskDomain.isManualTask(input.taskId) else true

    /**
     * These keys must match the keys in _constraints so that each failed check has a message.
     */
    def _messages =
      Map("taskIdExists" -> s"failed:taskIdExists",
          "manualTask" -> s"failed:manualTask")

    def _constraints: Map[String, (() => Boolean)] =
      Map("taskIdExists" -> (() => taskIdExists),
          "manualTask" -> (() => manualTask))

    /**
     * go passes both maps to the checker, while failFirst passes only the constraints.
     */
    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  class Pre(require: Require) extends CommandPre {
  }

  case class Output() extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(

      )
    }
  }

  /**
   * Tagging sits in a second parameter list with a fresh default. copy keeps the current tagging,
   * and withTagging swaps it while keeping the event.
   */
  class EventRaised(
                     val suspended: TaskResumed
                   )(
                     val tagging: Tagging = new Tagging()
                   )
    extends CommandEventRaised {
    def copy(suspended: TaskResumed = this.suspended) = new EventRaised(suspended)(tagging)

    def withTagging(tag: Tagging) = new EventRaised(suspended)(tag)

    /**
     * The command raises exactly one event, the TaskResumed value.
     */
    val eventList = List(suspended)
  }

  object EventRaised {
    /**
     * Builds the event with a new default Tagging.
     */
    def apply(suspended: TaskResumed) =
      new EventRaised(suspended)()
  }

  class Verify(
                input: Input,
                domainRef: DomainRef,
                pre: Pre,
                output: Output,
                eventRaised: EventRaised
              ) extends CommandVerify {
    def go() = {
      // Both maps are empty, so this check has no constraints to evaluate.
      def messages = Map[String, String]()
      def constraints = Map[String, () => Boolean]()
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised): Verify =
    new Verify(input, domainRef, pre, output, eventRaised)

}
