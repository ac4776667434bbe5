/*
 * Defines the flow reset command as pieces for a generic command framework. Input and Output
 * serialize to JSON; EventRaised carries a FlowResetRequested event plus tagging. Require checks
 * that the flow exists and is active, while Pre and Verify add no checks. prod hands the actual
 * reset to FlowAggregateCode. ActorFragment lets an actor run the whole command from a QMessage
 * and reply to its sender, and ResetCommandTypes binds the framework's type members to these
 * classes.
 */
package com.quamevex.valeydomain.aggregate.flow

import akka.actor.{Actor, Status}
import com.iteration3.Smile
import play.api.libs.json._
import scala.util.{Try, Success, Failure}
import com.quamevex.valeystream.stream.FlowResetRequested
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter


object ResetCommand extends Command[ResetCommandTypes] {
  import com.iteration3.smile._

  //作为actor message
  case class QMessage(aggregate: FlowAggregate, input: Input)

  val fqName = "ValeyDomain::Flow.reset"
  /**
   * Wrapped in Try and lazy, so a failed lookup becomes a Failure on first access instead of an
   * exception during object initialization.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = Try{ Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  case class Input(flowId: ObjectId) extends CommandInput {

    def toJson: JsObject = {
      // The cast holds because jsonWrites builds its result with Json.obj.
      Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
    }
  
    /**
     * A null flowId prints as the text null rather than throwing.
     */
    override def toString: String = "ResetCommand.Input(" + 
      "flowId=" + (if (flowId == null) "null" else flowId.toString()) +
    ")"
  
  }
  
  object Input {
    import play.api.libs.json.Writes._
  
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId)
        )
    }
  
  }
  
  case class Output(newFlowId: ObjectId) extends CommandOutput {
    def toJson: JsObject = {
      Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
    }
  
    override def toString: String = "Output(" + 
      "newFlowId=" + (if (newFlowId == null) "null" else newFlowId.toString()) +
    ")"
  }
  
  object Output {
    import play.api.libs.json.Writes._
  
    implicit val jsonWrites = new Writes[Output] {

      def writes(me: Output): JsObject = Json.obj(
        "newFlowId" -> Json.toJson(me.newFlowId)
      )

    }
  }
  
  /**
   * Tagging sits in a second parameter list, so copy can change the event while keeping the tags,
   * and withTagging can swap the tags while keeping the event.
   */
  class EventRaised(
    val flowResetRequested: FlowResetRequested
  )(
    val tagging: Tagging = new Tagging()
  ) extends CommandEventRaised {
  
    /**
     * The single event is exposed as a one-element list.
     */
    val eventList = List( 
      flowResetRequested
    )
  
    def copy( 
      flowResetRequested: FlowResetRequested = flowResetRequested
    ) : EventRaised = {
      new EventRaised( 
        flowResetRequested = flowResetRequested
      )(
        tagging=tagging
      )
    }
  
    def withTagging(tag: Tagging): EventRaised = {
      new EventRaised( 
        flowResetRequested = flowResetRequested
      )(
        tagging=tag
      )
    }
  
  }
  
  object EventRaised {
    /**
     * Events built here start with a fresh default Tagging.
     */
    def apply( 
      flowResetRequested: FlowResetRequested
    ): EventRaised = {
      new EventRaised( 
        flowResetRequested = flowResetRequested
      )()
    }
  }

  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
  
  def createRequire(input: Input, domainRef: DomainRef): Require = Require(input, domainRef)
  case class Require(val input: Input, val domainRef: DomainRef) extends CommandRequire {
    
    import com.iteration3.smile.common.ConstraintsCheker._
  
    def forceCompute(): Unit = {
    }
  
    /**
     * Lazy, so the domain is queried only when a constraint is actually evaluated.
     */
    lazy val flowIdExists: Boolean = domainRef.flowDomain.flowIdExists(input.flowId)
  
    //if not exist then must create flow = true
    lazy val flowActive: Boolean = 
        // For an unknown id this yields true, so only the flowIdExists constraint fails for it and
        // not both.
        if(flowIdExists) 
            domainRef.flowDomain.isActive(input.flowId)
        else 
            true
  
    /**
     * Keys must match those in _constraints so each failing check pairs with its message.
     */
    def _messages: Map[String, String]  = Map(
      ("flowIdExists", "failed:flowIdExists"),
      ("flowActive", "failed:flowActive")
    )
  
    def _constraints: Map[String, () => Boolean] = Map(
      ("flowIdExists", () => flowIdExists ),
      ("flowActive", () => flowActive )
    )
  
    def go(): Map[String, String] = {
      checkConstraints(_constraints, _messages)
    }
  
    /**
     * Unlike go, no message map is passed here.
     */
    def failFirst(): Option[String] = {
      checkConstraintsFailFirst(_constraints)
    }
   
  
  }
  
  
  def createPre(require: Require): Pre = new Pre(require)
  class Pre(require: Require) extends CommandPre {
    //empty pre 
  }
  
  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised): Verify = new Verify(input, domainRef, pre, output, eventRaised)
  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {

    import com.iteration3.smile.common.ConstraintsCheker._
  
    /**
     * Both maps are empty, so no post-execution checks apply.
     */
    def go(): Map[String, String] = {
      def messages: Map[String, String] = Map(
      )
  
      def constraints: Map[String, () => Boolean] = Map(
      )

      checkConstraints(constraints, messages)
    }
  
  }
  

  def createDomainRef: DomainRef = Smile.grab[DomainRef]

  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
    // A new FlowAggregateCode is built on each call around the given domainRef.
    new FlowAggregateCode(domainRef).reset(input, pre)
  }

  def withPre(f:(Input, Pre) => (EventRaised, Output)): (Input, Pre) => (EventRaised, Output) = f

  /**
   * Adapts a function that ignores Pre to the two-argument shape used by withPre.
   */
  def apply(f:(Input) => (EventRaised, Output)): (Input, Pre) => (EventRaised, Output) =  new Function2[Input, Pre, (EventRaised, Output)] {
    def apply(input: Input, pre: Pre): (EventRaised, Output) = f(input)
  }
  
  trait ActorFragment {
    this: Actor =>
  
    /**
     * sender is read while handling the message, so act must be called synchronously from receive.
     * Any exception from executeAllTheWay is sent back as Status.Failure, which fails a waiting
     * ask future.
     */
    def act(actorMessage: QMessage): Unit = {
      Try {
        executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)
      } match {
        case Success(output) =>
          sender ! output
        case Failure(e) =>
          sender ! Status.Failure(e)
      }
    }
  
  }

  }

trait ResetCommandTypes extends CommandTypes {
  type Input = ResetCommand.Input
  type Output = ResetCommand.Output
  type EventRaised = ResetCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
  type Require = ResetCommand.Require
  type Pre = ResetCommand.Pre
  type Verify = ResetCommand.Verify
}
