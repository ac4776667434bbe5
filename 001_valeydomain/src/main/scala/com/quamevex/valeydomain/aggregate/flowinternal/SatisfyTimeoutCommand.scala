/*
 * Defines the satisfyTimeout command of the FlowInternal aggregate: an input of flow id and state,
 * an empty output, and a raised event wrapping one FlowTimeoutSatisfied. prod hands input and pre
 * to FlowInternalAggregateCode built on the domain ref, and pairs the resulting event with an
 * empty Output. The factories chain: Require is built from input and ref, Pre only from a Require,
 * and Verify needs input, ref, pre, output and event, so each must exist before the next. Both
 * Require and Verify check empty constraint maps.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

import com.iteration3.Smile

import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import play.api.libs.json._

import com.iteration3.smile.ObjectId
import com.iteration3.smile.ObjectIdWrites

import com.quamevex.valeystream.stream.FlowTimeoutSatisfied

object SatisfyTimeoutCommand extends com.iteration3.smile.domain.command.Command[
  com.quamevex.valeydomain.aggregate.flowinternal.SatisfyTimeoutCommandTypes] {

  type DomainRef = com.quamevex.valeydomain.aggregate.flowinternal.DomainRef

  val fqName = "ValeyDomain::FlowInternal.satisfyTimeout"

  /**
   * Lazy and wrapped in Try, so the named lookup runs on first access and a failing lookup becomes
   * a Failure instead of throwing.
   */
  override lazy val streamHandler = { scala.util.Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")) }

  override lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

  override def prod(input: SatisfyTimeoutCommand.Input, pre: SatisfyTimeoutCommand.Pre, domainRef: DomainRef) =
    // Returns a pair with the event from the aggregate code first and an empty Output second.
    new FlowInternalAggregateCode(domainRef).satisfyTimeout.apply(input, pre) -> Output()

  // This will cause compile error if not satisifed
  def withPre(f: ((Input, Pre) => EventRaised)) = f

  /**
   * Adapts a function of the input alone to the (Input, Pre) shape, ignoring pre.
   */
  def apply(f: (Input) => EventRaised): (Input, Pre) => EventRaised = { (input, pre) => f(input) }

  def createDomainRef = Smile.grab[DomainRef]

  def createRequire(input: Input, domainRef: DomainRef) =
    new Require(input, domainRef)

  def createPre(require: Require) = new Pre(require)

  def createVerify(input: SatisfyTimeoutCommand.Input, domainRef: DomainRef, pre: SatisfyTimeoutCommand.Pre, output: SatisfyTimeoutCommand.Output, eventRaised: SatisfyTimeoutCommand.EventRaised) =
    new Verify(input, domainRef, pre, output, eventRaised)

  case class Input(flowId: ObjectId, state: String) extends CommandInput {
    def toJson = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * A null field prints as, for example, flowId=null rather than making toString fail.
     */
    override def toString(): String =
      "SatisfyTimeoutCommand.Input(" +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
        (if (state == null) "state=null" else "state=" + state.toString) + ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "state" -> Json.toJson(me.state))
    }
  }

  case class Require(input: SatisfyTimeoutCommand.Input, domainRef: DomainRef) extends CommandRequire {
    def forceCompute() = {}

    /**
     * Both maps are empty, so go and failFirst pass the checker no constraints at all.
     */
    def _messages = Map[String, String]()
    def _constraints = Map[String, () => Boolean]()

    def go(): Map[String, String] =
      ConstraintsCheker.checkConstraints(_constraints, _messages)

    def failFirst(): Option[String] =
      ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }
  class Pre(require: Require) extends CommandPre

  case class Output() extends CommandOutput {
    def toJson = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(        )
    }

  }

  /**
   * Tagging sits in a second parameter list with a fresh default; copy keeps the current tagging,
   * while withTagging swaps the tagging and keeps the event.
   */
  class EventRaised(val scheduled: FlowTimeoutSatisfied)(val tagging: Tagging = new Tagging) extends CommandEventRaised {
    def copy(scheduled: FlowTimeoutSatisfied = this.scheduled) = new EventRaised(scheduled)(tagging)

    def withTagging(tag: Tagging) = new EventRaised(scheduled)(tag)

    val eventList = List(scheduled)
  }
  object EventRaised {
    def apply(scheduled: FlowTimeoutSatisfied): EventRaised =
      new EventRaised(scheduled)()
  }

  class Verify(
    input: Input,
    domainRef: DomainRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised) extends CommandVerify {
    /**
     * Builds its own empty maps and never reads the constructor arguments.
     */
    def go() = {
      def messages: Map[String, String] = Map()
      def constraints: Map[String, () => Boolean] = Map()
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }
}
