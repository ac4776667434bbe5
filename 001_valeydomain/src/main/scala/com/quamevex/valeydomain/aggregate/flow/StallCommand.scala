/*
 * Defines the command that stalls a flow, or one named net of a flow. An Input goes with a
 * DomainRef into Require, which checks the flow domain for the flow and, if given, the net. prod
 * then builds the stall event through FlowAggregateCode and pairs it with an empty Output. Verify
 * carries no post-conditions. ActorFragment runs the whole command for a QMessage and replies to
 * the sender with the result or a Status.Failure.
 */
package com.quamevex.valeydomain.aggregate.flow

import akka.actor.{Actor, Status}
import com.iteration3.Smile
import com.iteration3.smile.RichOption
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.FlowStallSet
import play.api.libs.json.{JsObject, Json, Writes}

import scala.util.{Failure, Success, Try}

/**
  * StallCommand - stall a flow or a net of a flow
  */
object StallCommand extends Command[StallCommandTypes] { me ⇒

  override type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef

  val fqName = "ValeyDomain::Flow.stall"

  case class QMessage(
    aggregate:FlowAggregate,
    input:Input
  )

  /**
   * The lookup is wrapped in Try, so a missing binding is kept as a Failure instead of being
   * thrown. Being lazy, the lookup runs on first access.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = {

    Try{ Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }
  }

  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  case class Input(
    val fqFlowName:String, 
    val netName:Option[String]=None
  ) extends CommandInput {

    def toJson:JsObject = Json.toJson[Input](this).asInstanceOf[JsObject]

    override
    def toString():String = s"StallCommand.Input(fqFlowName=$fqFlowName,netName=$netName)"
  }

  object Input {

    implicit val jsonWrites = new Writes[Input] {
      def writes(me:Input):JsObject = {
        Json.obj(
          "fqFlowName" → Json.toJson(me.fqFlowName), "netName" → Json.toJson(me.netName)
        )
      }
    }
  }

  case class Output(
  ) extends CommandOutput {

    /**
     * Output has no fields, so its JSON is always an empty object.
     */
    def toJson:JsObject = Json.toJson[Output](this).asInstanceOf[JsObject]

    override
    def toString():String = "Output()"
  }

  object Output {

    implicit val jsonWrites = new Writes[Output] {
      def writes(me:Output):JsObject = Json.obj(
        )
    }
  }

  case class Require(
      val input:Input, val domainRef:DomainRef
  ) extends CommandRequire {

    def forceCompute():Unit = {}

    /**
     * These are lazy, so each lookup runs at most once per Require, and only when a constraint
     * first reads it.
     */
    lazy val flowNameExists = domainRef.flowDomain.flowNameExists(input.fqFlowName)
    // a net is only checked when the flow exists and a net name was given
    lazy val netExists = if(flowNameExists && input.netName.present) domainRef.flowDomain.netExistsForFlow(input.fqFlowName, input.netName.get) else true

    /**
     * The keys match those in _constraints, so each failed check reports its message. For example,
     * with an unknown flow, flowNameExists is false and netExists defaults to true, so only
     * "failed:flowNameExists" is reported.
     */
    def _messages:Map[String, String] = Map(
          "flowNameExists" → s"failed:flowNameExists", 
          "netExists" → s"failed:netExists"
    )

    def _constraints:Map[String, ()=>Boolean] = Map(
          "flowNameExists" → { () ⇒  flowNameExists == true }, 
          "netExists" → { () ⇒  netExists == true }
    )

    /**
     * go collects every failing constraint, while failFirst stops at the first one that fails.
     */
    def go():Map[String, String] = {

      ConstraintsCheker.checkConstraints(_constraints, _messages)
    }

    def failFirst():Option[String] = {

      ConstraintsCheker.checkConstraintsFailFirst(_constraints)
    }
  }

  class Pre(
      require:Require
  ) extends CommandPre {}

  object EventRaised {

    /**
     * The event gets a fresh default Tagging.
     */
    def apply(set:FlowStallSet):EventRaised = new EventRaised(set)()
  }

  class EventRaised(
    val set:FlowStallSet
  )(val tagging:Tagging = new Tagging()) extends CommandEventRaised  {
    me ⇒

    /**
     * copy keeps the current tagging and withTagging keeps the current set, so neither change
     * drops the other part.
     */
    def copy(set:FlowStallSet=set):EventRaised = new EventRaised(set)(tagging)
    def withTagging(tag:Tagging):EventRaised = new EventRaised(set)(tag)

    val eventList = List(set)
  }

  class Verify(
    input:Input,
    domainRef:DomainRef,
    pre:Pre,
    output:Output,
    eventRaised:EventRaised
  ) extends CommandVerify {

    /**
     * Both maps are empty, so go has nothing to check after the event is produced.
     */
    def go():Map[String, String] = ConstraintsCheker.checkConstraints(constraints, messages)

    private def messages:Map[String, String] = Map(

    )

    private def constraints:Map[String, ()=>Boolean] = Map(

    )
  }

  /**
   * withPre passes a two-argument producer through unchanged. apply adapts an Input-only function
   * by ignoring the Pre.
   */
  def withPre(f:((Input, Pre) ⇒ EventRaised)) = f

  def apply(f:(Input ⇒  EventRaised)):((Input, Pre) ⇒ EventRaised) = (input:Input, pre:Pre) ⇒ { f(input) } 

  def prod(input:Input, pre:Pre, domainRef:DomainRef):(EventRaised, Output) = { 

    // The event comes from the aggregate code's stall, and the Output is always empty.
    new FlowAggregateCode(domainRef).stall(input, pre) → new Output()
  }

  def createDomainRef:DomainRef = {

    Smile.grab[DomainRef]
  }

  def createRequire(input:Input, domainRef:DomainRef):Require = {

    new Require(input, domainRef)
  }

  def createPre(require:Require):Pre = {

    new Pre(require)
  }

  def createVerify(
    input:Input, domainRef:DomainRef, pre:Pre, output:Output, eventRaised:EventRaised
  ):Verify = {

    new Verify(input, domainRef, pre, output, eventRaised)
  }

  trait ActorFragment {
    _:Actor ⇒

    def act(actorMessage:QMessage):Unit = {

      // Any exception from the command run is caught here instead of escaping act.
      Try { 

        me.executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)

      } match {

        case Success(output) ⇒ 

          sender() ! output

        case Failure(e) ⇒ 

          // Wrapping the error in Status.Failure makes an ask on this actor complete its future
          // with that exception.
          sender() ! Status.Failure(e)
      }
    }
  }
}
