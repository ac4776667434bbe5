/*
 * Defines the rescue command for a flow as a set of types and factories that plug into the generic
 * Command framework. Require holds lazy checks that the flow exists and sits in the exception or
 * exit queue, and Pre wraps that Require. prod then builds a fresh FlowAggregateCode over the
 * domain reference, lets its rescue method pick the event and pairs it with an empty Output.
 * Verify then runs an empty constraint set. An actor mixing in ActorFragment runs the command
 * through executeAllTheWay and replies to the sender with the output or a Status.Failure.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.quamevex.valeystream.stream.FlowCompleted
import com.quamevex.valeystream.stream.FlowDocumentUpdated
import com.quamevex.valeystream.stream.FlowExitCheckException
import com.quamevex.valeystream.stream.FlowExitCheckFailed
import akka.actor._
import scala.util.{Try, Success, Failure}
import play.api.libs.json._
import com.iteration3._
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._

object RescueCommand extends Command[RescueCommandTypes] {

  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef

  /**
   * A new aggregate is built for each call, so no aggregate state carries over between
   * invocations; the Output carries no data, and all results travel in the returned event.
   */
  def prod(input:Input, pre:Pre, domainRef:DomainRef):(EventRaised, Output) = {
  
    val aggr = new FlowAggregateCode(domainRef)
  
    (aggr.rescue(input, pre), Output())
  }

  def withPre(f:(Input, Pre)=>(EventRaised)) = f
  /**
   * Adapts a handler that only needs the input into the two-argument form the framework expects,
   * discarding Pre.
   */
  def apply(f:(Input)=>(EventRaised)) = {
    (input:Input, pre:Pre) => {
      f(input)
    }
  }

  /**
   * Qualified command name as a plain string; nothing here ties it to a class or method.
   */
  val fqName = "ValeyDomain::Flow.rescue"
  
  def createDomainRef = {
    Smile.grab[DomainRef]
  }

  def createRequire(input:Input, domainRef:DomainRef):Require = {
  
    Require(input, domainRef)
  }

  /**
   * The lookup runs once, on first access, and any exception from it is kept as a Failure instead
   * of being thrown to the caller.
   */
  lazy val streamHandler = Try{Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")}
  lazy val streamWriter:Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

  def createPre(require:Require) = {
  
    new Pre(require)
  }

  def createVerify(input:Input, domainRef:DomainRef, pre: Pre, output:Output, eventRaised:EventRaised) = {
  
    new Verify(input,domainRef,pre,output,eventRaised)
  }

  case class QMessage(aggregate:FlowAggregate , input:Input)

  
  trait ActorFragment {
    // The self-type forces this fragment to be mixed into an Actor, which is what makes sender
    // available in act.
    this:Actor =>
  
    /**
     * Any exception from executing the command is caught, and the actor replies with
     * akka.actor.Status.Failure, so a caller using the ask pattern sees a failed future instead of
     * waiting for a reply that never comes.
     */
    def act(actorMessage: QMessage) = {
  
    	Try{
    	  
    	  RescueCommand.executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)
  
    	} match {
    	  
    	  case Success(output) => {
    	    
    	    sender ! output
    	  }
    	  case Failure(e)  => {
    	    
    	    sender ! akka.actor.Status.Failure(e)
    	  }
    	}
    }
  }
  
  case class Input(flowId:ObjectId, documentJson:String) extends CommandInput {
      def toJson:play.api.libs.json.JsObject = 
    play.api.libs.json.Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]
  
    /**
     * Each field is null-checked before calling toString on it, so printing a partly built input
     * never throws.
     */
    override def toString() = "RescueCommand.Input(" +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (documentJson == null) "documentJson=null" else "documentJson=" + documentJson.toString) + ")"
  }
  
  object Input {
    
    implicit val jsonWrites = new play.api.libs.json.Writes[Input] {
    def writes(me:Input) = play.api.libs.json.Json.obj(
      "flowId" -> me.flowId,
      "documentJson" -> me.documentJson)
    }

  
  }
  
  case class Require(input:Input, domainRef:DomainRef)  extends CommandRequire {
  
  
    def forceCompute() = {
      
      
    }
  
    /**
     * Lazy, so the domain lookup runs at most once per Require, however many times the constraint
     * thunk is invoked.
     */
    lazy val flowIdExists = domainRef.flowDomain.flowIdExists(
      flowId=input.flowId            )
  
    /**
     * Short-circuits on existence: for a flow id that does not exist this yields true, so a
     * missing flow fails only the flowIdExists constraint and the queue lookups are never made.
     */
    lazy val flowInExceptionOrExitQ = {
    
       if (flowIdExists){
         
    	 domainRef.flowDomain.isInExceptionQ(
    			 flowId=input.flowId ) || 
         domainRef.flowDomain.isInExitQ(
             flowId=input.flowId )
       }
       else {
         true 
       }
      
    }
  
  
  
    /**
     * Keys must match those in _constraints one for one, since both maps are passed together to
     * the checker.
     */
    def _messages = Map(
      "flowIdExists" -> s"""failed:flowIdExists""",
      "flowInExceptionOrExitQ" -> s"""failed:flowInExceptionOrExitQ""" )
  
    /**
     * Values are thunks, so no lazy check is forced until the checker calls it.
     */
    def _constraints:Map[String, ()=>Boolean] = Map(
      "flowIdExists" -> (()=>{flowIdExists}),
      "flowInExceptionOrExitQ" -> (()=>{flowInExceptionOrExitQ}) )
  
  
    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
  
    /**
     * Takes only the constraint map, so unlike go it is given no failure messages.
     */
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }
  
  class Pre(require:Require) extends CommandPre {
  
  }
  
  case class Output() extends CommandOutput {
      def toJson:play.api.libs.json.JsObject = 
    play.api.libs.json.Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]
  
    override def toString() = "Output()"
  }
  
  object Output {
    
    implicit val jsonWrites = new play.api.libs.json.Writes[Output] {
    def writes(me:Output) = play.api.libs.json.Json.obj()
    }

  
  }
  
  trait EventRaised extends CommandEventRaised {

      /**
       * Each asX method casts inside Try and turns a ClassCastException into None; for example,
       * calling asExitEx on a Completed event returns None, while asCompleted returns Some.
       */
      def asExitEx  :Option[EventRaised.ExitEx] = Try{this.asInstanceOf[EventRaised.ExitEx]} match {case Success(x) => Some(x) ; case Failure(e) => None}
  
      def asExitCheck  :Option[EventRaised.ExitCheck] = Try{this.asInstanceOf[EventRaised.ExitCheck]} match {case Success(x) => Some(x) ; case Failure(e) => None}
  
      def asCompleted  :Option[EventRaised.Completed] = Try{this.asInstanceOf[EventRaised.Completed]} match {case Success(x) => Some(x) ; case Failure(e) => None}
  
      def asChildCompleted  :Option[EventRaised.ChildCompleted] = Try{this.asInstanceOf[EventRaised.ChildCompleted]} match {case Success(x) => Some(x) ; case Failure(e) => None}
  }
  
  object EventRaised {
  
    // Composite event n=2, flowDocumentUpdated x flowExitCheckException 
    def exitEx(docUpdated:FlowDocumentUpdated, exitCheckException:FlowExitCheckException) = new ExitEx(docUpdated, exitCheckException)()
  
    /**
     * Tagging sits in a second parameter list with a fresh default, so copy keeps the current
     * tagging while withTagging swaps it and leaves both events unchanged.
     */
    class ExitEx(val docUpdated:FlowDocumentUpdated, val exitCheckException:FlowExitCheckException)(val tagging:Tagging = new Tagging()) extends EventRaised{
  
      def copy(docUpdated:FlowDocumentUpdated = docUpdated, exitCheckException:FlowExitCheckException = exitCheckException) = new ExitEx(docUpdated, exitCheckException)(tagging)
      def withTagging(tag:Tagging) = new ExitEx(docUpdated, exitCheckException)(tag)
  
      /**
       * The document update always comes first, followed by the outcome event; the other three
       * variants keep the same order.
       */
      val eventList = List(docUpdated, exitCheckException)
    }
  
    // Composite event n=2, flowDocumentUpdated x flowExitCheckFailed 
    def exitCheck(docUpdated:FlowDocumentUpdated, flowExitCheck:FlowExitCheckFailed) = new ExitCheck(docUpdated, flowExitCheck)()
  
    class ExitCheck(val docUpdated:FlowDocumentUpdated, val flowExitCheck:FlowExitCheckFailed)(val tagging:Tagging = new Tagging()) extends EventRaised{
  
      def copy(docUpdated:FlowDocumentUpdated = docUpdated, flowExitCheck:FlowExitCheckFailed = flowExitCheck) = new ExitCheck(docUpdated, flowExitCheck)(tagging)
      def withTagging(tag:Tagging) = new ExitCheck(docUpdated, flowExitCheck)(tag)
  
      val eventList = List(docUpdated, flowExitCheck)
    }
  
    // Composite event n=2, flowDocumentUpdated x flowCompleted 
    def completed(docUpdated:FlowDocumentUpdated, flowCompleted:FlowCompleted) = new Completed(docUpdated, flowCompleted)()
  
    class Completed(val docUpdated:FlowDocumentUpdated, val flowCompleted:FlowCompleted)(val tagging:Tagging = new Tagging()) extends EventRaised{
  
      def copy(docUpdated:FlowDocumentUpdated = docUpdated, flowCompleted:FlowCompleted = flowCompleted) = new Completed(docUpdated, flowCompleted)(tagging)
      def withTagging(tag:Tagging) = new Completed(docUpdated, flowCompleted)(tag)
  
      val eventList = List(docUpdated, flowCompleted)
    }
  
    // Composite event n=2, flowDocumentUpdated x childFlowCompleted 
    def childCompleted(docUpdated:FlowDocumentUpdated, childFlowCompleted:com.quamevex.valeystream.stream.ChildFlowCompleted) = new ChildCompleted(docUpdated, childFlowCompleted)()
  
    class ChildCompleted(val docUpdated:FlowDocumentUpdated, val childFlowCompleted:com.quamevex.valeystream.stream.ChildFlowCompleted)(val tagging:Tagging = new Tagging()) extends EventRaised{
  
      def copy(docUpdated:FlowDocumentUpdated = docUpdated, childFlowCompleted:com.quamevex.valeystream.stream.ChildFlowCompleted = childFlowCompleted) = new ChildCompleted(docUpdated, childFlowCompleted)(tagging)
      def withTagging(tag:Tagging) = new ChildCompleted(docUpdated, childFlowCompleted)(tag)
  
      val eventList = List(docUpdated, childFlowCompleted)
    }
  
  }
  
  /**
   * Verify has no post-conditions: both maps are empty, so the checker is called with nothing to
   * evaluate.
   */
  class Verify(input:Input, domainRef:DomainRef, pre:Pre, output:Output, eventRaised:EventRaised) extends CommandVerify {
  
    def go() = {
  
      def messages = Map[String, String](
      )
  
      def constraints:Map[String, ()=>Boolean] =  Map(
      )
  
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

}

/**
 * Binds each abstract type member of CommandTypes to the concrete classes above, which lets the
 * generic Command machinery type-check this command.
 */
trait RescueCommandTypes extends CommandTypes {
  type Input = RescueCommand.Input
  type Output = RescueCommand.Output
  type EventRaised = RescueCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
  type Require = RescueCommand.Require
  type Pre = RescueCommand.Pre
  type Verify = RescueCommand.Verify
}
