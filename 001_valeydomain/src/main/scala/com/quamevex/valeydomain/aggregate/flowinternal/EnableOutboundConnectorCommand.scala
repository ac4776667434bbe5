/*
 * Defines the command that enables an outbound connector for one task of a flow, identified by a
 * flow id and a task name. prod hands the input and Pre to
 * FlowInternalAggregateCode.enableOutboundConnector, which returns the raised event, and pairs
 * that event with an empty Output. The trait binds the Command framework's associated types to the
 * classes nested in the object. Require and Verify pass empty constraint and message maps to
 * ConstraintsCheker, so they are given nothing to check.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

import com.iteration3.Smile
import com.iteration3.smile.common._
import com.iteration3.smile.stream._
import com.iteration3.smile.domain.command._
import play.api.libs.json._
import com.iteration3.smile.{ObjectId, ObjectIdWrites}
import com.quamevex.valeystream.stream.OutboundConnectorEnabled
import scala.util.Try

// -------------------------------------------------------------------------------------------------
// Smile Command (Header) ENABLE_OUTBOUND_CONNECTOR

trait EnableOutboundConnectorCommandTypes extends CommandTypes {
  /**
   * These aliases point the generic Command machinery at the nested classes, so createRequire,
   * createVerify and prod are typed by them.
   */
  type Input = EnableOutboundConnectorCommand.Input
  type Output = EnableOutboundConnectorCommand.Output
  type EventRaised = EnableOutboundConnectorCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.flowinternal.DomainRef
  type Require = EnableOutboundConnectorCommand.Require
  type Pre = EnableOutboundConnectorCommand.Pre
  type Verify = EnableOutboundConnectorCommand.Verify
}

// -------------------------------------------------------------------------------------------------
// Smile Command (Body) ENABLE_OUTBOUND_CONNECTOR

object EnableOutboundConnectorCommand extends Command[EnableOutboundConnectorCommandTypes] {

  type DomainRef = com.quamevex.valeydomain.aggregate.flowinternal.DomainRef

  override val fqName = "ValeyDomain::FlowInternal.enableOutboundConnector"

  override lazy val streamHandler =
    // Lazy, so the named lookup runs on first access only; Try turns a failed lookup into a
    // Failure value instead of a thrown exception.
    Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  
  override lazy val streamWriter: Option[StreamWriter] = {
    Some(com.quamevex.valeystream.ValeyStreamWriter)
  }

  case class Input(
    flowId: ObjectId,
    taskName: String) extends CommandInput {

    /**
     * Resolves the implicit jsonWrites in the companion; the cast holds because that writer always
     * builds a Json.obj.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Each field is null-checked before toString is called, so printing an input with a null field
     * does not throw.
     */
    override def toString(): String = "EnableOutboundConnectorCommand.Input(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + ")"
  }

  object Input {

    implicit val jsonWrites = new Writes[Input] {
      override def writes(me: Input) = Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "taskName" -> Json.toJson(me.taskName))
    }
  }

  case class Require(
      input: Input,
      domainRef: DomainRef) extends CommandRequire {

    override def forceCompute() {}

    override def _messages: Map[String, String] = Map[String, String](
      // Empty messages
    )

    /**
     * Both maps are empty, so go and failFirst below receive no constraints to evaluate.
     */
    override def _constraints: Map[String, () => scala.Boolean] = Map(
      // Empty constraints
    )
    override def go(): Map[String, String] = ConstraintsCheker.checkConstraints(_constraints, _messages)
    override def failFirst(): Option[String] = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  class Pre(require: Require) extends CommandPre

  case class Output() extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {

    implicit val jsonWrites = new Writes[Output] {
      override def writes(me: Output) = Json.obj()
    }
  }

  /**
   * Tagging sits in a second parameter list with a default, so it is left out of the first-list
   * arguments that copy takes.
   */
  class EventRaised(
    val outboundConnectorEnabled: OutboundConnectorEnabled)(
        val tagging: Tagging = new Tagging()) extends CommandEventRaised {
    /**
     * copy keeps the current tagging, while withTagging swaps only the tagging and keeps the
     * event.
     */
    def copy(outboundConnectorEnabled: OutboundConnectorEnabled = this.outboundConnectorEnabled): EventRaised =
      new EventRaised(outboundConnectorEnabled)(tagging)
    def withTagging(tag: Tagging): EventRaised = new EventRaised(outboundConnectorEnabled)(tag)
    /**
     * Always exactly one element: the single event this command raises.
     */
    val eventList: List[OutboundConnectorEnabled] = List(outboundConnectorEnabled)
  }

  object EventRaised {
    def apply(outboundConnectorEnabled: OutboundConnectorEnabled): EventRaised =
      // The empty second argument list picks the default, a fresh Tagging.
      new EventRaised(outboundConnectorEnabled)()
  }

  def prod(
    input: Input,
    pre: Pre,
    domainRef: DomainRef): (EventRaised, Output) =
    // The aggregate code builds the event; Pre is passed through unchanged and the Output carries
    // no data.
    new FlowInternalAggregateCode(domainRef).enableOutboundConnector(input, pre) -> Output()

  /**
   * Returns f unchanged, for handlers that need both the input and Pre.
   */
  def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f

  /**
   * Wraps a handler that needs only the input; the Pre argument is ignored.
   */
  def apply(f: Input => EventRaised): (Input, Pre) => EventRaised = (input, pre) => f(input)

  override def createDomainRef = Smile.grab[DomainRef]
  override def createRequire(input: Input, domainRef: DomainRef): Require = Require(input, domainRef)
  override def createPre(require: Require): Pre = new Pre(require)
  override def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised): Verify =
    new Verify(input, domainRef, pre, output, eventRaised)

  class Verify(
      input: Input,
      domainRef: DomainRef,
      pre: Pre,
      output: Output,
      eventRaised: EventRaised) extends CommandVerify {

    /**
     * The maps are rebuilt on each call and are empty, so the check has no rules to apply.
     */
    override def go(): Map[String, String] = {
      def messages: Map[String, String] = Map(
          // Empty messages
      )
      def constraints: Map[String, () => Boolean] = Map(
          // Empty constraints
      )
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }
}
