/*
 * Force-completes a flow. The input carries a flow id and an optional comment. Require checks that
 * the flow exists and sits in the exit queue. prod asks FlowAggregateCode.forceComplete for the
 * event, a Self or Child wrapper, and pairs it with an empty Output. The create* factories and
 * prod build each stage from the same DomainRef, and ActorFragment runs the whole command from an
 * actor.
 */
package com.quamevex.valeydomain.aggregate.flow

import akka.actor._
import com.iteration3.Smile
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import com.quamevex.valeystream.stream.{ChildFlowForceCompleted, FlowForceCompleted}

import play.api.libs.json._
import com.iteration3.smile.ObjectId

import scala.util._

/**
 * Binds each abstract type of CommandTypes to the concrete class in the companion object, so
 * Command[ForceCompleteCommandTypes] works with these classes.
 */
trait ForceCompleteCommandTypes extends CommandTypes {
  type Input = ForceCompleteCommand.Input
  type Output = ForceCompleteCommand.Output
  type EventRaised = ForceCompleteCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
  type Require = ForceCompleteCommand.Require
  type Pre = ForceCompleteCommand.Pre
  type Verify = ForceCompleteCommand.Verify
}

object ForceCompleteCommand extends Command[ForceCompleteCommandTypes] {
  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
  val fqName = "ValeyDomain::Flow.forceComplete"
  /**
   * Message that ActorFragment.act expects; the aggregate is used only for its domainRef.
   */
  case class QMessage(aggregate: FlowAggregate, input: Input)
  /**
   * Wrapping the lookup in Try turns a failed grab into a Failure value instead of an exception on
   * first access.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = Try {
    Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
  }
  lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)
  import com.iteration3.smile.ObjectIdWrites
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "comment" -> Json.toJson(me.comment)
      )
    }
  }
  case class Input(
    flowId: ObjectId,
    comment: Option[String] = None
  ) extends CommandInput {
    /**
     * The cast holds because jsonWrites always builds a JsObject.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * The null checks keep toString from throwing when a field was passed as null.
     */
    override def toString(): String = "ForceCompleteCommand.Input(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (comment == null) "comment=null" else "comment=" + comment.toString) + ")"
  }
  trait ActorFragment {
    this: Actor =>

    /**
     * An exception from executeAllTheWay is sent back as Status.Failure, so an ask on this actor
     * completes with that failure. sender is read here, so act must run while the message is being
     * handled.
     */
    def act(actorMessage: QMessage) = Try(executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)) match {
      case Success(output) => sender ! output
      case Failure(e) => sender ! Status.Failure(e)
    }
  }
  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
    lazy val flowIdExists: Boolean = domainRef.flowDomain.flowIdExists(input.flowId)
    // an unknown flow passes here; flowIdExists reports it
    lazy val flowInExitQ: Boolean = {
      // For an unknown id, flowIdExists is false and this yields true, so only the flowIdExists
      // message is reported.
      if(flowIdExists) domainRef.flowDomain.isInExitQ(input.flowId)
      else true
    }
    /**
     * Empty; the lazy vals are evaluated only when a constraint closure is invoked.
     */
    def forceCompute(): Unit = {
    }
    /**
     * Keys must match those in _constraints so that each failing check finds its message.
     */
    def _messages = Map(
      "flowIdExists" -> s"failed:flowIdExists",
      "flowInExitQ" -> s"failed:flowInExitQ"
    )
    def _constraints = Map(
      "flowIdExists" -> { () => flowIdExists },
      "flowInExitQ" -> { () => flowInExitQ }
    )
    def go(): Map[String, String] = ConstraintsCheker.checkConstraints(_constraints, _messages)
    /**
     * Unlike go, this passes only the constraints, with no messages.
     */
    def failFirst(): Option[String] = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }
  /**
   * Holds nothing beyond the Require it is built from.
   */
  class Pre(require: Require) extends CommandPre
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
      )
    }
  }
  /**
   * Has no fields, so its JSON is always an empty object.
   */
  case class Output(
  ) extends CommandOutput {
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
    override def toString(): String = "Output()"
  }
  trait EventRaised extends CommandEventRaised {
    /**
     * Self and Child are distinct classes, so the cast throws for the other subtype and Try turns
     * that into None.
     */
    def asSelf: Option[EventRaised.Self] = Try { this.asInstanceOf[EventRaised.Self] }.toOption
    def asChild: Option[EventRaised.Child] = Try { this.asInstanceOf[EventRaised.Child] }.toOption
  }
  object EventRaised {
    def self(completed: FlowForceCompleted): Self = new Self(completed)()
    /**
     * tagging sits in a second parameter list, so copy keeps the current tagging and only
     * withTagging replaces it.
     */
    class Self(val completed: FlowForceCompleted)(val tagging: Tagging = new Tagging()) extends EventRaised {
      val eventList = List(completed)
      def copy(completed: FlowForceCompleted = completed): Self = new Self(completed)(tagging)
      def withTagging(tag: Tagging) = new Self(completed)(tag)
    }
    def child(childCompleted: ChildFlowForceCompleted): Child = new Child(childCompleted)()
    class Child(val childCompleted: ChildFlowForceCompleted)(val tagging: Tagging = new Tagging()) extends EventRaised {
      val eventList = List(childCompleted)
      def copy(childCompleted: ChildFlowForceCompleted = childCompleted): Child = new Child(childCompleted)(tagging)
      def withTagging(tag: Tagging) = new Child(childCompleted)(tag)
    }
  }
  def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f
  /**
   * Adapts a function that ignores Pre to the (Input, Pre) shape that withPre takes as is.
   */
  def apply(f: Input => EventRaised): (Input, Pre) => EventRaised = (input, pre) => f(input)
  override def createDomainRef: DomainRef = Smile.grab[com.quamevex.valeydomain.aggregate.flow.DomainRef]
  override def createRequire(input: Input, domainRef: DomainRef): Require = new Require(input, domainRef)
  override def createPre(require: Require): Pre = new Pre(require)
  override def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) =
    // The event comes from forceComplete, and the output is always an empty Output.
    new FlowAggregateCode(domainRef).forceComplete(input, pre) -> Output()
  class Verify(
    input: Input,
    domainRef: DomainRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised
  ) extends CommandVerify {
    /**
     * Both maps are empty, so this check has nothing to test.
     */
    def go(): Map[String, String] = ConstraintsCheker.checkConstraints(constraints, messages)
    private def messages: Map[String, String] = Map(
    )
    private def constraints: Map[String, () => Boolean] = Map(
    )
  }
  override def createVerify(
    input: Input,
    domainRef: DomainRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised
  ): Verify = new Verify(
    input,
    domainRef,
    pre,
    output,
    eventRaised
  )
}
