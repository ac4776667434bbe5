/*
 * Defines the release command for a flow: a JSON-writable input naming the flow and an optional
 * net, an empty output, and an event pairing a FlowStallUnset with FlowCreated events. Require
 * checks that the flow and any named net exist. prod passes the input and Pre to
 * FlowAggregateCode's release to build the event. The create* factories build the domain reference
 * and the check objects. An actor mixin runs the whole command and replies with the result.
 */
package com.quamevex.valeydomain.aggregate.flow

import play.api.libs.json._
import com.iteration3.smile.domain.command._
import akka.actor.Status
import scala.util.{Try, Success, Failure}
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.stream._
import com.iteration3.smile.common.ConstraintsCheker
import com.quamevex.valeystream.stream._

object ReleaseCommand extends Command[ReleaseCommandTypes] {
  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef

  case class Input(fqFlowName: String, netName: Option[String] = None) extends CommandInput {
    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * Prints a literal null for either field instead of failing, for example
     * ReleaseCommand.Input(fqFlowName=null,netName=None).
     */
    override def toString(): String = s"ReleaseCommand.Input(${if(this.fqFlowName == null) "fqFlowName=null" else "fqFlowName="+this.fqFlowName.toString},${if(this.netName == null) "netName=null" else "netName="+this.netName.toString})"
  }
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "fqFlowName" -> Json.toJson(me.fqFlowName),
        "netName" -> Json.toJson(me.netName)
      )
    }
  }

  case class Output() extends CommandOutput {
    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString(): String = "Output()"
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj()
    }
  }

  /**
   * Tagging sits in a second parameter list, so copy keeps the current tagging while withTagging
   * swaps it.
   */
  class EventRaised(val set: FlowStallUnset, val created: List[com.quamevex.valeystream.stream.FlowCreated] = Nil)(val tagging:Tagging = new Tagging()) extends CommandEventRaised {
    def copy(set: FlowStallUnset = this.set, created: List[com.quamevex.valeystream.stream.FlowCreated] = this.created): EventRaised = {
      new EventRaised(set, created)(tagging)
    }
    def withTagging(tag:Tagging): EventRaised = {
      new EventRaised(set, created)(tag)
    }
    /**
     * The created list is one element here, not spread out, so eventList always has exactly two
     * entries.
     */
    val eventList:List[Product with java.io.Serializable] = List(set, created)
  }
  object EventRaised {
    def apply(set: FlowStallUnset, created: List[com.quamevex.valeystream.stream.FlowCreated] = Nil): EventRaised = new EventRaised(set, created)()
  }

  /**
   * The output carries no data, so all of the command's effect is in the returned event.
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
    val e = new com.quamevex.valeydomain.aggregate.flow.FlowAggregateCode(domainRef).release.apply(input, pre)
    e -> Output()
  }

  //precondition
  def withPre(f: (Input, Pre) => EventRaised):(Input, Pre) => EventRaised = f
  /**
   * Adapts a handler that ignores the precondition object to the two-argument form that the
   * command expects.
   */
  def apply(f: (Input) => EventRaised):(Input, Pre) => EventRaised = (input: Input, pre: Pre) => {f(input)}

  val fqName:String = "ValeyDomain::Flow.release"

  lazy val streamHandler:Try[DomainStreamHandler] = {
    // Wrapped in Try, so a failed lookup is kept as a Failure on first access instead of being
    // thrown.
    Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  }

  lazy val streamWriter:Option[StreamWriter] = {
    Some(com.quamevex.valeystream.ValeyStreamWriter)
  }

  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {
    def go(): Map[String, String] = {
      // No post-conditions are declared, so checkConstraints gets empty maps.
      def constraints:Map[String, () => Boolean] = Map()
      def messages:Map[String, String] = Map()

      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

  //check requirements with this
  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)

    // each requirement is a Boolean checked by the constraints below
    lazy val flowNameExists = domainRef.flowDomain.flowNameExists(input.fqFlowName)
    /**
     * Counts as passing when no net name is given or the flow is unknown. An unknown flow is then
     * reported only under flowNameExists.
     */
    lazy val netExists = if(flowNameExists && input.netName.present) domainRef.flowDomain.netExistsForFlow(input.fqFlowName, input.netName.get) else true

    def forceCompute() {}
    def _messages:Map[String, String] = Map(
        ("flowNameExists"-> s"failed:flowNameExists"),
        ("netExists"-> s"failed:netExists")
    )
    /**
     * Keys must match those in _messages so each failing check can be paired with its text.
     */
    def _constraints:Map[String, () => Boolean] = Map(
        ("flowNameExists"-> flowNameExists _),
        ("netExists"-> netExists _)
    )
  }

  class Pre(require: Require) extends CommandPre

  def createDomainRef:DomainRef = Smile.grab[DomainRef]
  def createRequire(input: Input, domainRef: DomainRef):Require = Require(input, domainRef)
  def createPre(require: Require):Pre = {
    new Pre(require)
  }
  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised):Verify = {
    new Verify(input, domainRef, pre, output, eventRaised)
  }

  case class QMessage(aggregate: FlowAggregate, input: Input)
  trait ActorFragment {
    this:akka.actor.Actor => //the actor

    def act(actorMessage:QMessage):Unit = {
      // Any exception from running the command is caught here rather than escaping the actor.
      val r = Try{ReleaseCommand.executeAllTheWay(actorMessage.input)(actorMessage.aggregate.domainRef).asInstanceOf[Output]}
      r match {
        case Success(r) =>
          sender() ! r
        case Failure(c) =>
          // Replying with Status.Failure lets an ask on this actor complete with the error instead
          // of timing out.
          sender() ! Status.Failure(c)
      }
    }
  }
}
