/*
 * Defines the createChildFlow command of the task-internal aggregate. Its Input carries a task id,
 * its Output is empty, and the raised event is either a TaskMapException or a FlowCreateRequested,
 * each with its own tagging. prod hands the input and Pre to TaskInternalAggregateCode for the
 * given DomainRef and pairs the result with an empty Output. The factory methods at the end build
 * the DomainRef, Require, Pre and Verify objects that surround prod. Require and Verify declare no
 * constraints. The stream writer is fixed to ValeyStreamWriter, and the stream handler is looked
 * up lazily by named annotation.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import scala.util.Try

import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._
import play.api.libs.json._

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.stream.{StreamWriter, Tagging}

object CreateChildFlowCommand extends Command[CreateChildFlowCommandTypes] {

  val fqName = "ValeyDomain::TaskInternal.createChildFlow"

  case class Input(val taskId: ObjectId) extends CommandInput {

    /**
     * Serialises through the implicit Writes in the companion; the cast holds because that Writes
     * builds a JsObject.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * A null taskId prints as "taskId=null" instead of throwing from taskId.toString().
     */
    override def toString() =
      "CreateChildFlowCommand.Input(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString()) +
      ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }
  }

  case class Output(

  ) extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString() =
      "Output(" +
      ")"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(
      )
    }
  }

  trait EventRaised extends CommandEventRaised {
    /**
     * The cast is wrapped in Try so a mismatched subtype yields None instead of a
     * ClassCastException; for the two subclasses shown, exactly one of asMapEx and asApply is
     * Some.
     */
    def asMapEx: Option[EventRaised.MapEx] = Try(this.asInstanceOf[EventRaised.MapEx]).toOption
    def asApply: Option[EventRaised.Apply] = Try(this.asInstanceOf[EventRaised.Apply]).toOption
  }

  object EventRaised {
    class MapEx	(val mapEx: TaskMapException)(val tagging: Tagging = new Tagging()) extends EventRaised {
      val eventList: List[TaskMapException] = List(mapEx)

      /**
       * copy replaces only the exception and keeps the current tagging, while withTagging keeps
       * the exception and replaces the tagging.
       */
      def copy(mapEx: TaskMapException = mapEx) = new MapEx	(mapEx)(tagging)

      def withTagging(tag: Tagging) = new MapEx	(mapEx)(
      tag
      )
    }

    class Apply	(val flowCreateRequested: FlowCreateRequested)(val tagging: Tagging = new Tagging()) extends EventRaised {
      val eventList: List[FlowCreateRequested] = List(flowCreateRequested)

      def copy(flowCreateRequested: FlowCreateRequested = flowCreateRequested) = new Apply	(flowCreateRequested)(tagging)

      def withTagging(tag: Tagging) = new Apply	(flowCreateRequested)(
      tag
      )
    }

    /**
     * Both factories start the event with a default new Tagging.
     */
    def mapEx(mapEx: TaskMapException) = new MapEx	(mapEx)()
    def apply(flowCreateRequested: FlowCreateRequested) = new Apply	(flowCreateRequested)()
  }

  /**
   * The event comes from the aggregate code built on domainRef; the paired Output has no fields.
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef) = new TaskInternalAggregateCode(domainRef).createChildFlow(input, pre) -> Output(
    )

  case class Require(
    input: Input,
    domainRef: DomainRef
  )
  extends CommandRequire {
      def forceCompute() = {}
      def _messages = Map[String, String](
      )

      def _constraints = Map[String, () => Boolean](
      )

      /**
       * Both maps are empty, so go and failFirst have no constraints to check.
       */
      def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  class Pre(require: Require) extends CommandPre

  /**
   * Lazy and wrapped in Try, so a failed lookup is kept as a Failure on first access rather than
   * thrown when the object initialises.
   */
  lazy val streamHandler: Try[DomainStreamHandler] =
    Try (Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

   type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef

  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {
      def go() = {

          def messages = Map[String, String](
          )

          def constraints = Map[String, () => Boolean](
          )

          ConstraintsCheker.checkConstraints(constraints, messages)
      }
  }

  /**
   * Returns the handler unchanged; apply below wraps a handler that takes no Pre into the same
   * (Input, Pre) shape.
   */
  def withPre(f: (Input, Pre) => EventRaised) = f
  // Adapts a handler that ignores the precondition
  def apply(f: (Input) => EventRaised) = (i: Input, pre: Pre) => f(i)

  /**
   * The DomainRef is obtained from the Smile container rather than constructed here.
   */
  def createDomainRef = Smile.grab[DomainRef]
  def createRequire(input: Input, domainRef: DomainRef) = Require(input, domainRef)
  def createPre(require: Require) = new Pre(require)
  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) =
      new Verify(input, domainRef, pre, output, eventRaised)
}
