/*
 * Defines the task "start" command: its input, its empty output, the checks made before a task may
 * start, the event raised, and the factory methods through which the command framework builds each
 * stage. Require checks the input against the task domain: the task must exist, must not be
 * suspended, and must be in the allocated state if it is allocatable. Then prod builds the
 * TaskStarted event through TaskAggregateCode.start and pairs it with an empty Output. An actor
 * mixin runs the whole pipeline through executeAllTheWay and replies with the result.
 */
package com.quamevex.valeydomain.aggregate.task
import com.iteration3.smile._
import com.iteration3.smile.stream._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.common._
import com.iteration3.Smile
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.TaskStarted

import play.api.libs.json._
import scala.util.{ Try, Success, Failure }

/**
 * Binds the framework's abstract command types to the classes inside the StartCommand object, so
 * Command[StartCommandTypes] works with them.
 */
trait StartCommandTypes extends CommandTypes {
  type Input = StartCommand.Input
  type Output = StartCommand.Output
  type EventRaised = StartCommand.EventRaised

  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  type Require = StartCommand.Require
  type Pre = StartCommand.Pre
  type Verify = StartCommand.Verify
}

object StartCommand extends Command[StartCommandTypes] {

  case class QMessage(aggregate: TaskAggregate, input: Input)
  trait ActorFragment { this: akka.actor.Actor =>
    /**
     * Try turns any exception from executeAllTheWay into an akka.actor.Status.Failure reply, so a
     * caller using ask gets a failed future instead of waiting for a timeout.
     */
    def act(actorMessage: QMessage): Unit = Try(executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)) match {
      case Success(output) => sender() ! output
      case Failure(e) => sender() ! akka.actor.Status.Failure(e)
    }
  }

  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  val fqName = "ValeyDomain::Task.start"

  case class Input(taskId: ObjectId)
      extends CommandInput {

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * Prints taskId=null for a null id rather than calling toString on it.
     */
    override def toString(): String =
      "StartCommand.Input(" +
        {if (taskId == null) "taskId=null"
        else
          "taskId=" + taskId.toString()
        } +
        ")"

  }

  object Input {
    /**
     * Writes Input as an object with one key, taskId; toJson relies on this being a JsObject when
     * it casts.
     */
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject =
        Json.obj(
          "taskId" -> Json.toJson(me.taskId)
        )
    }
  }

  case class Output() extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject =
        Json.obj(
        )
    }
  }

  case class Require(input: Input,
                     domainRef: DomainRef)
      extends CommandRequire {

    def forceCompute(): Unit = {}

    // BEGIN USER CODE DomainCommand.Require

    lazy val taskIdExists = domainRef.taskDomain.taskIdExists(input.taskId)
    /**
     * The domain is asked only when the task exists; for an unknown id this is true, so a missing
     * task fails only through taskIdExists.
     */
    lazy val notSuspended =
      if (taskIdExists) domainRef.taskDomain.notSuspended(input.taskId)
      else true 

    /**
     * Only allocatable tasks must be in the allocated state; any other task, or a missing one,
     * passes.
     */
    lazy val isInAllocatedState =
      // The && short-circuits, so isAllocatableTask and isInAllocated are never called for an id
      // that does not exist.
      if (taskIdExists && domainRef.taskDomain.isAllocatableTask(input.taskId)) domainRef.taskDomain.isInAllocated(input.taskId)
      else true 

    // END USER CODE

    def _messages = Map(
      "taskIdExists" -> "failed:taskIdExists",
      "notSuspended" -> "failed:notSuspended",
      "isInAllocatedState" -> "failed:isInAllocatedState"
    )

    /**
     * Keys match those in _messages. Each value is a thunk, so a lazy check runs only when the
     * checker calls it, and at most once.
     */
    def _constraints = Map(
      "taskIdExists" -> (() => taskIdExists),
      "notSuspended" -> (() => notSuspended),
      "isInAllocatedState" -> (() => isInAllocatedState)
    )

    /**
     * go hands the checker both the constraints and their failure messages; failFirst hands over
     * the constraints alone.
     */
    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  class Pre(require: Require) extends CommandPre {
    // BEGIN USER CODE DomainCommand.StartCommand.Pre
    // END USER CODE
  }

  /**
   * Tagging sits in a second parameter list with a default value, so EventRaised(started) gets a
   * fresh Tagging.
   */
  class EventRaised(val started: TaskStarted)
      (val tagging: Tagging = new Tagging())
      extends CommandEventRaised {

    val eventList: List[TaskStarted] = List(started)

    /**
     * EventRaised is not a case class, so copy is written by hand; it keeps the current tagging.
     */
    def copy(started: TaskStarted = started) 
      = new EventRaised(started)(tagging)

    def withTagging(tag: Tagging) 
      = new EventRaised(started)(tag)

  }

  object EventRaised { def apply(started: TaskStarted): EventRaised = new EventRaised(started)() }

  /**
   * TaskAggregateCode.start builds the event from the input and Pre; the Output is always empty.
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {

    (
      new TaskAggregateCode(domainRef)
        .start(input, pre),
      new Output()
      )
  }

  /**
   * withPre returns f unchanged, while apply wraps a function that ignores Pre into the same
   * (Input, Pre) shape.
   */
  def withPre(f: (Input, Pre) => EventRaised):
      (Input, Pre) => EventRaised  =
    f
  
  def apply(f: Input => EventRaised): (Input, Pre) => EventRaised  =
    (input: Input, pre: Pre) => f(input)

  /**
   * The lookup is wrapped in Try, so a missing handler is stored as a Failure instead of throwing
   * when the value is first read.
   */
  lazy val streamHandler = scala.util.Try {Smile.grabWithNamedAnnotated[com.iteration3.smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")}
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  /**
   * Looks up a new DomainRef through Smile.grab on each call.
   */
  def createDomainRef = Smile.grab[DomainRef]
  def createRequire(input: Input, domainRef: DomainRef) = 
    new Require(input, domainRef)
  def createPre(require: Require) = new Pre(require)
  def createVerify(
    input: Input,
    domainRef: DomainRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised) =
    new Verify(input,
               domainRef,
               pre,
               output,
               eventRaised)

  // BEGIN USER CODE DomainCommand.StartCommand
  // END USER CODE

  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {

    /**
     * Both maps are empty, so checkConstraints is given nothing to test.
     */
    def go() = {

      def messages: Map[String, String] = Map(
        // BEGIN USER CODE DomainCommand.StartCommand.Verify.messages
        // END USER CODE
      )

      def constraints: Map[String, () => Boolean] = Map(
        // BEGIN USER CODE DomainCommand.StartCommand.Verify.constraints
        // END USER CODE
      )

      ConstraintsCheker.checkConstraints(constraints, messages)
    }

    // BEGIN USER CODE DomainCommand.StartCommand.Verify
    // END USER CODE
  }

  // BEGIN USER CODE DomainCommand.StartCommand.Footer
  // END USER CODE

}
