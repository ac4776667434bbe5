/*
 * Defines a command that asks the task aggregate to complete a task if it can, backed by a task
 * domain reached through a DomainRef. Require checks constraints against that domain: the task
 * exists, it is an MI or flow task, and its children or child flow are done. Pre reuses Require's
 * cached MI and flow flags. prod hands the input and Pre to TaskAggregateCode.completeIfPossible,
 * which builds the EventRaised. ActorFragment lets an actor run the whole command through
 * executeAllTheWay and reply to the sender with the result.
 */
package com.quamevex.valeydomain.aggregate.task

import scala.util.Try
import scala.util.Failure
import scala.util.Success
import akka.actor.Actor
import akka.actor.actorRef2Scala
import com.iteration3.Smile
import com.iteration3.smile.ObjectId
import com.iteration3.smile.ObjectIdWrites
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.domain.command.Command
import com.iteration3.smile.domain.command.CommandEventRaised
import com.iteration3.smile.domain.command.CommandInput
import com.iteration3.smile.domain.command.CommandOutput
import com.iteration3.smile.domain.command.CommandPre
import com.iteration3.smile.domain.command.CommandRequire
import com.iteration3.smile.domain.command.CommandTypes
import com.iteration3.smile.domain.command.CommandVerify
import com.iteration3.smile.domain.command.DomainStreamHandler
import com.iteration3.smile.stream.Tagging
import play.api.libs.json.JsObject
import play.api.libs.json.Json
import play.api.libs.json.Writes
import com.quamevex.valeystream.stream.TaskRequestToCompleteIfPossible
import com.quamevex.valeystream.ValeyStreamWriter
import com.iteration3.smile.stream.StreamWriter
import akka.actor.Status

object CompleteIfPossibleCommand extends Command[CompleteIfPossibleCommandTypes] {

  val fqName = "ValeyDomain::Task.completeIfPossible"
 
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  // Stream handler registered under the ValeyStreamEvent name
  lazy val streamHandler: Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

  lazy val streamWriter:Option[StreamWriter] = Some(ValeyStreamWriter)

  /**
   * The event comes from TaskAggregateCode built on this domainRef. The Output is always empty
   * because the command returns no data.
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
      new TaskAggregateCode(domainRef).completeIfPossible(input, pre) -> Output()
  }

  /**
   * withPre returns f unchanged. apply adapts a function that needs no Pre by ignoring the pre
   * argument.
   */
  def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f

  def apply(f: (Input) => EventRaised): (Input, Pre) => EventRaised = (input, pre) => f(input)

