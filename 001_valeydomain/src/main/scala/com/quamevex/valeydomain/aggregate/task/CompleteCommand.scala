/*
 * Defines the task-completion command for the command framework. Input names one task, and Require
 * lazily checks that the task exists, is not suspended, and is started or partially completed.
 * prod hands the input and Pre to TaskAggregateCode.complete and pairs the chosen event with an
 * always-empty Output. The factories follow data order: Pre is built from a Require, and Verify
 * needs the Output and EventRaised that prod returns. ActorFragment lets an actor run the whole
 * command and reply.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.domain.command.CommandTypes
import play.api.libs.json.{Json, JsObject, Writes}
import com.iteration3.smile._
import com.iteration3.smile.stream._
import com.iteration3.smile.common._
import com.iteration3.smile.domain
import com.iteration3.smile.domain.command._
import com.quamevex.valeystream.stream._

/**
 * Completes a task that is started or partially completed, on the output it has stored (a manual task, or an
 * auto, MI or flow task once the engine has saved its output): the exit checks decide between TaskCompleted
 * (ChildTaskCompleted for a sub-task), TaskExitCheckFailed and TaskExitCheckException.
 */
object CompleteCommand extends domain.command.Command[CompleteCommandTypes] {
  val fqName: String = "ValeyDomain::Task.complete"
  /**
   * The handler lookup runs on first access only, and a lookup that throws is kept as a Failure
   * instead of propagating.
   */
  lazy val streamHandler: scala.util.Try[DomainStreamHandler] =
    scala.util.Try(com.iteration3.Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

  /**
   * A new TaskAggregateCode is built from domainRef on every call, and callers learn the outcome
   * only from the event because Output carries nothing.
   */
  override def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) =
    new TaskAggregateCode(domainRef).complete(input, pre) -> new Output()

  trait EventRaised extends CommandEventRaised
  object EventRaised {
    /**
     * Tagging sits in a second parameter list with a default, so withTagging can rebuild the
     * wrapper around the same single event with a new tag.
     */
    class ExitEx(val exitCheckException: TaskExitCheckException)(val tagging: Tagging = new Tagging()) extends EventRaised {
      val eventList = List(exitCheckException)
      def withTagging(tag: Tagging): ExitEx = new ExitEx(exitCheckException)(tag)
    }
    def exitEx(exitCheckException: TaskExitCheckException): ExitEx = new ExitEx(exitCheckException)()

    class ExitFailed(val failed: TaskExitCheckFailed)(val tagging: Tagging = new Tagging()) extends EventRaised {
      val eventList = List(failed)
      def withTagging(tag: Tagging): ExitFailed = new ExitFailed(failed)(tag)
    }
    def exitFailed(failed: TaskExitCheckFailed): ExitFailed = new ExitFailed(failed)()

    class Completed(val completed: TaskCompleted)(val tagging: Tagging = new Tagging()) extends EventRaised {
      val eventList = List(completed)
      def withTagging(tag: Tagging): Completed = new Completed(completed)(tag)
    }
    def completed(completed: TaskCompleted): Completed = new Completed(completed)()

    class ChildCompleted(val childCompleted: ChildTaskCompleted)(val tagging: Tagging = new Tagging()) extends EventRaised {
      val eventList = List(childCompleted)
      def withTagging(tag: Tagging): ChildCompleted = new ChildCompleted(childCompleted)(tag)
    }
    def childCompleted(childCompleted: ChildTaskCompleted): ChildCompleted = new ChildCompleted(childCompleted)()
  }

  /**
   * toJson goes through the companion Writes, which builds a JsObject holding the single key
   * taskId, so the cast holds.
   */
  case class Input(taskId: ObjectId) extends CommandInput {
    def toJson = Json.toJson[Input](this).asInstanceOf[JsObject]
  }
  object Input {
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj("taskId" -> Json.toJson(me.taskId))
    }
  }

  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  case class QMessage(aggregate: TaskAggregate, input: Input)

  trait ActorFragment { this: akka.actor.Actor =>
    import scala.util._
    import akka.actor._
    /**
     * Try catches any exception from executeAllTheWay and sends it back as Status.Failure, so the
     * sender gets a reply on success and on failure.
     */
    def act(actorMessage: QMessage): Unit = {
      Try(executeAllTheWay(actorMessage.input)(actorMessage.aggregate.domainRef)) match {
        case Success(output) => sender ! output
        case Failure(e) => sender ! Status.Failure(e)
      }
    }
  }

  /** Each check after taskIdExists passes for a missing task, so only taskIdExists reports it. */
  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
    import domainRef._
    import input._
    lazy val taskIdExists = taskDomain.taskIdExists(taskId)
    lazy val notSuspended = if (taskIdExists) taskDomain.notSuspended(taskId) else true
    /**
     * Passes for either Started or PartiallyCompleted, and any other state of an existing task
     * fails with failed:taskInSaveState.
     */
    lazy val taskInSaveState = if (taskIdExists) taskDomain.isInStarted(taskId) || taskDomain.isInPartiallyCompleted(taskId) else true

    /**
     * Nothing is precomputed here; each lazy val is evaluated the first time its closure in
     * _constraints runs and is reused after that.
     */
    def forceCompute(): Unit = {}

    /**
     * Uses the same three keys as _constraints, so each constraint name pairs with one failure
     * text and a new constraint needs an entry in both maps.
     */
    def _messages = Map(
      "taskIdExists" -> "failed:taskIdExists",
      "notSuspended" -> "failed:notSuspended",
      "taskInSaveState" -> "failed:taskInSaveState"
    )

    def _constraints: Map[String, () => Boolean] = Map(
      "taskIdExists" -> { () => taskIdExists },
      "notSuspended" -> { () => notSuspended },
      "taskInSaveState" -> { () => taskInSaveState }
    )

    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  /**
   * Pre stores no value from require and only passes through prod to complete.
   */
  class Pre(require: Require) extends CommandPre

  case class Output() extends CommandOutput {
    def toJson = Json.toJson[Output](this).asInstanceOf[JsObject]
  }
  object Output {
    implicit val jsonWrites: Writes[Output] = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj()
    }
  }

  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {
    /**
     * The empty map means this command reports no post-conditions.
     */
    def go() = Map[String, String]()
  }

  /**
   * withPre returns f unchanged, while apply wraps a one-argument handler into the same (Input,
   * Pre) shape by ignoring Pre.
   */
  def withPre(f: (Input, Pre) => EventRaised) = f

  def apply(f: (Input) => EventRaised) = (input: Input, pre: Pre) => f(input)

  def createDomainRef: DomainRef = com.iteration3.Smile.grab[DomainRef]
  def createRequire(input: Input, domainRef: DomainRef) = new Require(input, domainRef)
  def createPre(require: Require) = new Pre(require)
  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) = new Verify(input, domainRef, pre, output, eventRaised)
}

/**
 * Binds the abstract types of CommandTypes to this command's members, and CompleteCommandChecker
 * uses it as its type argument.
 */
trait CompleteCommandTypes extends CommandTypes {
  type Input = CompleteCommand.Input
  type Output = CompleteCommand.Output
  type EventRaised = CompleteCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  type Require = CompleteCommand.Require
  type Pre = CompleteCommand.Pre
  type Verify = CompleteCommand.Verify
}
