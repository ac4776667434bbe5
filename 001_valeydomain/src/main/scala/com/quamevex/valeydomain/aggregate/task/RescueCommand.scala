/*
 * Defines the task rescue command: an input of task id and output JSON, an empty output, and an
 * event wrapping TaskRescueRequested built by TaskAggregateCode.rescue in prod. Require holds
 * three lazily computed checks whose keys pair them with failure messages, while Pre and Verify
 * add no checks of their own. ActorFragment runs executeAllTheWay for a queued message and replies
 * to the sender with either the output or a Status.Failure. RescueCommandTypes ties the generic
 * command type members to these nested classes.
 */
package com.quamevex.valeydomain.aggregate.task

import akka.actor._

import com.iteration3.Smile
import play.api.libs.json._
import scala.util.{Try, Success => TrySuccess, Failure => TryFailure}

import com.iteration3.smile._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import com.iteration3.smile.common._

import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._

object RescueCommand extends Command[RescueCommandTypes] {
  val fqName = "ValeyDomain::Task.rescue"
  case class Input(
    taskId: ObjectId,
    outputJson: String
  ) extends CommandInput {
    /**
     * The cast holds because the companion writer always builds a Json.obj with the keys taskId
     * and outputJson.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Each field is null-checked, so printing a partly filled input does not throw.
     */
    override def toString(): String = "RescueCommand.Input(" +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (outputJson == null) "outputJson=null" else "outputJson=" + outputJson.toString) + ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "outputJson" -> Json.toJson(me.outputJson)
      )
    }}

  object Output {
    /**
     * Output has no fields, so every output serializes to an empty JSON object.
     */
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(
      )
    }}

  case class Output(
  ) extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  /**
   * A new TaskAggregateCode is built on each call, and the output paired with the event is always
   * an empty Output.
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
    new TaskAggregateCode(domainRef).rescue(input, pre) -> Output()
  }

  /**
   * Tagging sits in a second parameter list, so copy keeps the current tagging while withTagging
   * swaps only the tagging and keeps the same requested event.
   */
  class EventRaised(
    val requested: TaskRescueRequested
  )(
    val tagging: Tagging = new Tagging()
  ) extends CommandEventRaised {
    /**
     * Holds exactly one event, the rescue request.
     */
    val eventList = List(requested)

    def copy(
      requested: TaskRescueRequested = this.requested
    ) = new EventRaised(
      requested
    )(tagging)
    def withTagging(tag: Tagging) = new EventRaised(
      requested
    )(tag)
  }

  object EventRaised {
    def apply(
      requested: TaskRescueRequested
    ) = new EventRaised(
      requested
    )()
  }

  /**
   * Try captures a failed lookup as a value instead of throwing, and lazy delays the lookup until
   * first use.
   */
  lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  override def createDomainRef = Smile.grab[DomainRef]

  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  /**
   * Returns the function unchanged, so it is used for rules that need Pre.
   */
  def withPre(
    f: (Input, Pre) => EventRaised
  ): (Input, Pre) => EventRaised = f

  /**
   * Wraps a function that ignores Pre. For example, apply(i => ev) yields (i, p) => ev.
   */
  def apply(
    f: Input => EventRaised
  ): (Input, Pre) => EventRaised = (input, pre) => f(input)

  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
    import input._
    import domainRef._
    import taskDomain._
    lazy val taskIdExists = taskDomain.taskIdExists(taskId)
    // a missing task passes here; taskIdExists reports it
    lazy val taskInExceptionOrExitQ = if (taskIdExists) {isInExceptionQ(taskId) || isInExitQ(taskId) } else true
    /**
     * If the task id is absent, taskIdExists is false and the other two checks are true, so only
     * the taskIdExists message applies.
     */
    lazy val canMergeOutput = if (taskIdExists) {taskDomain.canMergeOutput(taskId, outputJson) } else true

    /**
     * Does nothing, so each lazy check is computed only when its constraint thunk is called.
     */
    def forceCompute() {}

    def _messages = Map(
      "taskIdExists" -> s"failed:taskIdExists",
      "taskInExceptionOrExitQ" -> s"failed:taskInExceptionOrExitQ",
      "canMergeOutput" -> s"failed:canMergeOutput"
    )

    /**
     * Keys must match those in _messages so that each failing check maps to its text.
     */
    def _constraints = Map(
      "taskIdExists" -> (() => taskIdExists ),
      "taskInExceptionOrExitQ" -> (() => taskInExceptionOrExitQ ),
      "canMergeOutput" -> (() => canMergeOutput )
    )

    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
    /**
     * Unlike go, this passes only the checks and no messages.
     */
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  def createRequire(input: Input, domainRef: DomainRef) = Require(input, domainRef)

  class Pre(require: Require) extends CommandPre

  def createPre(require: Require) = new Pre(require)

  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {

    /**
     * Both maps are empty, so checkConstraints receives no checks and no messages.
     */
    def go() = {
      def messages: Map[String, String] = Map(
      )

      def constraints: Map[String, () => Boolean] = Map(
      )

      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) = new Verify(input, domainRef, pre, output, eventRaised)

  case class QMessage(aggregate: TaskAggregate, input: Input)

  trait ActorFragment {
    this: Actor =>

    /**
     * Any exception from executeAllTheWay becomes Status.Failure, so a caller using ask gets a
     * failed future instead of a plain reply.
     */
    def act(actorMessage: QMessage) = {
      Try(executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)) match {
        case TrySuccess(output) => sender ! output
        case TryFailure(e) => sender ! akka.actor.Status.Failure(e)
      }
    }

  }
}

trait RescueCommandTypes extends CommandTypes {
  type Input = RescueCommand.Input
  type Output = RescueCommand.Output
  type EventRaised = RescueCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  type Require = RescueCommand.Require
  type Pre = RescueCommand.Pre
  type Verify = RescueCommand.Verify
}
