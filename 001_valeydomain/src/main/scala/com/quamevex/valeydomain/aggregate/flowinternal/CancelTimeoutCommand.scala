/*
 * Models the cancel-timeout command for the flow-internal aggregate. Input carries a flow id and a
 * state, Output is empty, and EventRaised wraps one FlowTimeoutCancelled event. The signatures fix
 * the call order: createDomainRef, then createRequire, then createPre, then prod, and finally
 * createVerify, which needs prod's Output and EventRaised. prod hands Input and Pre to
 * FlowInternalAggregateCode, which builds the event. Require and Verify both check empty
 * constraint maps.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

import play.api.libs.json._
import com.iteration3.smile._
import com.iteration3.Smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeydomain.aggregate.{flowinternal => m}

object CancelTimeoutCommand extends Command[CancelTimeoutCommandTypes] {

  type DomainRef = m.DomainRef

  /**
   * The handler lookup is wrapped in Try, so a failed lookup becomes a Failure value rather than
   * an exception; being lazy, the lookup runs on first access.
   */
  lazy val streamHandler = scala.util.Try{grabWithNamedAnnotated[com.iteration3.smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")}
  lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

  val fqName = "ValeyDomain::FlowInternal.cancelTimeout";

  import com.quamevex.valeystream.stream.FlowTimeoutCancelled


  /**
   * A new FlowInternalAggregateCode is built from domainRef on every call, and its event is paired
   * with a fresh empty Output.
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
    new m.FlowInternalAggregateCode(domainRef).cancelTimeout(input, pre) -> new Output()
  }

  
  case class Input(
    flowId: ObjectId,
    state: String
  ) extends CommandInput {
    
    /**
     * Serialises through the companion's implicit jsonWrites, which always yields a JsObject, so
     * the cast holds.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Null fields print as text instead of throwing, e.g. Input(null, "x") gives
     * "CancelTimeoutCommand.Input(flowId=null,state=x)".
     */
    override def toString(): String = "CancelTimeoutCommand.Input(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (state == null) "state=null" else "state=" + state.toString) + ")"
  }
  
  object Input {
    
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
          "flowId" -> me.flowId,
          "state" -> me.state
      )
    }
  }
  
  case class Output(

  ) extends CommandOutput {
    
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }
  
  object Output {
    
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(

      )
    }
  }
  
  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
  
    def forceCompute() = {}
  
    def _messages: Map[String, String] = (
      Map()
    )
  
    def _constraints: Map[String, () => Boolean] = (
      Map()
    )
  
    def go(): Map[String, String] = ConstraintsCheker.checkConstraints(_constraints, _messages)
  
    def failFirst(): Option[String] = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  // Higher order
  def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f
  /**
   * Adapts a function of Input alone to the (Input, Pre) shape by ignoring Pre.
   */
  def apply(f: (Input) => EventRaised): (Input, Pre) => EventRaised = (input, pre) => f(input)
  
  //! require
  def createDomainRef: DomainRef = grab[DomainRef]
  def createRequire(input: Input, domainRef: DomainRef): Require = Require(input, domainRef)
  //! pre
  class Pre(require: Require) extends CommandPre
  def createPre(require: Require): Pre = new Pre(require)
  
  //! event raised
  class EventRaised (
  		val scheduled: FlowTimeoutCancelled
  )(
  		val tagging: Tagging = new Tagging()
  ) extends CommandEventRaised {
  	/**
  	 * Presents the single event as a one-element list.
  	 */
  	val eventList = List(scheduled)
    // Tagging sits in a second parameter list, so this hand-written copy passes the current
    // tagging on explicitly.
    def copy(
      scheduled: FlowTimeoutCancelled = this.scheduled
    ): EventRaised = new EventRaised (
      scheduled = scheduled
    )(
      tagging = this.tagging
    )
    // Keeps the event and swaps only the tagging.
    def withTagging(tag: Tagging) = new EventRaised(scheduled)(tag)
  }
  object EventRaised{
    /**
     * Leaves the second parameter list empty, so each event built here gets a new default Tagging.
     */
    def apply(
      scheduled: FlowTimeoutCancelled
    ): EventRaised = new EventRaised (
      scheduled = scheduled
    )()
  }
  
  class Verify(
    input: Input,
    domainRef: DomainRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised
  ) extends CommandVerify {
  
    def go(): Map[String, String] = {
  
  
      def messages() = Map[String, String](
  
      )
  
      def constraints() = Map[String, () => Boolean](
  
      )
  
      ConstraintsCheker.checkConstraints(constraints(), messages())
    }
  }
  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised): Verify = {
    new Verify(input, domainRef, pre, output, eventRaised)
  }
}

/**
 * Binds the abstract command type members to the classes nested in CancelTimeoutCommand.
 */
trait CancelTimeoutCommandTypes extends CommandTypes {
  type Input = m.CancelTimeoutCommand.Input
  type Output = m.CancelTimeoutCommand.Output
  type EventRaised = m.CancelTimeoutCommand.EventRaised
  type DomainRef = m.DomainRef
  type Require = m.CancelTimeoutCommand.Require
  type Pre = m.CancelTimeoutCommand.Pre
  type Verify = m.CancelTimeoutCommand.Verify
}
