/*
 * Defines the doDeferredTask command for the task-internal aggregate by filling in the framework's
 * Command contract with nested input, output, precondition, event and verification types. The
 * create factories supply the DomainRef, a Require whose single constraint demands that the task
 * exists and is started, a Pre and a Verify. prod hands the decision to TaskInternalAggregateCode,
 * which returns an EventRaised: either Apply wrapping TaskCompleted or Deferred wrapping
 * TaskDeferred. The Output is always empty, and events go through ValeyStreamWriter.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import play.api.libs.json._

import scala.util.Try

object DoDeferredTaskCommand extends Command[DoDeferredTaskCommandTypes] {
  case class Output() extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString: String = "Output()"
  }
  object Output {

    implicit val jsonWrites = {
      new Writes[Output] {
        // Output has no fields, so it serialises to an empty JSON object.
        def writes(me: Output): JsObject = Json.obj(
        )
      }
    }
  }
  /**
   * The event comes entirely from TaskInternalAggregateCode built on this domainRef. The output
   * does not depend on the input.
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
    val EventRaised = new TaskInternalAggregateCode(domainRef).doDeferredTask(input, pre)
    val output = DoDeferredTaskCommand.Output()
    (EventRaised, output)
  }

  val fqName = "ValeyDomain::TaskInternal.doDeferredTask"

  def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f
  /**
   * Adapts an input-only function to the (Input, Pre) shape by ignoring Pre, while withPre passes
   * a two-argument function through unchanged.
   */
  def apply(f: Input => EventRaised): (Input, Pre) => EventRaised = (input: Input, pre: Pre) => f(input)

  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef

  /**
   * counter defaults to None, so callers may leave it out.
   */
  case class Input(taskId: ObjectId, check: Boolean, counter: Option[Int] = None) extends CommandInput {

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * taskId is checked for null so toString cannot throw on a partly built input.
     */
    override def toString: String = {
      ("DoDeferredTaskCommand.Input(" +
        {if(taskId == null) "taskId=null" else "taskId=" + taskId.toString()} + "," +
        {"check=" + check.toString} + "," +
        {"counter=" + counter.toString} + ")")
    }
  }

  object Input {

    implicit val jsonWrites = {
      new Writes[Input] {
        def writes(me: Input): JsObject = Json.obj(
          "taskId" -> me.taskId,
          "check" -> me.check,
          "counter" -> me.counter
        )
      }
    }
  }

  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
    /**
     * Lazy, so it is computed only when a constraint thunk runs. The && means isInStarted is
     * queried only for a task id that exists.
     */
    lazy val taskIdCheck: Boolean= domainRef.taskDomain.taskIdExists(input.taskId) && domainRef.taskDomain.isInStarted(input.taskId)

      def forceCompute(): Unit = {
      }

      def _messages = Map[String, String](
        "taskIdCheck" -> (s"failed:taskIdCheck")
      )
      def _constraints = Map[String, () => Boolean](
        "taskIdCheck" -> (() => taskIdCheck)
      )
      // go passes both the constraints and the message texts, keyed by the same name
      // "taskIdCheck", while failFirst passes only the constraints.
      def go(): Map[String, String] = ConstraintsCheker.checkConstraints(_constraints, _messages)
      def failFirst(): Option[String] = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
    }
  class Pre(require: Require) extends CommandPre {
    }
  trait EventRaised extends CommandEventRaised {
    /**
     * The cast is wrapped in Try, so a Deferred event yields None here instead of throwing
     * ClassCastException.
     */
    def asApply: Option[EventRaised.Apply] = Try(this.asInstanceOf[EventRaised.Apply]).toOption
    def asDeferred: Option[EventRaised.Deferred] = Try(this.asInstanceOf[EventRaised.Deferred]).toOption
  }
  object EventRaised {
    /**
     * tagging sits in a second parameter list with a fresh Tagging as default. copy keeps the
     * current tagging and withTagging replaces it.
     */
    class Apply(val completed: com.quamevex.valeystream.stream.TaskCompleted)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(
        completed: com.quamevex.valeystream.stream.TaskCompleted = this.completed
      ) = new Apply(completed)(tagging)
      def withTagging(tag: Tagging) = new Apply(completed)(tag)
      /**
       * Always exactly one event, the completion.
       */
      val eventList: List[com.quamevex.valeystream.stream.TaskCompleted] = List(completed)
    }

    def apply(completed: com.quamevex.valeystream.stream.TaskCompleted): Apply = new Apply(completed)()
    class Deferred(val deferred: com.quamevex.valeystream.stream.TaskDeferred)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(
        deferred: com.quamevex.valeystream.stream.TaskDeferred = this.deferred
      ) = new Deferred(deferred)(tagging)
      def withTagging(tag: Tagging) = new Deferred(deferred)(tag)
      val eventList: List[com.quamevex.valeystream.stream.TaskDeferred] = List(deferred)
    }

    def deferred(deferred: com.quamevex.valeystream.stream.TaskDeferred): Deferred = new Deferred(deferred)()
  }
  /**
   * Both maps are empty, so go checks no post-conditions after prod.
   */
  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {
    def go(): Map[String, String] = {
      def messages= Map[String, String](
      )
      def constraints = Map[String, () => Boolean](
      )
      ConstraintsCheker.checkConstraints(constraints, messages)
      }
    }
  /**
   * The handler lookup is lazy and wrapped in Try, so a failed lookup is held as a Failure rather
   * than thrown when the object loads.
   */
  lazy val streamHandler = Try {
    val delayCand = Smile.grabWithNamedAnnotated[com.iteration3.smile.domain.command.DomainStreamHandler](
      "com.quamevex.valeystream.stream.ValeyStreamEvent")
    delayCand
  }
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised): Verify = new Verify(input, domainRef, pre, output, eventRaised)
  def createRequire(input: Input, domainRef: DomainRef): Require = new Require(input, domainRef)
  def createPre(require: Require): Pre = new Pre(require)
  /**
   * The DomainRef is obtained from Smile.grab rather than constructed here.
   */
  def createDomainRef: DomainRef = Smile.grab[DomainRef]
}

/**
 * Binds each abstract type of CommandTypes to the matching nested class of DoDeferredTaskCommand.
 */
trait DoDeferredTaskCommandTypes extends CommandTypes {
  type Input = DoDeferredTaskCommand.Input
  type Output = DoDeferredTaskCommand.Output
  type EventRaised = DoDeferredTaskCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
  type Require = DoDeferredTaskCommand.Require
  type Pre = DoDeferredTaskCommand.Pre
  type Verify = DoDeferredTaskCommand.Verify
}
