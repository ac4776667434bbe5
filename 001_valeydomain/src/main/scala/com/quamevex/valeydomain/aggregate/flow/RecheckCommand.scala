/*
 * Defines the recheck command for a flow aggregate: an input naming a flow id, an empty output,
 * four event variants, a precondition check, an empty post-check and the production step. An actor
 * that mixes in ActorFragment runs the command through executeAllTheWay with the aggregate's
 * domain reference and replies to the sender with either the output or a failure. Require
 * evaluates its constraints lazily against the flow domain. prod passes the real work to
 * FlowAggregateCode.recheck and pairs the event it returns with a new Output, and the create
 * methods build each stage.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.iteration3.Smile
import com.iteration3.smile.ObjectIdWrites
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._
import com.iteration3.smile.ObjectId
import play.api.libs.json._

import scala.util.{Failure, Success, Try}

object RecheckCommand extends Command[RecheckCommandTypes] {
  case class QMessage(aggregate: FlowAggregate, input: Input)
  trait ActorFragment { this: akka.actor.Actor =>
    /**
     * Try catches any exception from execution and replies with akka.actor.Status.Failure, so a
     * caller using ask sees a failed future instead of waiting.
     */
    def act(actorMessage: QMessage) {
      Try { RecheckCommand.executeAllTheWay(actorMessage.input)(actorMessage.aggregate.domainRef) } match {
        case Success(output) => sender() ! output
        case Failure(e) => sender() ! akka.actor.Status.Failure(e)
      }
    }
  }

  case class Input(flowId: ObjectId) extends CommandInput {
    def toJson = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
    /**
     * A null flowId is printed as flowId=null so that toString is never called on null.
     */
    override def toString(): String =
      "RecheckCommand.Input(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + ")"
  }
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "flowId" -> Json.toJson(me.flowId)
      )
    }
  }

  case class Output() extends CommandOutput {
    def toJson = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
    override def toString(): String = "Output()"
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(
      )
    }
  }

  trait EventRaised extends CommandEventRaised {
    /**
     * Each helper casts inside Try, so asking for the wrong variant gives None instead of a
     * ClassCastException.
     */
    def asExitEx: Option[EventRaised.ExitEx] = Try { this.asInstanceOf[EventRaised.ExitEx] }.toOption
    def asExitCheck: Option[EventRaised.ExitCheck] = Try { this.asInstanceOf[EventRaised.ExitCheck] }.toOption
    def asCompleted: Option[EventRaised.Completed] = Try { this.asInstanceOf[EventRaised.Completed] }.toOption
    def asChildCompleted: Option[EventRaised.ChildCompleted] = Try { this.asInstanceOf[EventRaised.ChildCompleted] }.toOption
  }

  object EventRaised {
    /**
     * Each variant wraps exactly one domain event in eventList and carries a Tagging; copy keeps
     * the current tagging, while withTagging swaps it.
     */
    class ExitEx(val exitCheckException: FlowExitCheckException)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(exitCheckException: FlowExitCheckException = this.exitCheckException) = new ExitEx(exitCheckException)(tagging)
      def withTagging(tag: Tagging) = new ExitEx(exitCheckException)(tag)
      val eventList = List(exitCheckException)
    }
    class ExitCheck(val flowExitCheck: FlowExitCheckFailed)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(flowExitCheck: FlowExitCheckFailed = this.flowExitCheck) = new ExitCheck(flowExitCheck)(tagging)
      def withTagging(tag: Tagging) = new ExitCheck(flowExitCheck)(tag)
      val eventList = List(flowExitCheck)
    }
    class Completed(val flowCompleted: FlowCompleted)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(flowCompleted: FlowCompleted = this.flowCompleted) = new Completed(flowCompleted)(tagging)
      def withTagging(tag: Tagging) = new Completed(flowCompleted)(tag)
      val eventList = List(flowCompleted)
    }
    class ChildCompleted(val childFlowCompleted: ChildFlowCompleted)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(childFlowCompleted: ChildFlowCompleted = this.childFlowCompleted) = new ChildCompleted(childFlowCompleted)(tagging)
      def withTagging(tag: Tagging) = new ChildCompleted(childFlowCompleted)(tag)
      val eventList = List(childFlowCompleted)
    }

    /**
     * These factories build each variant with a new default Tagging.
     */
    def exitEx(exitCheckException: FlowExitCheckException) = new ExitEx(exitCheckException)()
    def exitCheck(flowExitCheck: FlowExitCheckFailed) = new ExitCheck(flowExitCheck)()
    def completed(flowCompleted: FlowCompleted) = new Completed(flowCompleted)()
    def childCompleted(childFlowCompleted: ChildFlowCompleted) = new ChildCompleted(childFlowCompleted)()
  }

  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef

  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
    lazy val flowIdExists = domainRef.flowDomain.flowIdExists(input.flowId)
    /**
     * A missing flow counts as passing here, so isInExitQ is never queried for it. For an unknown
     * id, flowIdExists is false and flowInExitQ is true, so only the first constraint fails.
     */
    lazy val flowInExitQ = if (!flowIdExists) true else domainRef.flowDomain.isInExitQ(input.flowId)

    def forceCompute(): Unit = {
    }
    def _messages = Map(
      "flowIdExists" -> "failed:flowIdExists",
      "flowInExitQ" -> "failed:flowInExitQ"
    )
    /**
     * The keys match those in _messages, and the thunks read the lazy vals only when the checker
     * calls them.
     */
    def _constraints = Map[String, () => Boolean](
      "flowIdExists" -> (() => flowIdExists),
      "flowInExitQ" -> (() => flowInExitQ)
    )
    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
    /**
     * failFirst gets only the constraint thunks and no message map.
     */
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  class Pre(require: Require) extends CommandPre

  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {
    def go() = {
      // Recheck has no post-conditions, so both maps are empty.
      def messages = Map[String, String](
      )
      def constraints = Map[String, () => Boolean](
      )
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

  val fqName = "ValeyDomain::Flow." + "recheck"

  /**
   * The handler is looked up by its named annotation inside Try, so a missing binding becomes a
   * Failure instead of an exception when this lazy val first loads.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = Try { Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  /**
   * Output is always empty, so the event from FlowAggregateCode.recheck carries the result.
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = (new FlowAggregateCode(domainRef).recheck(input, pre), new Output())

  /**
   * withPre returns f unchanged. apply adapts a one-argument function by ignoring Pre, so both
   * give the same (Input, Pre) shape.
   */
  def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f

  def apply(f: Input => EventRaised): (Input, Pre) => EventRaised = {
    (input: Input, pre: Pre) => f(input)
  }

  def createDomainRef: DomainRef = Smile.grab[DomainRef]
  def createRequire(input: Input, domainRef: DomainRef): Require = new Require(input, domainRef)
  def createPre(require: Require): Pre = new Pre(require)
  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised): Verify = new Verify(input, domainRef, pre, output, eventRaised)
}
