/*
 * Defines the task "assign" command: its input, event, output, precondition and verification
 * types, plus the hooks that build them. Require checks the task's existence, suspension, manual
 * flag and state against the DomainRef through four lazy checks. prod builds the raised event
 * through TaskAggregateCode.assign and pairs it with an empty Output. Verify carries no
 * constraints. ActorFragment runs the whole command for a queued message and answers the sender
 * with the output or the failure.
 */
package com.quamevex.valeydomain.aggregate.task

import akka.actor.Actor
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._
import play.api.libs.json._

import scala.util.{ Failure, Success, Try }

/**
 * Binds each abstract type of CommandTypes to the matching nested type of AssignCommand, so
 * Command[AssignCommandTypes] is typed against them.
 */
trait AssignCommandTypes extends CommandTypes {
  override type Input = AssignCommand.Input
  override type Output = AssignCommand.Output
  override type EventRaised = AssignCommand.EventRaised
  override type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  override type Require = AssignCommand.Require
  override type Pre = AssignCommand.Pre
  override type Verify = AssignCommand.Verify
}

object AssignCommand extends Command[AssignCommandTypes] {
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  /**
   * Lazy and wrapped in Try, so a failed named lookup is stored as a Failure on first access
   * instead of throwing when the object initialises.
   */
  override lazy val streamHandler = Try { Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }
  override lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
  override val fqName: String = "ValeyDomain::Task.assign"

  /**
   * Event construction is delegated to TaskAggregateCode for this domainRef; the Output is always
   * empty.
   */
  override def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = new TaskAggregateCode(domainRef).assign(input, pre) -> Output()
  /**
   * Identity helper: it only gives a (Input, Pre) lambda the expected function type.
   */
  def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f
  /**
   * Adapts a one-argument function to the (Input, Pre) shape by ignoring Pre.
   */
  def apply(f: (Input) => EventRaised): (Input, Pre) => EventRaised = (input, pre) => f(input)

  override def createDomainRef: DomainRef = Smile.grab[DomainRef]
  override def createRequire(input: Input, domainRef: DomainRef): Require = Require(input, domainRef)
  override def createPre(require: Require): Pre = new Pre(require)
  override def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised): Verify = new Verify(input, domainRef, pre, output, eventRaised)

  case class QMessage(aggregate: TaskAggregate, input: Input)

  trait ActorFragment {
    this: Actor =>
    // Runs the command and replies to the sender with the output or the failure
    def act(actorMessage: AssignCommand.QMessage): Unit = {
      // Any exception from execution is caught and sent back as Status.Failure, which Akka's ask
      // pattern turns into a failed future.
      Try { AssignCommand.executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef) } match {
        case Success(output) => sender ! output
        case Failure(e) => sender ! akka.actor.Status.Failure(e)
      }
    }
  }

  /**
   * whoDidItUserName defaults to None when not supplied.
   */
  case class Input(taskId: ObjectId, toUserName: String, whoDidItUserName: Option[String] = None) extends CommandInput {
    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    /**
     * Each field is null-checked before its toString, so a partly null Input still prints.
     */
    override def toString(): String = "AssignCommand.Input(" +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (toUserName == null) "toUserName=null" else "toUserName=" + toUserName.toString) + "," +
      (if (whoDidItUserName == null) "whoDidItUserName=null" else "whoDidItUserName=" + whoDidItUserName.toString) + ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "toUserName" -> Json.toJson(me.toUserName),
        "whoDidItUserName" -> Json.toJson(me.whoDidItUserName))
    }
  }

  /**
   * Tagging sits in a second parameter list: copy carries the existing tagging over, and
   * withTagging replaces only the tagging.
   */
  class EventRaised(val allocated: TaskAllocated)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
    def copy(allocated: TaskAllocated = allocated): EventRaised = new EventRaised(allocated)(tagging)
    /**
     * The command raises exactly one event, TaskAllocated.
     */
    val eventList: List[TaskAllocated] = List(allocated)

    def withTagging(tag: Tagging): EventRaised = new EventRaised(allocated)(tag)
  }

  object EventRaised {
    def apply(allocated: TaskAllocated): EventRaised = new EventRaised(allocated)()
  }

  case class Output() extends CommandOutput {
    def toJson: JsObject = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj()
    }
  }

  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
    import input._

    /**
     * A no-op, so the lazy checks are evaluated only when the constraint thunks run.
     */
    def forceCompute() {}

    lazy val taskIdExists = domainRef.taskDomain.taskIdExists(taskId)
    /**
     * When the task id is missing, this and the following checks default to true. A missing id
     * therefore fails only "taskIdExists" and is not reported three more times.
     */
    lazy val notSuspended = if (taskIdExists) domainRef.taskDomain.notSuspended(taskId) else true
    lazy val manualTask = if (taskIdExists) domainRef.taskDomain.isManualTask(taskId) else true
    // A manual task can only be assigned from RU, to-be-allocated-by-super or to-be-pulled
    lazy val state = if (taskIdExists && manualTask) domainRef.taskDomain.isInRU(taskId) || domainRef.taskDomain.isInToBeAllocatedBySuper(taskId) || domainRef.taskDomain.isInToBePulled(taskId) else true

    /**
     * Keyed by the same names as _constraints, pairing each check with its failure message.
     */
    def _messages = Map(
      "taskIdExists" -> s"failed:taskIdExists",
      "notSuspended" -> s"failed:notSuspended",
      "manualTask" -> s"failed:manualTask",
      "state" -> s"failed:state")
    def _constraints = Map(
      "taskIdExists" -> (() => taskIdExists),
      "notSuspended" -> (() => notSuspended),
      "manualTask" -> (() => manualTask),
      "state" -> (() => state))
    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  /**
   * Holds no precomputed data, and the require argument is unused.
   */
  class Pre(require: Require) extends CommandPre {
  }

  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {
    /**
     * Empty constraint and message maps, so verification has nothing to reject.
     */
    def go() = {
      def messages = Map[String, String]()
      def constraints = Map[String, () => Boolean]()
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

}
