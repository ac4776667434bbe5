/*
 * Defines the save-and-complete command for a task aggregate. The input carries a task id and
 * output JSON. Require holds the precondition checks, and prod hands the work to
 * TaskAggregateCode, which returns one of four two-event outcomes. Verify runs an empty check
 * after the command. An actor mixin runs the whole command through executeAllTheWay and replies to
 * the sender with either the output or a failure status. The types trait at the end binds these
 * nested classes to the abstract types of CommandTypes.
 */
package com.quamevex.valeydomain.aggregate.task

import akka.actor.Actor
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.stream._

import com.quamevex.valeystream.ValeyStreamWriter
import play.api.libs.json._

import scala.util.{Success, Try}

object SaveAndCompleteCommand extends Command[SaveAndCompleteCommandTypes] {

  case class QMessage(aggregate : TaskAggregate, input : Input) {
 
  }

  trait ActorFragment { this : Actor =>
    /**
     * The Try catches any exception thrown during execution and sends it back to the asker as an
     * akka Status.Failure, so the exception does not escape the actor's message handling.
     */
    def act(actorMessage : QMessage) = {
      Try {
        SaveAndCompleteCommand.executeAllTheWay(actorMessage.input)(actorMessage.aggregate.domainRef)
      } match {
        case Success(output) => 
          sender ! output
        case scala.util.Failure(e) => 
          sender ! akka.actor.Status.Failure(e)
      }
    }
  }

  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  val fqName = "ValeyDomain::Task.saveAndComplete"

  /**
   * The value is lazy, so the named lookup runs on first access. Wrapping it in Try keeps a failed
   * lookup as a Failure value instead of throwing at that point.
   */
  lazy val streamHandler = Try {
    Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
  }
  lazy val streamWriter : Option[StreamWriter] = Some(ValeyStreamWriter)

  /**
   * Each call builds a fresh TaskAggregateCode over the given domainRef. The pre argument is
   * passed on unchanged, and the raised event is paired with an empty Output.
   */
  def prod(input : Input, pre : Pre, domainRef : DomainRef) : (EventRaised, Output) = {
    (new TaskAggregateCode(domainRef)).saveAndComplete(input, pre) -> Output()
  }