  case class Input(taskId: ObjectId) extends CommandInput {

    def toJson: JsObject = {
      Json.toJson(this).asInstanceOf[JsObject]
    }

    /**
     * Guards against a null taskId so that toString cannot throw.
     */
    override def toString = "CompleteIfPossibleCommand.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString()) + ")"
  }

  object Input {

    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      def writes(me: Input): JsObject =
        Json.obj(
          "taskId" -> Json.toJson(me.taskId))
    }
  }

  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
    import domainRef._
    import input._
    /**
     * Each lazy flag queries taskDomain at most once per Require. forceCompute evaluates both
     * flags so that Pre later reads cached results.
     */
    lazy val isMiTask: Boolean = {
      taskDomain.isMiTask(taskId)
    }
    lazy val isFlowTask: Boolean = {
      taskDomain.isFlowTask(taskId)
    }
    def forceCompute(): Unit = { isMiTask; isFlowTask }

    lazy val taskIdExists: Boolean = {
      taskDomain.taskIdExists(taskId)
    }
    /**
     * Yields true for an unknown task, so a missing id fails only taskIdExists. For example, a
     * nonexistent id reports failed:taskIdExists alone and not failed:miOrFlowTask as well.
     */
    lazy val miOrFlowTask: Boolean = {
      if (taskIdExists) {
        isMiTask || isFlowTask
      } else
        true
    }
    /**
     * The children query runs only for an existing MI task. Every other case passes this check.
     */
    lazy val allChildrenDoneForMiTask: Boolean = {
      if (taskIdExists && isMiTask) {
        taskDomain.allChildrenTasksTerminated(taskId)
      } else
        true
    }
    /**
     * The child-flow query runs only for an existing flow task. Every other case passes this
     * check.
     */
    lazy val childFlowCompletedForFlowTask: Boolean = {
      if (taskIdExists && isFlowTask) {
        taskDomain.isChildFlowCompleted(taskId)
      } else
        true
    };

    /**
     * The keys must match those of _constraints, so that each failing check can be paired with its
     * message.
     */
    def _messages = Map(
      "taskIdExists" -> "failed:taskIdExists",
      "miOrFlowTask" -> "failed:miOrFlowTask",
      "allChildrenDoneForMiTask" -> "failed:allChildrenDoneForMiTask",
      "childFlowCompletedForFlowTask" -> "failed:childFlowCompletedForFlowTask")

    def _constraints: Map[String, () => Boolean] = Map(
      "taskIdExists" -> (() => taskIdExists),
      "miOrFlowTask" -> (() => miOrFlowTask),
      "allChildrenDoneForMiTask" -> (() => allChildrenDoneForMiTask),
      "childFlowCompletedForFlowTask" -> (() => childFlowCompletedForFlowTask))

    /**
     * go passes both maps to checkConstraints. failFirst passes only the constraints to
     * checkConstraintsFailFirst.
     */
    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  /**
   * Pre delegates to the Require it was built from, so its flags share that Require's cached
   * domain answers.
   */
  class Pre(require: Require) extends CommandPre {
    lazy val isMiTask = {
      require.isMiTask
    }
    lazy val isFlowTask = {
      require.isFlowTask
    }
  }

  case class Output() extends CommandOutput {
    def toJson: JsObject = {
      Json.toJson(this).asInstanceOf[JsObject]
    }

    override def toString = "Output()"
  }

  object Output {

    implicit val jsonWrites: Writes[Output] = new Writes[Output] {
      def writes(me: Output): JsObject =
        // Output carries no fields and serializes to an empty JSON object.
        Json.obj()
    }
  }

  /**
   * Tagging sits in a second parameter list. copy keeps the current tagging, while withTagging
   * swaps it in a new instance. eventList always holds exactly the one requested event.
   */
  class EventRaised(val requested: TaskRequestToCompleteIfPossible)(val tagging: Tagging = new Tagging())
      extends CommandEventRaised {
    def copy(requested: TaskRequestToCompleteIfPossible = requested) = new EventRaised(requested)(tagging)
    val eventList = List(requested)
    def withTagging(tag: Tagging) = new EventRaised(requested)(tag)
  }

  object EventRaised {
    /**
     * Builds the event with a fresh default Tagging.
     */
    def apply(requested: TaskRequestToCompleteIfPossible) = new EventRaised(requested)()
  }

  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised)
    extends CommandVerify {
    /**
     * Both maps are empty, so this step adds no post-conditions.
     */
    def go() = {
      def messages = Map[String, String]()

      def constraints = Map[String, () => Boolean]()

      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

  /**
   * The DomainRef comes from Smile.grab rather than being constructed here.
   */
  def createDomainRef = Smile.grab[DomainRef]
  def createRequire(input: Input, domainRef: DomainRef) = Require(input, domainRef)
  def createPre(require: Require) = new Pre(require)
  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) =
    new Verify(input, domainRef, pre, output, eventRaised)

  case class QMessage(aggregate: TaskAggregate, input: Input)

  trait ActorFragment { this: Actor =>

    // Replies to the sender with the command output, or with a failure status
    def act(actorMessage: QMessage) {
      // Any exception from executeAllTheWay or from the cast to Output is caught and sent back as
      // Status.Failure. sender() is read inside act, while the current message is being handled.
      Try(CompleteIfPossibleCommand.executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef).asInstanceOf[Output]) match {
        case Success(output) => sender() ! output
        case Failure(e) => sender() ! Status.Failure(e)
      }
    }
  }

}

/**
 * Binds each type member that Command expects to the concrete classes defined in
 * CompleteIfPossibleCommand.
 */
trait CompleteIfPossibleCommandTypes extends CommandTypes {
  type Input = CompleteIfPossibleCommand.Input
  type Output = CompleteIfPossibleCommand.Output
  type EventRaised = CompleteIfPossibleCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  type Require = CompleteIfPossibleCommand.Require
  type Pre = CompleteIfPossibleCommand.Pre
  type Verify = CompleteIfPossibleCommand.Verify
}
