/*
 * Defines the command that cancels a flow in the flow-internal aggregate: its input, an empty
 * output, four possible raised-event shapes, and the require, pre and verify steps around it. By
 * their parameters the steps chain in this order: domain ref, Require from input and ref, Pre from
 * Require, then prod, then Verify over all of these. prod hands input and pre to
 * FlowInternalAggregateCode.cancelFlow and pairs the resulting event with an empty Output. Events
 * carry a Tagging that copy keeps and withTagging replaces. Require and Verify hold no
 * constraints, so their checks run over empty maps.
 */
package com.quamevex.valeydomain.aggregate.flowinternal
import scala.util.Try
import play.api.libs.json.Json

import com.iteration3.Smile

import com.iteration3.smile._
import com.iteration3.smile.domain.command.CommandEventRaised
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.domain.command.CommandOutput
import com.iteration3.smile.domain.command.CommandInput
import com.iteration3.smile.domain.command.CommandRequire
import com.iteration3.smile.domain.command.CommandPre
import com.iteration3.smile.domain.command.CommandVerify
import com.iteration3.smile.domain.command.Command
import com.iteration3.smile.domain.command.DomainStreamHandler
import com.iteration3.smile.stream.StreamWriter
import com.iteration3.smile.stream.Tagging
import com.quamevex.valeystream.stream._
import com.quamevex.valeystream.ValeyStreamWriter

object CancelFlowCommand extends Command[CancelFlowCommandTypes] {
  type DomainRef = com.quamevex.valeydomain.aggregate.flowinternal.DomainRef

  val fqName = "ValeyDomain::FlowInternal.cancelFlow"

  /**
   * Lazy, so the handler is looked up from Smile only on first access; a failed lookup is kept as
   * a Failure instead of throwing while the object initialises.
   */
  override lazy val streamHandler: Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  override lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  trait EventRaised extends CommandEventRaised {
    /**
     * Each asX helper returns Some of this event when its runtime class matches and None
     * otherwise, because Try catches the failing cast.
     */
    def asApply = Try { this.asInstanceOf[EventRaised.Apply] } toOption
    def asCancelled = Try { this.asInstanceOf[EventRaised.Cancelled] } toOption
    def asChildCancelled = Try { this.asInstanceOf[EventRaised.ChildCancelled] } toOption
    def asTerminated = Try { this.asInstanceOf[EventRaised.Terminated] } toOption

  }

  object EventRaised {

    /**
     * Each factory here passes an empty second argument list, so the event gets a new default
     * Tagging.
     */
    def apply(
        pending: FlowPendingCancelled
      , taskCancelRequestedList: List[TaskCancelRequested] = Nil
    ) = {
      new CancelFlowCommand.EventRaised.Apply(
          pending = pending
        , taskCancelRequestedList = taskCancelRequestedList
      )()
    }

    class Apply(
        val pending: FlowPendingCancelled
      , val taskCancelRequestedList: List[TaskCancelRequested] = Nil
    )(val tagging: Tagging = new Tagging()) extends CancelFlowCommand.EventRaised {
      // copies keep the current tagging
      def copy(
          pending: FlowPendingCancelled = this.pending
        , taskCancelRequestedList: List[TaskCancelRequested] = this.taskCancelRequestedList
      ) = new Apply(pending, taskCancelRequestedList)(tagging)
      val eventList = List(pending, taskCancelRequestedList)
      /**
       * Builds a new event with the same payload and the given tagging, leaving the receiver
       * unchanged.
       */
      def withTagging(tag: Tagging) = new Apply(pending, taskCancelRequestedList)(tag)
    }

    def cancelled(
        cancelled: FlowCancelled
    ) = {
      new CancelFlowCommand.EventRaised.Cancelled(
          cancelled = cancelled
      )()
    }

    class Cancelled(
        val cancelled: FlowCancelled
    )(val tagging: Tagging = new Tagging()) extends CancelFlowCommand.EventRaised {
      def copy(
          cancelled: FlowCancelled = this.cancelled
      ) = new Cancelled(cancelled)(tagging)
      val eventList = List(cancelled)
      def withTagging(tag: Tagging) = new Cancelled(cancelled)(tag)
    }

    def childCancelled(
        childCancelled: ChildFlowCancelled
    ) = {
      new CancelFlowCommand.EventRaised.ChildCancelled(
          childCancelled = childCancelled
      )()
    }

    class ChildCancelled(
        val childCancelled: ChildFlowCancelled
    )(val tagging: Tagging = new Tagging()) extends CancelFlowCommand.EventRaised {
      def copy(
          childCancelled: ChildFlowCancelled = this.childCancelled
      ) = new ChildCancelled(childCancelled)(tagging)
      val eventList = List(childCancelled)
      def withTagging(tag: Tagging) = new ChildCancelled(childCancelled)(tag)
    }

