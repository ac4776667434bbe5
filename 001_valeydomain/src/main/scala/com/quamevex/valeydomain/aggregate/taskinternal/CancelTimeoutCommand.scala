/*
 * Defines the cancel-timeout command for the task-internal aggregate. An Input of task id and
 * state is checked by Require, whose constraint and message maps are empty, then wrapped in Pre.
 * It is then passed to prod, which delegates to the aggregate code's cancelTimeout to obtain the
 * raised event and pairs it with an empty Output. Verify checks afterwards with an empty
 * constraint set, and CancelTimeoutCommandTypes ties these nested classes to the generic Command
 * machinery.
 */
package com.quamevex.valeydomain.aggregate.taskinternal
import play.api.libs.json._
import scala.collection.immutable.{ Map => ImmutableMap }
import com.iteration3.Smile._
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import scala.util.Try
import com.iteration3.smile.stream._
import com.quamevex.valeystream.ValeyStreamWriter

object CancelTimeoutCommand extends Command[CancelTimeoutCommandTypes] {

  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef

  /** Fully qualified name */
  val fqName = "ValeyDomain::TaskInternal.cancelTimeout"

  /** Domain command streaming handler (if any) */
  lazy val streamHandler: Try[DomainStreamHandler] = scala.util.Try[com.iteration3.smile.domain.command.DomainStreamHandler](grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

  /** Domain command stream writer (if any) */
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  case class Input(
      val taskId: com.iteration3.smile.ObjectId,
      val state: String) extends CommandInput {

    def toJson: JsObject = {
      Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
    }

    /**
     * Wrapping each field in Option makes a null field print as "taskId=null" or "state=null"
     * instead of throwing.
     */
    override def toString(): String = {
      "CancelTimeoutCommand.Input(" + 
      Option(taskId).fold("taskId=null")(value => "taskId=" + value.toString) + "," +
      Option(state).fold("state=null")(value => "state=" + value.toString) + ")"
    }
  }

  object Input {

    implicit val jsonWrites = new Writes[Input] {

      // Keys match the field names; taskId is serialized through whatever implicit Writes exists
      // for its type.
      def writes(me: Input): JsObject = {
        Json.obj(
          "taskId" -> Json.toJson(me.taskId),
          "state" -> Json.toJson(me.state)
        )
      }

    }

  }

  /**
   * Both withPre and apply yield the same two-argument shape, so the caller can treat either form
   * alike; withPre returns its function unchanged.
   */
  def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f

  /**
   * Adapts an input-only function by ignoring the Pre argument.
   */
  def apply(f: Input => EventRaised): (Input, Pre) => EventRaised = (input, pre) => f(input)

  /** Domain reference factory */
  def createDomainRef: DomainRef = grab[DomainRef]

  case class Require(
    input: Input,
    domainRef: DomainRef) extends CommandRequire {

    def forceCompute() = {
    }

    def _messages: ImmutableMap[String, String] = ImmutableMap()

    def _constraints: ImmutableMap[String, () => Boolean] = ImmutableMap()

    /**
     * Both maps are empty, so the checker has no constraint to evaluate here.
     */
    def go(): ImmutableMap[String, String] = ConstraintsCheker.checkConstraints(_constraints, _messages)

    def failFirst(): Option[String] = ConstraintsCheker.checkConstraintsFailFirst(_constraints)

  }

  /** Create require factory */
  def createRequire(input: Input, domainRef: DomainRef) = new Require(input, domainRef)

  class Pre(
    require: Require) extends CommandPre {

  }

  /** Create pre factory */
  def createPre(require: Require) = new Pre(require)

  case class Output(
    ) extends CommandOutput {

    def toJson: JsObject = {
      Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
    }

    override def toString(): String = "Output()"
  }

  object Output {

    implicit val jsonWrites = new Writes[Output] {

      def writes(me: Output): JsObject = {
        Json.obj(
        )
      }

    }

  }

  /** Production */
  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
    // The arrow builds the result tuple, with the event coming from the aggregate code and a
    // fresh, field-less Output.
    new TaskInternalAggregateCode(domainRef).cancelTimeout(input, pre) -> new Output()
  }

 /**
  * Tagging sits in a second parameter list so the event and its tag can be replaced independently.
  */
 class EventRaised(
    val scheduled: com.quamevex.valeystream.stream.TaskTimeoutCancelled)(
    val tagging: Tagging = new Tagging()) extends CommandEventRaised {

    def copy(
      scheduled: com.quamevex.valeystream.stream.TaskTimeoutCancelled = scheduled) = new EventRaised(scheduled)(tagging)

    def withTagging(tag: Tagging) = new EventRaised(scheduled)(tag)

    /**
     * eventList holds exactly the single scheduled event.
     */
    val eventList: scala.collection.immutable.List[com.quamevex.valeystream.stream.TaskTimeoutCancelled] = scala.collection.immutable.List(scheduled)

  }

  object EventRaised {

    def apply(
      scheduled: com.quamevex.valeystream.stream.TaskTimeoutCancelled
    ): EventRaised = new EventRaised(scheduled)()

  }

  /** Create verify factory */
  def createVerify(input: Input,
    domainRef: DomainRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised) = new Verify(input, domainRef, pre, output, eventRaised)

  class Verify(
    input: Input,
    domainRef: DomainRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised) extends CommandVerify {

    def go(): ImmutableMap[String, String] = {

      def messages: ImmutableMap[String, String] = ImmutableMap()

      // No verification constraints are defined, so checking the outcome has nothing to test.
      def constraints: ImmutableMap[String, () => Boolean] = ImmutableMap()

      ConstraintsCheker.checkConstraints(constraints, messages)
    }

  }

}
