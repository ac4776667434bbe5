/*
 * Defines the cancel-if-possible command for a task aggregate: a task id as input, precondition
 * checks, a pre-state, the raised event and an empty output. Input goes to Require, whose lazy
 * checks query the task domain. Pre reuses Require's MI and flow flags, and prod passes input and
 * pre to TaskAggregateCode.cancelIfPossible, which yields either a TaskCancelled or a
 * ChildTaskCancelled event. ActorFragment lets an actor run the whole command for a QMessage.
 * CancelIfPossibleCommandTypes binds the command's abstract types to these classes.
 */
package com.quamevex.valeydomain.aggregate.task
import com.quamevex.valeystream._
import com.iteration3.Smile
import scala.util.{Try, Success, Failure}
import com.iteration3.smile._
import play.api.libs.json.{Json, JsObject}
import akka.actor.{Actor, Status}

/** CancelIfPossibleCommand is a [[com.iteration3.smile.domain.command.Command Command]].
 *
 *    - Given a task.Task identified by a TaskId `taskId`
 *    - cancels a Task if possible
 *
 */
object CancelIfPossibleCommand extends com.iteration3.smile.domain.command.Command[CancelIfPossibleCommandTypes] {
  trait ActorFragment {
    actor: Actor =>
    /**
     * Runs executeAllTheWay with the message's input and its aggregate's domainRef, then replies
     * to the sender. Any exception thrown inside the Try is sent back as Status.Failure rather
     * than escaping the actor.
     */
    def act(actorMessage: QMessage): Unit = {
      Try {
        CancelIfPossibleCommand.executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)
      } match {
        case Success(output) => sender ! output
        case Failure(e) => sender ! Status.Failure(e)
      }
    }
  }

  case class QMessage(aggregate: TaskAggregate, input: Input)

  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  val fqName: String = "ValeyDomain::Task.cancelIfPossible"
  /**
   * The lookup is wrapped in Try and made lazy, so a failed lookup is held as a Failure and only
   * attempted on first use.
   */
  lazy val streamHandler = scala.util.Try(Smile.grabWithNamedAnnotated[com.iteration3.smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[com.iteration3.smile.stream.StreamWriter] = Some(ValeyStreamWriter)

  /**
   * The event comes from the aggregate code, which picks Apply or Child. The output is always
   * empty.
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
    (
      new TaskAggregateCode(domainRef).cancelIfPossible.apply(input, pre),
      Output()
    )
  }

  trait EventRaised extends com.iteration3.smile.domain.command.CommandEventRaised {
    /**
     * The cast inside Try turns a mismatched subtype into None instead of a ClassCastException;
     * asChild works the same way.
     */
    def asApply: Option[EventRaised.Apply] = scala.util.Try[EventRaised.Apply](this.asInstanceOf[EventRaised.Apply]).toOption
    def asChild: Option[EventRaised.Child] = scala.util.Try[EventRaised.Child](this.asInstanceOf[EventRaised.Child]).toOption
  }
  object EventRaised {
    def apply(cancelled: com.quamevex.valeystream.stream.TaskCancelled): Apply = new Apply(cancelled)()
    /**
     * Tagging sits in a second parameter list, so it stays out of the main argument list and gets
     * a fresh default when none is given.
     */
    class Apply(val cancelled: com.quamevex.valeystream.stream.TaskCancelled)(val tagging: com.iteration3.smile.stream.Tagging = new com.iteration3.smile.stream.Tagging()) extends EventRaised {
      val eventList = List(cancelled)
      /**
       * copy keeps the current tagging, while withTagging keeps the event and swaps only the
       * tagging.
       */
      def copy(cancelled: com.quamevex.valeystream.stream.TaskCancelled = this.cancelled): Apply = new Apply(cancelled)(tagging)
      def withTagging(tag: com.iteration3.smile.stream.Tagging): Apply = new Apply(cancelled)(tag)
    }
    def child(cancelled: com.quamevex.valeystream.stream.ChildTaskCancelled): Child = new Child(cancelled)()
    class Child(val cancelled: com.quamevex.valeystream.stream.ChildTaskCancelled)(val tagging: com.iteration3.smile.stream.Tagging = new com.iteration3.smile.stream.Tagging()) extends EventRaised {
      val eventList = List(cancelled)
      def copy(cancelled: com.quamevex.valeystream.stream.ChildTaskCancelled = this.cancelled): Child = new Child(cancelled)(tagging)
      def withTagging(tag: com.iteration3.smile.stream.Tagging): Child = new Child(cancelled)(tag)
    }
  }

  def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f
  /**
   * Lifts a function that needs only the input into the (Input, Pre) form, ignoring Pre. withPre
   * passes its function through unchanged.
   */
  def apply(f: (Input) => EventRaised): (Input, Pre) => EventRaised = {
    (input: Input, _: Pre) => f(input)
  }

  def createDomainRef: DomainRef = Smile.grab[DomainRef]
  def createRequire(input: Input, domainRef: DomainRef): Require = Require(input, domainRef)
  def createPre(require: Require): Pre = new Pre(require)
  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised): Verify = new Verify(input, domainRef, pre, output, eventRaised)

  case class Input(taskId: ObjectId) extends com.iteration3.smile.domain.command.CommandInput {
    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
    /**
     * Writes "taskId=null" for a null id instead of calling toString on it.
     */
    override def toString(): String = "CancelIfPossibleCommand.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }
  object Input {
    import com.iteration3.smile.ObjectIdWrites
    import play.api.libs.json.{Json, Writes, JsObject}
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject =  Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }
  }

  case class Require(val input: Input, val domainRef: DomainRef) extends com.iteration3.smile.domain.command.CommandRequire {
    lazy val taskIdExists = {
      domainRef.taskDomain.taskIdExists(input.taskId)
    }
    lazy val miOrFlowTask = {
      // A missing task passes this and the other dependent checks, so only taskIdExists is
      // reported. Example: an existing MI task with unfinished children fails only
      // allChildrenDoneForMiTask, because childFlowCompletedForFlowTask passes for a non-flow
      // task.
      if (!taskIdExists) true else {
        (isMiTask || isFlowTask)
      }
    }
    lazy val allChildrenDoneForMiTask = {
      if ((!taskIdExists) || (!isMiTask)) true else {
        domainRef.taskDomain.allChildrenTasksTerminated(input.taskId)
      }
    }
    lazy val childFlowCompletedForFlowTask = {
      if (!taskIdExists || (!isFlowTask)) true else {
        domainRef.taskDomain.isChildFlowCompleted(input.taskId)
      }
    }
    lazy val isMiTask = domainRef.taskDomain.isMiTask(input.taskId)
    lazy val isFlowTask = domainRef.taskDomain.isFlowTask(input.taskId)
    /**
     * Evaluates both type flags up front so later reads, such as Pre's, reuse the cached values.
     */
    def forceCompute(): Unit =  {// force lazy computation
      isMiTask
      isFlowTask
    }
    /**
     * The keys must match those in _constraints, since each failing constraint is paired with its
     * message by key.
     */
    def _messages = Map(
      "taskIdExists" -> "failed:taskIdExists",
      "miOrFlowTask" -> "failed:miOrFlowTask",
      "allChildrenDoneForMiTask" -> "failed:allChildrenDoneForMiTask",
      "childFlowCompletedForFlowTask" -> "failed:childFlowCompletedForFlowTask"
    )
    def _constraints = Map(
      "taskIdExists" -> (() => taskIdExists),
      "miOrFlowTask" -> (() => miOrFlowTask),
      "allChildrenDoneForMiTask" -> (() => allChildrenDoneForMiTask),
      "childFlowCompletedForFlowTask" -> (() => childFlowCompletedForFlowTask)
    )
    def go(): Map[String, String] = {
      com.iteration3.smile.common.
        ConstraintsCheker.checkConstraints(_constraints, _messages)
    }
    /**
     * Returns the first failing constraint, if any, rather than the full failure map that go
     * builds.
     */
    def failFirst(): Option[String] = {
      com.iteration3.smile.common.ConstraintsCheker.checkConstraintsFailFirst(_constraints)
    }
  }

  /**
   * Each flag is read lazily from the Require it was built from, so the task domain is not queried
   * a second time.
   */
  class Pre(require: Require) extends com.iteration3.smile.domain.command.CommandPre {
    lazy val isMiTask: Boolean = require.isMiTask
    lazy val isFlowTask: Boolean = require.isFlowTask
  }

  case class Output() extends com.iteration3.smile.domain.command.CommandOutput {
    def toJson: JsObject = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
    override def toString(): String = "Output()"
  }
  object Output {
    import com.iteration3.smile.ObjectIdWrites
    import play.api.libs.json.{Json, Writes, JsObject}
    implicit val jsonWrites = new Writes[Output] {
      // An empty Output serializes to an empty JSON object.
      def writes(me: Output): JsObject =  Json.obj(
      )
    }
  }

  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends com.iteration3.smile.domain.command.CommandVerify {
    import com.iteration3.smile.common.ConstraintsCheker
    def go(): Map[String, String] = {
      def messages = Map[String, String]()
      // There are no postconditions, so go checks empty maps.
      def constraints = Map[String, () => Boolean]()
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }
}

trait CancelIfPossibleCommandTypes extends com.iteration3.smile.domain.command.CommandTypes {
  type Input = CancelIfPossibleCommand.Input
  type Output = CancelIfPossibleCommand.Output
  type EventRaised = CancelIfPossibleCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  type Require = CancelIfPossibleCommand.Require
  type Pre = CancelIfPossibleCommand.Pre
  type Verify = CancelIfPossibleCommand.Verify
}
