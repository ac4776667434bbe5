/*
 * Describes the command that cancels a flow task in the task-internal aggregate. Its input holds a
 * task id, an optional reason and a source id, and its output is empty. It can raise one of four
 * event shapes. prod builds a TaskInternalAggregateCode over the domain ref, delegates to its
 * cancelFlowTask with the input and Pre, and pairs the result with an empty Output. Require and
 * Verify hold no constraints, and the create factories wire the pieces together: createPre needs a
 * Require, and createVerify needs the Pre, Output and EventRaised.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import play.api.libs.json._
import com.iteration3.smile.{ObjectId, ObjectIdWrites}
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._

import com.iteration3.smile.common.ConstraintsCheker

object CancelFlowTaskCommand extends Command[CancelFlowTaskCommandTypes] {
  case class Input(
    taskId: ObjectId, 
    reason: Option[scala.Predef.String] = None, 
    sourceId: ObjectId
  ) extends CommandInput {
    /**
     * Serialises through the implicit jsonWrites in the companion, which always builds a Json.obj,
     * so the cast to JsObject holds.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Prints each field or "null" for it; reason appears in its Option form, for example
     * reason=Some(text) or reason=None.
     */
    override def toString(): String = "CancelFlowTaskCommand.Input(" +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (reason == null) "reason=null" else "reason=" + reason.toString) + "," +
      (if (sourceId == null) "sourceId=null" else "sourceId=" + sourceId.toString) + ")"
  }

  object Input {
    implicit val jsonWrites: Writes[Input] = new Writes[Input]{
      // Writes the three keys in a fixed order: taskId, reason, sourceId.
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "reason" -> Json.toJson(me.reason),
        "sourceId" -> Json.toJson(me.sourceId)
      )
    }
  }

  /**
   * Both the constraint map and the message map are empty and keyed by name; go gathers every
   * result through ConstraintsCheker, while failFirst stops at the first failing check.
   */
  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
    def forceCompute(): Unit = {}

    def _messages: Map[scala.Predef.String, scala.Predef.String] = Map()

    /** Return all boolean functions to check requirement within require closure
      */
    def _constraints: Map[scala.Predef.String, () => Boolean] = Map()


    /** Gather all result of boolean functions.
      */
    def go(): Map[scala.Predef.String, scala.Predef.String] = ConstraintsCheker.checkConstraints(_constraints, _messages)
    def failFirst(): Option[scala.Predef.String] = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  /**
   * Carries no state of its own; an instance is built from a Require and handed to cancelFlowTask
   * by prod.
   */
  class Pre(require: Require) extends CommandPre {
    
  }

  case class Output(
    
  ) extends CommandOutput {
    /**
     * Uses the companion writer below, which emits an empty JSON object.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites: Writes[Output] = new Writes[Output]{
      def writes(me: Output): JsObject = Json.obj(
      )
    }
  }

  /**
   * Each accessor wraps a runtime cast in Try, so it yields Some only when the event has that
   * exact class; for example, a Cancelled gives None from asApply.
   */
  trait EventRaised extends CommandEventRaised {
    def asApply: Option[EventRaised.Apply] = scala.util.Try{asInstanceOf[EventRaised.Apply]}.toOption
    def asCancelled: Option[EventRaised.Cancelled] = scala.util.Try{asInstanceOf[EventRaised.Cancelled]}.toOption
    def asChildCancelled: Option[EventRaised.ChildCancelled] = scala.util.Try{asInstanceOf[EventRaised.ChildCancelled]}.toOption
    def asTerminated: Option[EventRaised.Terminated] = scala.util.Try{asInstanceOf[EventRaised.Terminated]}.toOption
  }

  object EventRaised{

    /**
     * Tagging sits in a second parameter list, defaulting to a fresh Tagging. copy carries the
     * current tagging over, while withTagging keeps both events and swaps only the tag.
     */
    class Apply(val pending: TaskPendingCancelled, val childFlowCancelRequest: FlowCancelRequested)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(pending: TaskPendingCancelled = pending, childFlowCancelRequest: FlowCancelRequested = childFlowCancelRequest) = new Apply(
        pending,
        childFlowCancelRequest
      )(tagging)
      /**
       * Lists the pending cancellation first, then the child flow cancel request.
       */
      val eventList = List(pending, childFlowCancelRequest)
      def withTagging(tag: Tagging) = new Apply(
        pending,
        childFlowCancelRequest
      )(tag)
    }

    class Cancelled(val cancelled: TaskCancelled)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(cancelled: TaskCancelled = cancelled) = new Cancelled(
        cancelled
      )(tagging)
      val eventList = List(cancelled)
      def withTagging(tag: Tagging) = new Cancelled(
        cancelled
      )(tag)
    }

    class ChildCancelled(val cancelled: ChildTaskCancelled)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(cancelled: ChildTaskCancelled = cancelled) = new ChildCancelled(
        cancelled
      )(tagging)
      val eventList = List(cancelled)
      def withTagging(tag: Tagging) = new ChildCancelled(
        cancelled
      )(tag)
    }

    class Terminated(val terminated: TaskAlreadyTerminated)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(terminated: TaskAlreadyTerminated = terminated) = new Terminated(
        terminated
      )(tagging)
      val eventList = List(terminated)
      def withTagging(tag: Tagging) = new Terminated(
        terminated
      )(tag)
    }

    
    /**
     * Each factory starts its event with a new, default Tagging.
     */
    def apply(pending: TaskPendingCancelled,childFlowCancelRequest: FlowCancelRequested) = new Apply(pending, childFlowCancelRequest)()
    def cancelled(cancelled: TaskCancelled) = new Cancelled(cancelled)()
    def childCancelled(cancelled: ChildTaskCancelled) = new ChildCancelled(cancelled)()
    def terminated(terminated: TaskAlreadyTerminated) = new Terminated(terminated)()
  }

  /**
   * The constraint and message maps are rebuilt empty on every call to go, so none of the
   * constructor values take part in the check.
   */
  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {
    def go(): Map[scala.Predef.String, scala.Predef.String] = {
      def messages: Map[scala.Predef.String, scala.Predef.String] = Map()

      /** Return all boolean functions to check verification within verify closure
        */
      def constraints: Map[scala.Predef.String, () => Boolean] = Map()

      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
  val fqName: java.lang.String = "ValeyDomain::TaskInternal.cancelFlowTask"

  import scala.util.Try
  import com.iteration3.Smile.grabWithNamedAnnotated
  /**
   * Lookup runs on first access; a failed lookup is kept as a Failure rather than thrown, and
   * later reads reuse it.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = Try{grabWithNamedAnnotated[DomainStreamHandler](classOf[ValeyStreamEvent].getName)}

  lazy val streamWriter : Option[StreamWriter] = Some(ValeyStreamWriter)

  /**
   * Returns a pair of whatever cancelFlowTask yields and an empty Output.
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef) = {
    (new TaskInternalAggregateCode(domainRef)).cancelFlowTask(input, pre) -> Output()
  }

  /**
   * Returns f unchanged, for handlers that need both Input and Pre.
   */
  def withPre(f: (Input, Pre) => EventRaised) = f
  /**
   * Adapts a handler that uses only the input by ignoring the Pre argument.
   */
  def apply(f: (Input) => EventRaised) : (Input, Pre) => EventRaised = (i, p) => f(i)

  import com.iteration3.Smile.grab

  /**
   * Calls grab on every use, rather than caching a single instance.
   */
  def createDomainRef: DomainRef = grab[DomainRef]

  def createRequire(input: Input, domainRef: DomainRef) = new Require(input, domainRef)
  def createPre(require: Require) = new Pre(require)
  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) = new Verify(input, domainRef, pre, output, eventRaised)

}

/**
 * Binds the abstract command types to the nested classes above, so Command's type parameter
 * resolves to them.
 */
trait CancelFlowTaskCommandTypes extends CommandTypes {
  type Input = com.quamevex.valeydomain.aggregate.taskinternal.CancelFlowTaskCommand.Input
  type Output = com.quamevex.valeydomain.aggregate.taskinternal.CancelFlowTaskCommand.Output
  type EventRaised = com.quamevex.valeydomain.aggregate.taskinternal.CancelFlowTaskCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef

  type Require = com.quamevex.valeydomain.aggregate.taskinternal.CancelFlowTaskCommand.Require
  type Pre = com.quamevex.valeydomain.aggregate.taskinternal.CancelFlowTaskCommand.Pre
  type Verify = com.quamevex.valeydomain.aggregate.taskinternal.CancelFlowTaskCommand.Verify
}
