/*
 * Defines the satisfyTimeout command for the task-internal aggregate. prod builds a
 * TaskInternalAggregateCode for the given DomainRef and passes it the Input and Pre; that call's
 * satisfyTimeout returns the EventRaised, which prod pairs with an empty Output. The create*
 * factories build the Require, Pre and Verify stages around that call. Require and Verify both
 * hold empty constraint maps, so they add no checks of their own.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import scala.util.Try
import play.api.libs.json._
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.stream._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._

import com.quamevex.valeystream._

object SatisfyTimeoutCommand extends Command[SatisfyTimeoutCommandTypes] {
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef

  val fqName = "ValeyDomain::TaskInternal.satisfyTimeout"
  /**
   * Lazy and wrapped in Try, so a failed named lookup becomes a Failure on first access instead of
   * being thrown when the object initialises.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = Try { Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  override def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
    new TaskInternalAggregateCode(domainRef).satisfyTimeout(input, pre) -> Output()
  }

  def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f
  /**
   * Lifts a handler that needs only the Input into the two-argument form, discarding the Pre it
   * receives.
   */
  def apply(f: Input => EventRaised): (Input, Pre) => EventRaised = (input: Input, pre: Pre) => f(input)

  override def createDomainRef: DomainRef = Smile.grab[DomainRef]()
  override def createRequire(input: Input, domainRef: DomainRef) = new Require(input, domainRef)
  override def createPre(require: Require) = new Pre(require)
  override def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) =
    new Verify(input, domainRef, pre, output, eventRaised)

  case class Input(
    taskId: ObjectId,
    state: String
  ) extends CommandInput {
    def toJson: JsObject = {
      Json.toJson(this).asInstanceOf[JsObject]
    }

    /**
     * Each field is null-checked so an Input with null fields still prints, e.g.
     * SatisfyTimeoutCommand.Input(taskId=null,state=null).
     */
    override def toString(): String = "SatisfyTimeoutCommand.Input(" +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (state == null) "state=null" else "state=" + state.toString) + ")"
  }

  object Input {
    /**
     * Writes both fields under their own names; Input.toJson relies on this implicit and casts the
     * result to JsObject.
     */
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "state" -> Json.toJson(me.state)
      )
    }
  }

  case class Require(
    input: Input,
    domainRef: DomainRef
  ) extends CommandRequire {
    def forceCompute(): Unit = {
    }

    def _messages = Map[String, String](
    )

    def _constraints = Map[String, () => Boolean](
    )

    def go() = {
      ConstraintsCheker.checkConstraints(_constraints, _messages)
    }

    def failFirst() = {
      ConstraintsCheker.checkConstraintsFailFirst(_constraints)
    }
  }

  class Pre(require: Require) extends CommandPre {
  }

  case class Output(
  ) extends CommandOutput {
    def toJson: JsObject = {
      Json.toJson(this).asInstanceOf[JsObject]
    }

    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
      )
    }
  }

  /**
   * Carries exactly one TaskTimeoutSatisfied event, exposed through eventList; tagging sits in a
   * second parameter list and defaults to a fresh Tagging.
   */
  class EventRaised(
    val scheduled: com.quamevex.valeystream.stream.TaskTimeoutSatisfied
  )(
    val tagging: Tagging = new Tagging()
  ) extends CommandEventRaised {
    /**
     * Replacing the event keeps the current tagging, whereas withTagging keeps the event and swaps
     * the tagging.
     */
    def copy(scheduled: com.quamevex.valeystream.stream.TaskTimeoutSatisfied = scheduled): EventRaised = new EventRaised(scheduled)(tagging)
    def withTagging(tag: Tagging): EventRaised = new EventRaised(scheduled)(tag)
    val eventList = List(scheduled)
  }

  object EventRaised {
    def apply(scheduled: com.quamevex.valeystream.stream.TaskTimeoutSatisfied): EventRaised = new EventRaised(scheduled)()
  }

  class Verify(
    input: Input,
    domainRef: DomainRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised
  ) extends CommandVerify {

    /**
     * Both maps are empty, so this check runs over no constraints once the event and output exist.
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