  case class Input(
    taskId : ObjectId, 
    outputJson : String) extends CommandInput {
    def toJson = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
    /**
     * Each field is null-checked separately, so printing a partly filled input gives "taskId=null"
     * instead of throwing.
     */
    override def toString() = {
      "SaveAndCompleteCommand.Input(" + 
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," + 
        (if (outputJson == null) "outputJson=null" else "outputJson=" + outputJson.toString) +
      ")"
    }
  }
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me : Input) = Json.obj(
        "taskId" -> Json.toJson(me.taskId)(ObjectIdWrites),
        "outputJson" -> Json.toJson(me.outputJson))
    }
  }

  case class Require(
      input : Input, domainRef : DomainRef
    ) extends CommandRequire {

    def forceCompute() : Unit = {}

    // when the task does not exist, only taskIdExists reports the failure
    lazy val taskIdExists = domainRef.taskDomain.taskIdExists(input.taskId)
    /**
     * These vals are lazy, so taskDomain is queried only when a constraint closure forces them,
     * and each answer is computed once. For an unknown taskId, taskIdExists is false and every
     * dependent check is true, so the only failure reported is failed:taskIdExists.
     */
    lazy val notSuspended = if (taskIdExists) domainRef.taskDomain.notSuspended(input.taskId) else true
    lazy val isManualTask = if (taskIdExists) domainRef.taskDomain.isManualTask(input.taskId) else true
    /**
     * A task counts as saveable when it is either started or partially completed.
     */
    lazy val taskInSaveState = if (taskIdExists) {
      domainRef.taskDomain.isInStarted(input.taskId) || domainRef.taskDomain.isInPartiallyCompleted(input.taskId)
    } else true
    lazy val canMergeOutput = if (taskIdExists) 
      domainRef.taskDomain.canMergeOutput(input.taskId, input.outputJson) else true
 
    def _messages = Map(
      "taskIdExists" -> s"failed:taskIdExists",
      "notSuspended" -> s"failed:notSuspended",
      "isManualTask" -> s"failed:isManualTask",
      "taskInSaveState" -> s"failed:taskInSaveState",
      "canMergeOutput" -> s"failed:canMergeOutput"
    )
    /**
     * The keys must match the keys of _messages one for one. A new check needs an entry in both
     * maps.
     */
    def _constraints : Map[String, () => Boolean]= Map(
      "taskIdExists" -> (() => taskIdExists),
      "notSuspended" -> (() => notSuspended),
      "isManualTask" -> (() => isManualTask),
      "taskInSaveState" -> (() => taskInSaveState),
      "canMergeOutput" -> (() => canMergeOutput)
    )
    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
    /**
     * Unlike go, this variant passes no messages, only the constraints.
     */
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  class Pre(require : Require) extends CommandPre {

  }

  case class Output(
    ) extends CommandOutput {
    def toJson = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
    override def toString() = "Output()"
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me : Output) = Json.obj(
        )
    }
  }

  /**
   * Each helper returns Some only when this event is of the named class. Otherwise the cast throws
   * ClassCastException, Try catches it, and the result is None.
   */
  trait EventRaised extends CommandEventRaised {
    def asExitEx    = Try{this.asInstanceOf[EventRaised.ExitEx]}.toOption
    def asApply     = Try{this.asInstanceOf[EventRaised.Apply]}.toOption
    def asCompleted    = Try{this.asInstanceOf[EventRaised.Completed]}.toOption
    def asChildCompleted    = Try{this.asInstanceOf[EventRaised.ChildCompleted]}.toOption
  }
  object EventRaised {
    /**
     * Each outcome class pairs the TaskOutputSaved event with one follow-up event, and eventList
     * keeps them in that order. copy keeps the current tagging, while withTagging replaces it.
     */
    class ExitEx(val saved : TaskOutputSaved, val exitCheckException : TaskExitCheckException)(val tagging : Tagging = new Tagging()) extends EventRaised {
      def copy(saved : TaskOutputSaved = saved, exitCheckException : TaskExitCheckException = exitCheckException) =
        new ExitEx(saved, exitCheckException)(tagging)
      def withTagging(tag : Tagging) = new ExitEx(saved, exitCheckException)(tag)
      val eventList = List(saved, exitCheckException)
    }

    class Apply(val saved : TaskOutputSaved, val failed : TaskExitCheckFailed)(val tagging : Tagging = new Tagging()) extends EventRaised {
      def copy(saved : TaskOutputSaved = saved, failed : TaskExitCheckFailed = failed) =
        new Apply(saved, failed)(tagging)
      def withTagging(tag : Tagging) = new Apply(saved, failed)(tag)
      val eventList = List(saved, failed)
    }

    class Completed(val saved : TaskOutputSaved, val completed : TaskCompleted)(val tagging : Tagging = new Tagging()) extends EventRaised {
      def copy(saved : TaskOutputSaved = saved, completed : TaskCompleted = completed) =
        new Completed(saved, completed)(tagging)
      def withTagging(tag : Tagging) = new Completed(saved, completed)(tag)
      val eventList = List(saved, completed)
    }

    class ChildCompleted(val saved : TaskOutputSaved, val childCompleted : ChildTaskCompleted)(val tagging : Tagging = new Tagging()) extends EventRaised {
      def copy(saved : TaskOutputSaved = saved, childCompleted : ChildTaskCompleted = childCompleted) =
        new ChildCompleted(saved, childCompleted)(tagging)
      def withTagging(tag : Tagging) = new ChildCompleted(saved, childCompleted)(tag)
      val eventList = List(saved, childCompleted)
    }

    /**
     * These factories build each outcome with a fresh default Tagging.
     */
    def exitEx(saved : TaskOutputSaved, exitCheckException : TaskExitCheckException) = new ExitEx(saved, exitCheckException)()
    def apply(saved : TaskOutputSaved, failed : TaskExitCheckFailed) = new Apply(saved, failed)()
    def completed(saved : TaskOutputSaved, completed : TaskCompleted) = new Completed(saved, completed)()
    def childCompleted(saved : TaskOutputSaved, childCompleted : ChildTaskCompleted) = new ChildCompleted(saved, childCompleted)()
  }

  /**
   * Returns the given function unchanged, for producers that need Pre.
   */
  def withPre(f: (Input, Pre) => EventRaised) : (Input, Pre) => EventRaised = {
    f
  }
  /**
   * Adapts a producer that needs only the input by ignoring the Pre argument.
   */
  def apply(f: Input => EventRaised) : (Input, Pre) => EventRaised = {
    (input: Input, _ : Pre) => f(input)
  }

  def createDomainRef : DomainRef = {
    // The DomainRef is taken from Smile's lookup, not constructed here.
    Smile.grab[DomainRef]
  }

  def createRequire(input : Input, domainRef : DomainRef) = {
    Require(input, domainRef)
  }

  def createPre(require : Require) = {
    new Pre(require)
  }

  class Verify(
      input : Input, 
      domainRef : DomainRef, 
      pre : Pre, 
      output : Output, 
      eventRaised : EventRaised
    ) extends CommandVerify {
  
    /**
     * No post-conditions are defined, so checkConstraints runs on two empty maps.
     */
    def go() = {
      def messages() : Map[String, String] = Map()
      def constraints() : Map[String, () => Boolean] = Map()
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

  def createVerify(input : Input, domainRef : DomainRef, pre : Pre, output : Output, eventRaised : EventRaised) = {
    new Verify(input, domainRef, pre, output, eventRaised)
  }

}

/**
 * Binds each abstract command type to the matching class nested in SaveAndCompleteCommand, which
 * extends Command with this trait.
 */
trait SaveAndCompleteCommandTypes extends CommandTypes {
  type Input = SaveAndCompleteCommand.Input
  type Output = SaveAndCompleteCommand.Output
  type EventRaised = SaveAndCompleteCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  type Require = SaveAndCompleteCommand.Require
  type Pre = SaveAndCompleteCommand.Pre
  type Verify = SaveAndCompleteCommand.Verify
}
