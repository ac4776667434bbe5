/*
 * Defines the pull-task command: its JSON-writable input and output, an event wrapping one
 * TaskAllocated, the preconditions and checks, and an actor mixin that runs it. Require decides
 * whether a pull may go ahead by checking that the task id exists and the task is in its
 * to-be-pulled state. prod hands the input and Pre to TaskAggregateCode.pullTask, which builds the
 * event, and pairs that event with an empty Output. The create methods build Require, Pre and
 * Verify from the same input and DomainRef.
 */
package com.quamevex.valeydomain
package aggregate.task

import com.quamevex.valeystream.stream.TaskAllocated
import play.api.libs.json.Writes
import play.api.libs.json.Json
import play.api.libs.json.JsObject
import com.iteration3.smile.ObjectId
import com.iteration3.smile.ObjectIdWrites
import com.iteration3.smile.domain.command.CommandEventRaised
import com.iteration3.smile.stream.Tagging
import com.iteration3.smile.common.ConstraintsCheker

import com.iteration3.smile.domain.command.Command
import com.iteration3.smile.domain.command.CommandInput
import com.iteration3.smile.domain.command.CommandOutput
import com.iteration3.smile.domain.command.CommandPre
import com.iteration3.smile.domain.command.CommandRequire
import com.iteration3.smile.domain.command.CommandVerify
import scala.util.Try
import scala.util.Success
import scala.util.Failure
import akka.actor.Actor
import akka.actor.Status

import com.iteration3.smile.domain.command.DomainStreamHandler
import com.iteration3.Smile
import com.iteration3.smile.stream.StreamWriter

import com.quamevex.valeystream.ValeyStreamWriter
import com.iteration3.smile.domain.command.CommandTypes

object PullTaskCommand extends Command[PullTaskCommandTypes] {
  case class Input(taskId : ObjectId, userName : String) extends CommandInput {
    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Null fields print as "null" instead of throwing, e.g. Input(null, "u1") gives
     * "PullTaskCommand.Input(taskId=null,userName=u1)".
     */
    override def toString(): String =
      "PullTaskCommand.Input(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
        (if (userName == null) "userName=null" else "userName=" + userName.toString) + ")"
  }
  
  object Input {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      // The cast in toJson holds because this writer always yields a Json.obj with the keys taskId
      // and userName.
      def writes(me: Input):JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "userName" -> Json.toJson(me.userName))
    }
  }
  
  case class Output() extends CommandOutput {
    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }
  
  object Output {
    implicit val jsonWrites: Writes[Output] = new Writes[Output] {
      // Output carries no data, so it serialises to {}.
      def writes(me: Output):JsObject = Json.obj()
    }
  }
  
  object EventRaised {
    def apply(allocated : TaskAllocated): EventRaised = {
      // Uses the default for the second parameter list, giving the event a fresh Tagging.
      new EventRaised(allocated)()
    }
  }
  
  class EventRaised(val allocated : TaskAllocated)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
    /**
     * The only event this command emits is the one TaskAllocated.
     */
    val eventList = List(allocated)
  
    /**
     * copy keeps the current tagging, and withTagging keeps the current allocated event, so
     * neither one drops the other field.
     */
    def copy(allocated : TaskAllocated = allocated) = new EventRaised(allocated)(tagging)
    def withTagging(tag: Tagging) = new EventRaised(allocated)(tag)
  }
  
  class Pre(require: Require) extends CommandPre {
  }
  
  class Verify(input: Input,
    domainRef: DomainRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised) extends CommandVerify {
  
    /**
     * Both maps are empty, so no post-execution constraint is checked for this command.
     */
    def go(): Map[String, String] = {
      def messages : Map[String, String] = Map(
      )
  
      def constraints : Map[String, () => Boolean] = Map(
      )
  
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }
  
  case class Require (input: Input, domainRef: DomainRef) extends CommandRequire {
    def forceCompute(): Unit = {
    }
    /**
     * Keys must match those in _constraints, since a failed constraint's key is used to pick its
     * message.
     */
    def _messages : Map[String, String] = Map(
      "taskIdExists" -> s"failed:taskIdExists",
      "taskState" -> s"failed:taskState"
    )
  
    def _constraints : Map[String, () => Boolean] = Map(
      "taskIdExists" -> (() => taskIdExists),
      "taskState" -> (() => taskState)
    )
    /**
     * Lazy, so each lookup runs only when a constraint is first evaluated, and at most once per
     * Require.
     */
    lazy val taskIdExists = domainRef.taskDomain.taskIdExists(input.taskId)
    /**
     * A missing task yields true here, so an unknown id fails only taskIdExists and not both
     * constraints.
     */
    lazy val taskState = if (taskIdExists) domainRef.taskDomain.isInToBePulled(input.taskId) else true
  
    /**
     * Evaluates every constraint and collects the messages, whereas failFirst stops at the first
     * failure.
     */
    def go(): Map[String, String] = {
      ConstraintsCheker.checkConstraints(_constraints, _messages)
    }
  
    def failFirst(): Option[String] = {
      ConstraintsCheker.checkConstraintsFailFirst(_constraints)
    }
  }
  
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  val fqName = "ValeyDomain::Task.pullTask"
  /**
   * Wrapped in Try so a failed lookup is stored as a Failure instead of being thrown when the
   * value is first read.
   */
  lazy val streamHandler = Try { Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }
  lazy val streamWriter : Option[StreamWriter] = Some(ValeyStreamWriter)
  
  def prod(input: Input, pre: Pre, domainRef: DomainRef):(EventRaised, Output) = (new TaskAggregateCode(domainRef).pullTask.apply(input, pre), Output())
  
  def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f
  
  /**
   * Adapts a function that needs only the input into the (Input, Pre) shape, ignoring Pre.
   */
  def apply(f: Input => EventRaised): (Input, Pre) => EventRaised = {
    def x(input: Input, pre: Pre): EventRaised = {
      f(input)
    }
    return x
  }
  
  def createDomainRef: DomainRef = Smile.grab[DomainRef]
  
  def createRequire(input: Input, domainRef: DomainRef): Require = new Require(input, domainRef)
  def createPre(require: Require): Pre = new Pre(require)
  def createVerify(input: Input,
    domainRef: DomainRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised): Verify = new Verify(input, domainRef, pre, output, eventRaised)
  
  case class QMessage(aggregate: TaskAggregate, input : Input)
  
  trait ActorFragment { this: Actor =>
    // Runs the command and replies to the sender with the output or the failure.
    def act(actorMessage: QMessage): Unit = {
      // An exception becomes Status.Failure, so a caller using ask gets a failed future instead of
      // waiting for a timeout.
      Try {
        PullTaskCommand.executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)
      } match {
        case Success(output) =>
          sender() ! output
  
        case Failure(e) =>
          sender() ! Status.Failure(e)
      }
    }
  }
}
/**
 * Binds the abstract type members of CommandTypes to this command's concrete classes, giving the
 * Command base its types.
 */
trait PullTaskCommandTypes extends CommandTypes {
  type Input = com.quamevex.valeydomain.aggregate.task.PullTaskCommand.Input
  type Output = com.quamevex.valeydomain.aggregate.task.PullTaskCommand.Output
  type EventRaised = com.quamevex.valeydomain.aggregate.task.PullTaskCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  type Require = com.quamevex.valeydomain.aggregate.task.PullTaskCommand.Require
  type Pre = com.quamevex.valeydomain.aggregate.task.PullTaskCommand.Pre
  type Verify = com.quamevex.valeydomain.aggregate.task.PullTaskCommand.Verify
}
