/*
 * Defines the addTag command for a flow aggregate: an Input of flow id, tag key and value, an
 * empty Output, and an EventRaised carrying one FlowTagAdded event. An actor mixing in
 * ActorFragment receives a QMessage, runs the command against the aggregate's domainRef and
 * replies to the sender with the Output or an akka Status.Failure. prod takes the event from
 * FlowAggregateCode.addTag, while Require and Verify declare no constraints. The create methods
 * build each stage object, and AddTagCommandTypes binds the CommandTypes members to these classes.
 */
package com.quamevex.valeydomain.aggregate.flow

import _root_.akka.actor.Actor
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import play.api.libs.json._
import com.iteration3.smile.stream.Tagging
import com.quamevex.valeystream.stream.FlowTagAdded
import scala.util.Try
import scala.util.Failure
import scala.util.Success

object AddTagCommand extends Command[AddTagCommandTypes] {

  case class QMessage(aggregate: FlowAggregate, input: Input)

  trait ActorFragment { this: Actor =>

    // Runs the command and replies to the sender with the output or the failure
    def act(actorMessage: QMessage) = Try(executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)) match {
      case Success(output) => sender() ! output
      // Wrapping the exception in Status.Failure makes an ask-based caller's future fail instead
      // of receiving the exception as an ordinary reply.
      case Failure(e) => sender ! akka.actor.Status.Failure(e)
    }

  }

  val fqName = "ValeyDomain::Flow.addTag"
  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
  /**
   * The lookup is deferred to first use and wrapped in Try, so a missing handler is held as a
   * Failure instead of throwing while the object initialises.
   */
  lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

  case class Input(flowId: ObjectId, key: String, value: String) extends CommandInput {
    /**
     * Goes through the companion's implicit jsonWrites; the cast holds because that Writes always
     * builds a JsObject.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * Prints each field as name=value, or name=null, so a null field cannot throw from toString;
     * for example, a null value ends the text with value=null).
     */
    override def toString() = "AddTagCommand.Input(" + (if (flowId == null) "flowId=null" else ("flowId=" + flowId.toString())) + "," + (if (key == null) "key=null" else ("key=" + key.toString())) + "," + (if (value == null) "value=null" else ("value=" + value.toString())) + ")"}
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj("flowId" -> Json.toJson(me.flowId), "key" -> Json.toJson(me.key), "value" -> Json.toJson(me.value))
    }
  }

  case class Output() extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString() = "Output()"
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj()
    }
  }

  class EventRaised (val flowTagAdded: FlowTagAdded) (val tagging: Tagging = new Tagging()) extends CommandEventRaised {
    /**
     * Only the event can be replaced, and the current tagging is carried over, whereas the
     * companion apply starts from a new Tagging.
     */
    def copy(flowTagAdded: FlowTagAdded = this.flowTagAdded) = new EventRaised(flowTagAdded)(tagging)
    def withTagging(tag: Tagging) = new EventRaised(flowTagAdded)(tag)
    /**
     * Holds exactly one event, the FlowTagAdded given at construction.
     */
    val eventList = List(flowTagAdded)
  }
  object EventRaised {
    def apply(flowTagAdded: FlowTagAdded) = new EventRaised(flowTagAdded)()
  }

  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
    def forceCompute() = ()

    /**
     * Both maps are empty, so this command declares no preconditions to check.
     */
    def _messages =
      Map[String, String]()

    def _constraints =
      Map[String, Function0[Boolean]]()

    def go() = {
      ConstraintsCheker.checkConstraints(_constraints, _messages)
    }
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  class Pre(require: Require) extends CommandPre {
  }

  class Verify(input: Input,
    domainRef: DomainRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised) extends CommandVerify {
    def go() = {
      def messages =
        Map[String, String]()

      def constraints =
        Map[String, Function0[Boolean]]()

      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

  /**
   * The output is always an empty Output, so the command's only effect is the raised event.
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = new FlowAggregateCode(domainRef).addTag(input, pre) -> Output()

  def withPre(f: (Input, Pre) => EventRaised) = f
  /**
   * Lifts an event function that ignores Pre into the two-argument form that withPre accepts.
   */
  def apply(f: Input => EventRaised) = (input: Input, pre: Pre) => f(input)

  def createDomainRef = Smile.grab[DomainRef]
  def createRequire(input: Input, domainRef: DomainRef) = new Require(input, domainRef)
  def createPre(require: Require) = new Pre(require)
  def createVerify(input: Input,
    domainRef: DomainRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised) = new Verify(input,
    domainRef,
    pre,
    output,
    eventRaised)
}

trait AddTagCommandTypes extends CommandTypes {
  /**
   * Each alias ties a CommandTypes member to the matching class in AddTagCommand.
   */
  type Input = AddTagCommand.Input
  type Output = AddTagCommand.Output
  type EventRaised = AddTagCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
  type Require = AddTagCommand.Require
  type Pre = AddTagCommand.Pre
  type Verify = AddTagCommand.Verify
}