    def terminated(
        terminated: FlowAlreadyTerminated
    ) = {
      new CancelFlowCommand.EventRaised.Terminated(
          terminated = terminated
      )()
    }

    class Terminated(
        val terminated: FlowAlreadyTerminated
    )(val tagging: Tagging = new Tagging()) extends CancelFlowCommand.EventRaised {
      def copy(
          terminated: FlowAlreadyTerminated = this.terminated
      ) = new Terminated(terminated)(tagging)
      val eventList = List(terminated)
      def withTagging(tag: Tagging) = new Terminated(terminated)(tag)
    }

  }

  case class Output(
     ) extends CommandOutput {
    /**
     * Serialised through the implicit Writes in the companion, which yields an empty JSON object.
     */
    def toJson = Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]
    override def toString(): String = "Output()"
  }

  object Output {

    implicit val jsonWrites = new play.api.libs.json.Writes[Output] {
      def writes(me: Output) = {
        Json.obj(
        )
      }
    }

  }

  /**
   * reason defaults to None so callers may omit it, but flowId and sourceId must always be
   * supplied.
   */
  case class Input(
        flowId: ObjectId
      , reason: Option[String] = None
      , sourceId: ObjectId
    ) extends CommandInput {
    def toJson = Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]
    /**
     * Each field is checked for null before toString is called, so a partly built Input still
     * prints, e.g. as flowId=null.
     */
    override def toString(): String = "CancelFlowCommand.Input(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (reason == null) "reason=null" else "reason=" + reason.toString) + "," +
      (if (sourceId == null) "sourceId=null" else "sourceId=" + sourceId.toString) + ")"
  }

  object Input {

    implicit val jsonWrites = new play.api.libs.json.Writes[Input] {
      def writes(me: Input) = {
        Json.obj(
            "flowId" -> Json.toJson(me.flowId)
          , "reason" -> Json.toJson(me.reason)
          , "sourceId" -> Json.toJson(me.sourceId)
        )
      }
    }

  }

  def prod(input: CancelFlowCommand.Input, pre: CancelFlowCommand.Pre, domainRef: DomainRef): (CancelFlowCommand.EventRaised, CancelFlowCommand.Output) = {
    // The aggregate code decides which event shape is raised; the output is always empty.
    new FlowInternalAggregateCode(domainRef).cancelFlow(input, pre) -> Output()
  }

  /**
   * Returns f unchanged, giving handlers that need Pre the same two-argument shape that apply
   * produces.
   */
  def withPre(f: (CancelFlowCommand.Input, CancelFlowCommand.Pre) => CancelFlowCommand.EventRaised):
    (CancelFlowCommand.Input, CancelFlowCommand.Pre) => CancelFlowCommand.EventRaised = f

  /**
   * Adapts a handler that ignores Pre into the two-argument form by dropping pre.
   */
  def apply(f: (CancelFlowCommand.Input) => CancelFlowCommand.EventRaised):
    (CancelFlowCommand.Input, CancelFlowCommand.Pre) => CancelFlowCommand.EventRaised =
    { case (input, pre) => f(input) }

  /**
   * Looks up a DomainRef from Smile on each call instead of caching one.
   */
  def createDomainRef = Smile.grab[DomainRef]
  def createRequire(input: CancelFlowCommand.Input, domainRef: DomainRef): CancelFlowCommand.Require =
    Require(input, domainRef)

  def createPre(require: CancelFlowCommand.Require): CancelFlowCommand.Pre =
    new Pre(require)

  def createVerify(input: CancelFlowCommand.Input, domainRef: DomainRef, pre: CancelFlowCommand.Pre, output: CancelFlowCommand.Output, eventRaised: CancelFlowCommand.EventRaised): CancelFlowCommand.Verify =
    new Verify(input, domainRef, pre, output, eventRaised)

  case class Require(input: CancelFlowCommand.Input, domainRef: DomainRef) extends CommandRequire {

    /**
     * Nothing to precompute, as no constraint is defined.
     */
    def forceCompute(): Unit = {
    }
    def _messages = Map[String, String]()
    def _constraints = Map[String, () => Boolean]()
    /**
     * With empty constraint and message maps, both go and failFirst check nothing.
     */
    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  /**
   * Keeps the Require it was built from but exposes no members of its own.
   */
  class Pre(
      require: CancelFlowCommand.Require
  ) extends CommandPre

  class Verify(input: CancelFlowCommand.Input, domainRef: DomainRef, pre: CancelFlowCommand.Pre, output: CancelFlowCommand.Output, eventRaised: CancelFlowCommand.EventRaised) extends CommandVerify {
    /**
     * messages and constraints are defs, so both maps are rebuilt on each go call; both are empty,
     * so verification checks nothing.
     */
    def go() = {
      def messages = Map[String, String](
      )

      def constraints = Map[String, () => Boolean](
      )

      ConstraintsCheker.checkConstraints(constraints, messages)
    }

  }

}
