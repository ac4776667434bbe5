/*
 * Models the cancel-task command of the TaskInternal aggregate as a pipeline of nested types that
 * the Command base drives. The create methods build, in turn, a DomainRef fetched from Smile, a
 * Require that wraps the input and ref, a Pre made from that Require, and a Verify over all the
 * results. prod runs the aggregate's cancelMiTask on Input and Pre, which yields one of four
 * EventRaised kinds, and pairs it with an empty Output. Require and Verify declare no constraints
 * or messages. The trait at the end binds the CommandTypes member types to these nested classes.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.Smile
import com.iteration3.smile.{ObjectId, ObjectIdWrites}
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command.{Command, CommandEventRaised, CommandRequire, _}
import com.iteration3.smile.stream._
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._
import play.api.libs.json.{JsObject, Json, Writes}

import scala.util.Try

object CancelMiTaskCommand extends Command[CancelMiTaskCommandTypes] {
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef

  val fqName = "ValeyDomain::TaskInternal.cancelMiTask"

  /**
   * Both lookups are lazy, so nothing is fetched until first use; Try turns a failed named lookup
   * into a Failure value instead of an exception on access.
   */
  lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler](
    "com.quamevex.valeystream.stream.ValeyStreamEvent")) // Get singleton annotated with...
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  /**
   * Each call builds a fresh TaskInternalAggregateCode over the given ref, so no aggregate state
   * is kept between calls; the event kind is chosen entirely inside cancelMiTask.
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
    val eventRaised =
      new TaskInternalAggregateCode(domainRef).cancelMiTask.apply(input, pre)
    val output = new Output()
    (eventRaised, output)
  }

  /**
   * Returns f unchanged; it only gives a lambda that reads Pre its expected type, the counterpart
   * of apply below.
   */
  def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f

  // Adapts a function that does not need the Pre.
  def apply(f: Input => EventRaised): (Input, Pre) => EventRaised = (input, pre) => f(input)

  /**
   * Fetches the DomainRef from Smile on every call rather than caching it.
   */
  override def createDomainRef: DomainRef = Smile.grab[DomainRef]

  override def createRequire(input: Input, domainRef: DomainRef) = Require(input, domainRef)

  override def createPre(require: Require) = new Pre(require)

  override def createVerify(
    input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised
  ) = new Verify(input, domainRef, pre, output, eventRaised)

  case class Input(
    taskId: ObjectId, reason: Option[String] = None, sourceId: ObjectId
  ) extends CommandInput {

    /**
     * The cast holds because jsonWrites builds its value with Json.obj.
     */
    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    /**
     * Each field is checked for null before use; reason prints as the Option itself, for example
     * reason=Some(late) or reason=None.
     */
    override def toString(): String = {
      "CancelMiTaskCommand.Input(" + {
        if (taskId == null) "taskId=null" else "taskId=" + taskId.toString } + "," + {
      if (reason == null) "reason=null" else "reason=" + reason } + "," + {
      if (sourceId == null) "sourceId=null" else "sourceId=" + sourceId.toString } + ")"
    }

  }

  object Input {

    import play.api.libs.json._

    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> me.taskId, "reason" -> me.reason, "sourceId" -> me.sourceId)
    }

  }

  case class Require(
    input: Input, domainRef: DomainRef
  ) extends CommandRequire {

    /**
     * No derived values exist, so there is nothing to force.
     */
    def forceCompute(): Unit = {}

    def _messages: Map[String, String] = Map()

    def _constraints: Map[String, () => Boolean] = Map()

    /**
     * Both maps are empty, so the checker has no constraints to evaluate.
     */
    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)

    def failFirst(): Option[String] = ConstraintsCheker.checkConstraintsFailFirst(_constraints)

  }

  class Pre(require: Require) extends CommandPre

  case class Output() extends CommandOutput {

    def toJson: JsObject = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]

    override def toString(): String = "Output()"

  }

  object Output {

    import play.api.libs.json._

    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj()
    }

  }

  /**
   * A sealed set is not declared, so callers match through the as* helpers below.
   */
  trait EventRaised extends CommandEventRaised {

    // Each gives Some only when this is the matching kind of event.
    def asApply: Option[EventRaised.Apply] = Try(this.asInstanceOf[EventRaised.Apply]).toOption

    /**
     * The runtime cast fails with ClassCastException for any other kind, which Try turns into
     * None.
     */
    def asCancelled: Option[EventRaised.Cancelled] = Try(this.asInstanceOf[EventRaised.Cancelled]).toOption

    def asChildCancelled: Option[EventRaised.ChildCancelled] =
      Try(this.asInstanceOf[EventRaised.ChildCancelled]).toOption

    def asTerminated: Option[EventRaised.Terminated] = Try(this.asInstanceOf[EventRaised.Terminated]).toOption

  }

  object EventRaised {

    class Apply(
      val pending: TaskPendingCancelled,
      val childCancelRequestList: List[TaskCancelRequested] = Nil
    )(val tagging: Tagging = new Tagging()) extends EventRaised {

      /**
       * The child list is stored as one element, not spread, so with three child requests
       * eventList still has two entries.
       */
      val eventList: List[Product with java.io.Serializable] = List(pending, childCancelRequestList)

      /**
       * Written by hand because Apply is not a case class; the existing tagging is carried into
       * the copy, while withTagging is the way to replace it.
       */
      def copy(
        pending: TaskPendingCancelled = this.pending,
        childCancelRequestList: List[TaskCancelRequested] = this.childCancelRequestList
      ) = new Apply(pending, childCancelRequestList)(tagging = tagging)

      def withTagging(tag: Tagging) = new Apply(pending, childCancelRequestList)(tag)

    }

    class Cancelled(

      val cancelled: TaskCancelled

    )(val tagging: Tagging = new Tagging()) extends EventRaised {

      /**
       * Holds exactly one event, unlike Apply.
       */
      val eventList: List[TaskCancelled] = List(cancelled)

      def copy(

        cancelled: TaskCancelled = this.cancelled

      ) = new Cancelled(cancelled)(tagging = tagging)

      def withTagging(tag: Tagging) = new Cancelled(cancelled)(tag)

    }

    class ChildCancelled(

      val cancelled: ChildTaskCancelled

    )(val tagging: Tagging = new Tagging()) extends EventRaised {

      val eventList: List[ChildTaskCancelled] = List(cancelled)

      def copy(

        cancelled: ChildTaskCancelled = this.cancelled

      ) = new ChildCancelled(cancelled)(tagging = tagging)

      def withTagging(tag: Tagging) = new ChildCancelled(cancelled)(tag)

    }

    class Terminated(

      val terminated: TaskAlreadyTerminated

    )(val tagging: Tagging = new Tagging()) extends EventRaised {

      val eventList: List[TaskAlreadyTerminated] = List(terminated)

      def copy(

        terminated: TaskAlreadyTerminated = this.terminated

      ) = new Terminated(terminated)(tagging = tagging)

      def withTagging(tag: Tagging) = new Terminated(terminated)(tag)

    }

    /**
     * Each factory builds its event with a fresh default Tagging; use withTagging afterwards to
     * attach a different one.
     */
    def apply(
      pending: TaskPendingCancelled,
      childCancelRequestList: List[TaskCancelRequested] = Nil
    ): Apply = new Apply(pending, childCancelRequestList)()

    def cancelled(

      cancelled: TaskCancelled

    ): Cancelled = new Cancelled(cancelled)()

    def childCancelled(

      cancelled: ChildTaskCancelled

    ): ChildCancelled = new ChildCancelled(cancelled)()

    def terminated(

      terminated: TaskAlreadyTerminated

    ): Terminated = new Terminated(terminated)()

  }

  class Verify(
    input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised
  ) extends CommandVerify {

    /**
     * messages and constraints are local defs returning empty maps, so this check has nothing to
     * test against input, pre, output or eventRaised.
     */
    def go() = {
      def messages: Map[String, String] = Map()

      def constraints: Map[String, () => Boolean] = Map()

      ConstraintsCheker.checkConstraints(constraints, messages)
    }

  }

}

/**
 * Lets generic Command code refer to this command's Input, Output, events and check stages by type
 * member names.
 */
trait CancelMiTaskCommandTypes extends CommandTypes {

  type Input = CancelMiTaskCommand.Input

  type Output = CancelMiTaskCommand.Output

  type EventRaised = CancelMiTaskCommand.EventRaised

  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef

  type Require = CancelMiTaskCommand.Require

  type Pre = CancelMiTaskCommand.Pre

  type Verify = CancelMiTaskCommand.Verify

}
