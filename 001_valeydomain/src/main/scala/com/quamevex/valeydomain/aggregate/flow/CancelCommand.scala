/*
 * Defines the command that asks for a flow to be cancelled: an Input holding the flow id and an
 * optional reason, an empty Output, and an EventRaised wrapping one FlowCancelRequested event.
 * prod gets the event from FlowAggregateCode.cancel and pairs it with an empty Output. Require
 * names two checks, that the flow exists and that it is active, while Verify names none. The actor
 * fragment runs executeAllTheWay and replies to the sender. CancelCommandTypes binds the generic
 * command type members to these classes.
 */
package com.quamevex.valeydomain.aggregate.flow

import akka.actor.{Actor, Status}
import com.iteration3.Smile
import com.iteration3.smile.ObjectId
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.FlowCancelRequested
import play.api.libs.json._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import scala.util.{Failure, Success, Try}

object CancelCommand extends Command[CancelCommandTypes] {
  val fqName:String = "ValeyDomain::Flow.cancel"
  case class QMessage(aggregate:FlowAggregate, input:Input)
  def prod(input:Input, pre:Pre, domainRef:DomainRef):(EventRaised,Output) = {
   new FlowAggregateCode(domainRef).cancel(input,pre) -> Output()
  }
  trait ActorFragment {
    this: Actor =>
    /**
     * The result is cast to Output inside the Try, so a failure in the call or in the cast is sent
     * back as Status.Failure and the sender still gets a reply.
     */
    def act(actorMessage: QMessage) = Try(CancelCommand.executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef).asInstanceOf[Output]) match {
      case Success(output) => sender() ! output
      case Failure(e) => sender() ! Status.Failure(e)
    }
  }

  /**
   * The lookup runs on first access, and the Try keeps a failed lookup as a Failure value instead
   * of throwing.
   */
  lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter:Option[StreamWriter] = Some(ValeyStreamWriter)
  
  import com.iteration3.smile.`package`.ObjectIdWrites
class EventRaised(val flowCancelRequested:FlowCancelRequested)(val tagging:Tagging = new Tagging()) extends CommandEventRaised {
    /**
     * copy keeps the current tagging, while withTagging swaps the tagging and keeps the event.
     */
    def copy(flowCancelRequested:FlowCancelRequested = flowCancelRequested) = new EventRaised(flowCancelRequested)(tagging)
    val eventList:List[FlowCancelRequested] = List(flowCancelRequested)
    def withTagging(tag:Tagging) = new EventRaised(flowCancelRequested)(tag)
  }
object EventRaised {
    def apply(flowCancelRequested:FlowCancelRequested) = new EventRaised(flowCancelRequested)()
  }
object Output {
    implicit val jsonWrites = new Writes[Output] {
      // Output has no fields, so its JSON is an empty object.
      def writes(me: Output) = Json.obj(
      )
    }
  }  
case class Output(
) extends CommandOutput {
  def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]
  override def toString():String = "Output()"
}
object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
          "flowId" -> me.flowId,
          "reason" -> me.reason
      )
    }
  }  
case class Input(
  flowId: ObjectId,
  reason:Option[String] = None
) extends CommandInput {
  def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]
  /**
   * Each field is checked for null, so printing a partly built Input gives "flowId=null" instead
   * of throwing.
   */
  override def toString():String = "CancelCommand.Input(" +
    (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
    (if (reason == null) "reason=null" else "reason=" + reason.toString) + ")"
}
type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
def createDomainRef:DomainRef = Smile.grab[DomainRef]
  case class Require(input:Input,domainRef:DomainRef) extends CommandRequire {
  // Being lazy, the domain lookup runs once, on the first check that reads it.
  lazy val flowIdExists:Boolean = domainRef.flowDomain.flowIdExists(input.flowId)
  // a missing flow is reported by flowIdExists, so it counts as active here
  lazy val flowActive:Boolean = if(flowIdExists) domainRef.flowDomain.isActive(input.flowId) else true
  
 // Does nothing, so the lazy checks are evaluated only when a constraint function is called.
 def forceCompute():Unit = {}
 // Keys match those in _constraints, so each failed check is paired with its message.
 def _messages = Map( "flowIdExists" ->  s"""failed:flowIdExists""",
 "flowActive" ->  s"""failed:flowActive"""
 )
 def _constraints:Map[String, () => Boolean] = Map( "flowIdExists" -> (() => flowIdExists),
 "flowActive" -> (() => flowActive)
 )
 // go passes both constraints and messages to the checker, while failFirst passes only the
 // constraints.
 def go() = ConstraintsCheker.checkConstraints( _constraints, _messages )
 def failFirst() = ConstraintsCheker.checkConstraintsFailFirst( _constraints )
}
def createRequire(input:Input,domainRef:DomainRef) = Require(input,domainRef)
class Pre(require:Require) extends CommandPre {
 
}
def createPre(require:Require) = new Pre(require)
 class Verify(input:Input, domainRef:DomainRef, pre:Pre, output:Output, eventRaised:EventRaised) extends CommandVerify {
  def go() = {
   // Both maps are empty, so this verification has nothing to check.
   def messages =  Map[String,String]()
   def constraints =  Map[String, () => Boolean]()
   ConstraintsCheker.checkConstraints( constraints, messages )
  }
 }
 def createVerify(input:Input, domainRef: DomainRef, pre:Pre, output:Output, eventRaised:EventRaised) =
   new Verify(input, domainRef, pre, output, eventRaised)
 // Returns f unchanged, giving a handler that already takes Pre the same type as one built by
 // apply.
 def withPre(f:(CancelCommandTypes#Input,CancelCommandTypes#Pre) => CancelCommandTypes#EventRaised):((CancelCommandTypes#Input, CancelCommandTypes#Pre) => CancelCommandTypes#EventRaised) = f
 // Adapts a handler that needs only Input by ignoring the Pre argument.
 def apply(f:(CancelCommandTypes#Input) => CancelCommandTypes#EventRaised):(CancelCommandTypes#Input, CancelCommandTypes#Pre) => CancelCommandTypes#EventRaised = (i:CancelCommandTypes#Input, p:CancelCommandTypes#Pre) => f(i)
  
}
/**
 * Each alias points at the class of the same name in CancelCommand, so generic command code can
 * reach them.
 */
trait CancelCommandTypes extends CommandTypes {
  type Input = CancelCommand.Input  
  type Output = CancelCommand.Output  
  type EventRaised = CancelCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
  type Require = CancelCommand.Require
  type Pre = CancelCommand.Pre
  type Verify = CancelCommand.Verify
}
