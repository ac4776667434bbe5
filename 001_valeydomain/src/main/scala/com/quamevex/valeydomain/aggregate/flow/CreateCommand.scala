/*
 * Defines the flow-creation command as one object that binds its input, output, raised events and
 * checks into the Command framework through CreateCommandTypes. Require holds the preconditions as
 * lazy flags, and each check after flowNameExists defers to it, so a missing flow reports exactly
 * one failure. The work itself goes through prod to FlowAggregateCode.create, which yields an
 * Apply or Stalled event plus an Output with the new flowId. ActorFragment runs the whole command
 * for a QMessage and replies to the sender with the Output or an Akka failure status.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.quamevex.valeystream.stream._
import com.quamevex.valeystream._
import akka.actor.Actor
import scala.util.{ Try, Success, Failure }
import com.iteration3._
import com.iteration3.smile._
import com.iteration3.smile.stream.{ StreamWriter, Tagging }
import play.api.libs.json._
import com.iteration3.smile.common.ConstraintsCheker

import com.iteration3.smile.domain.command.Command
import com.iteration3.smile.domain.command.CommandInput
import com.iteration3.smile.domain.command.CommandRequire
import com.iteration3.smile.domain.command.CommandPre
import com.iteration3.smile.domain.command.CommandOutput
import com.iteration3.smile.domain.command.CommandEventRaised
import com.iteration3.smile.domain.command.CommandVerify
import com.iteration3.smile.domain.command.CommandTypes
import com.iteration3.smile.domain.command.DomainStreamHandler

object CreateCommand extends Command[CreateCommandTypes] {
  /**
   * Carries the aggregate only so act can take its domainRef; the input travels with it.
   */
  case class QMessage(aggregate: FlowAggregate, input: Input)

  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
  val fqName: String = "ValeyDomain::Flow.create"

  /**
   * The lookup runs on first access, and any exception is kept in the Try instead of being thrown
   * at object initialisation.
   */
  lazy val streamHandler: Try[DomainStreamHandler] = Try[DomainStreamHandler](Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  /**
   * Only fqFlowName is required; an omitted initDocument is the text of an empty JSON object, and
   * netName and priority fall back to "Default" and 1.
   */
  case class Input(fqFlowName:String,netName:String="Default",priority:Int=1,initDocument:String="{}",teamCode:Option[String]=None,source:Option[String]=None,whoCreated:Option[String]=None,parentTaskId:Option[ObjectId]=None,withFlowId:Option[ObjectId]=None) extends CommandInput {
    
    override def toString(): String = s"CreateCommand.Input(fqFlowName=$fqFlowName,netName=$netName,priority=$priority,initDocument=$initDocument,teamCode=$teamCode,source=$source,whoCreated=$whoCreated,parentTaskId=$parentTaskId,withFlowId=$withFlowId)"

    /**
     * The cast holds because jsonWrites always builds its result with Json.obj.
     */
    def toJson: JsObject = { Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject] }
  }
  object Input {
    /**
     * Writes all nine fields, default values included, under their Scala field names.
     */
    implicit val jsonWrites = new Writes[Input] { 
      def writes(me: Input): JsObject = Json.obj(
        "fqFlowName" -> Json.toJson(me.fqFlowName),
        "netName" -> Json.toJson(me.netName),
        "priority" -> Json.toJson(me.priority),
        "initDocument" -> Json.toJson(me.initDocument),
        "teamCode" -> Json.toJson(me.teamCode),
        "source" -> Json.toJson(me.source),
        "whoCreated" -> Json.toJson(me.whoCreated),
        "parentTaskId" -> Json.toJson(me.parentTaskId),
        "withFlowId" -> Json.toJson(me.withFlowId)
      )
    }
  }

  case class Output(flowId:ObjectId) extends CommandOutput {
  
    override def toString(): String = s"Output(flowId=$flowId)"

    def toJson: JsObject = { Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject] }
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] { 
      def writes(me: Output): JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId)
      )
    }
  }

  trait EventRaised extends CommandEventRaised {
  
    // None when this event is not of the requested kind
    def asApply: Option[EventRaised.Apply] = Try(this.asInstanceOf[EventRaised.Apply]).toOption
    def asStalled: Option[EventRaised.Stalled] = Try(this.asInstanceOf[EventRaised.Stalled]).toOption
  }
  object EventRaised {
  
    /**
     * Tagging sits in a second parameter list, so copy keeps the current tagging while withTagging
     * replaces it; eventList wraps the single created event.
     */
    class Apply(val flowCreated:FlowCreated)(val tagging:Tagging = new Tagging()) extends EventRaised {

      def copy(flowCreated:FlowCreated = this.flowCreated):Apply = new Apply(flowCreated)(tagging)
      def withTagging(tag:Tagging):Apply = new Apply(flowCreated)(tag)
      val eventList: List[FlowCreated] = List(flowCreated)
    }
  
    /**
     * Starts the event with a fresh Tagging; use withTagging to attach another.
     */
    def apply(flowCreated:FlowCreated):Apply = new Apply(flowCreated)()
    class Stalled(val stalled:FlowStalled)(val tagging:Tagging = new Tagging()) extends EventRaised {

      def copy(stalled:FlowStalled = this.stalled):Stalled = new Stalled(stalled)(tagging)
      def withTagging(tag:Tagging):Stalled = new Stalled(stalled)(tag)
      val eventList: List[FlowStalled] = List(stalled)
    }
  
    def stalled(stalled:FlowStalled):Stalled = new Stalled(stalled)()
  }

  case class Require(input:Input, domainRef:DomainRef) extends CommandRequire {
  
    import input._
  
    /**
     * Every later check depends on this one, so it is the only check that reaches the flow domain
     * for an unknown name.
     */
    lazy val flowNameExists:Boolean = {
      domainRef.flowDomain.flowNameExists(fqFlowName)}

    /**
     * Yields true when the flow name is missing. For an unknown fqFlowName, netExists,
     * canCreateDocument and canCreateDisplayId all come out true, and only flowNameExists is
     * reported.
     */
    lazy val netExists:Boolean = {
      if (flowNameExists) domainRef.flowDomain.netExistsForFlow(fqFlowName,netName)
      else true}

    lazy val canCreateDocument:Boolean = {
      if (flowNameExists && netExists) domainRef.flowDomain.canCreateDocument(fqFlowName,netName,initDocument)
      else true}

    lazy val canCreateDisplayId:Boolean = {
      if (flowNameExists && netExists) domainRef.flowDomain.canCreateDisplayId(fqFlowName,initDocument)
      else true}

    /**
     * Checked against the flow connector only when teamCode.present holds and the flow exists;
     * otherwise it passes.
     */
    lazy val teamCodeMatches:Boolean = {
      if (teamCode.present && flowNameExists) domainRef.flowConnector.teamCodeExistForFlowName(teamCode.get,fqFlowName)
      else true}

    def forceCompute():Unit = {}

    def _messages = Map(
      "flowNameExists" -> s"""failed:flowNameExists""",
      "netExists" -> s"""failed:netExists""",
      "canCreateDocument" -> s"""failed:canCreateDocument""",
      "canCreateDisplayId" -> s"""failed:canCreateDisplayId""",
      "teamCodeMatches" -> s"""failed:teamCodeMatches""")

    /**
     * Keys must match those in _messages, and each value is a closure, so a lazy flag is only
     * evaluated when ConstraintsCheker calls it.
     */
    def _constraints = Map(
      "flowNameExists" -> {() => flowNameExists},
      "netExists" -> {() => netExists},
      "canCreateDocument" -> {() => canCreateDocument},
      "canCreateDisplayId" -> {() => canCreateDisplayId},
      "teamCodeMatches" -> {() => teamCodeMatches})
  
    /**
     * Hands every constraint and message to ConstraintsCheker.checkConstraints and returns its
     * map.
     */
    def go():Map[String,String] = ConstraintsCheker.checkConstraints(_constraints, _messages)

    /**
     * Uses the same constraints but returns ConstraintsCheker.checkConstraintsFailFirst's single
     * optional result.
     */
    def failFirst():Option[String] = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  class Pre(require:Require) extends CommandPre {
  }

  /**
   * Both maps in go are empty, so nothing about the output or event is checked after production.
   */
  class Verify(input:Input, domainRef:DomainRef, pre:Pre, output:Output, eventRaised:EventRaised) extends CommandVerify {
  
    def go():Map[String,String] = {
      def messages: Map[String,String] = Map()
      def constraints: Map[String,() => Boolean] = Map()
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

  /* Client API
   */
  def apply(f:(Input) => (EventRaised,Output)):(Input,Pre) => (EventRaised,Output) = (input:Input, pre:Pre) => f(input)
  /**
   * Returns f unchanged, for callers whose function already takes the Pre.
   */
  def withPre(f:(Input,Pre) => (EventRaised,Output)):(Input,Pre) => (EventRaised,Output) = f
  /**
   * Builds a new FlowAggregateCode on the given domainRef for each call.
   */
  def prod(input:Input, pre:Pre, domainRef:DomainRef):(EventRaised,Output) = new FlowAggregateCode(domainRef).create(input,pre)

  /* Interface with Aggregate
   */
  trait ActorFragment { this:Actor =>
    /**
     * Replies within the same message handling, so sender still names the asker; a thrown
     * exception becomes akka.actor.Status.Failure, which an ask pattern surfaces as a failed
     * future.
     */
    def act(actorMessage:QMessage) = 
      Try[Output](executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)) match {
        case Success(output) => {
          sender ! output
        }

        case Failure(e) => {
          sender ! akka.actor.Status.Failure(e)
        }
      }
  }

  /* Command Factory
   */
  def createDomainRef: DomainRef = {
    // The DomainRef is obtained from Smile.grab rather than built here.
    Smile.grab[DomainRef]
  }

  def createRequire(input:Input, domainRef:DomainRef):Require = {
    Require(input,
      domainRef)
  }

  def createPre(require: Require):Pre = {
    new Pre(require)
  }

  def createVerify(input:Input, domainRef:DomainRef, pre:Pre, output:Output, eventRaised:EventRaised):Verify = {
    new Verify(input, domainRef, pre, output, eventRaised)
  }
}

/**
 * Maps each abstract type of CommandTypes onto the nested classes of CreateCommand, letting
 * Command[CreateCommandTypes] type its generic steps.
 */
trait CreateCommandTypes extends CommandTypes {
  type Input = com.quamevex.valeydomain.aggregate.flow.CreateCommand.Input
  type Output = com.quamevex.valeydomain.aggregate.flow.CreateCommand.Output
  type EventRaised = com.quamevex.valeydomain.aggregate.flow.CreateCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
  type Require = com.quamevex.valeydomain.aggregate.flow.CreateCommand.Require
  type Pre = com.quamevex.valeydomain.aggregate.flow.CreateCommand.Pre
  type Verify = com.quamevex.valeydomain.aggregate.flow.CreateCommand.Verify
}
