/*
 * Defines a command that adds a comment to a named task inside a flow. Require checks the flow and
 * task preconditions against the domain reference, and Pre wraps the Require. prod asks
 * FlowAggregateCode.addCommentToTask for the raised event and pairs it with an empty Output.
 * ActorFragment runs the command from an actor message and replies to the sender with the result
 * or a failure. The create factories and the types trait bind these nested classes to the generic
 * Command framework.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.iteration3.smile.domain.command._
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.stream._
import scala.util.Try
import scala.util.Failure
import scala.util.Success
import play.api.libs.json._
import com.iteration3.smile.common._
import com.quamevex.valeystream.stream._
import com.quamevex.valeydomain.VDJsonReads._
import com.quamevex.valeystream.ValeyStreamWriter

object AddCommentToTaskCommand extends Command[AddCommentToTaskCommandTypes] {
  val fqName:String = "ValeyDomain::Flow.addCommentToTask"
  
  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
  
  /**
   * Resolved on first access only; Try stores a failed lookup instead of throwing it to the
   * caller.
   */
  lazy val streamHandler:Try[DomainStreamHandler] =
    Try{ Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }
  
  lazy val streamWriter:Option[StreamWriter] = Some(ValeyStreamWriter)
  
  
  /**
   * Adapts a handler that ignores Pre into the two-argument form the command uses; withPre accepts
   * a handler already in that form and returns it unchanged.
   */
  def apply(f:Input=>EventRaised):(Input, Pre)=>EventRaised = {
    (input, pre) => f(input)
  }
  def withPre(f:(Input, Pre)=>EventRaised):(Input, Pre)=>EventRaised = {
    f
  }
  
  /**
   * A new FlowAggregateCode is built for every call, and the Output is always empty.
   */
  def prod(input:Input, pre:Pre, domainRef:DomainRef):(EventRaised, Output) = {
    (
      (new FlowAggregateCode(domainRef)).addCommentToTask(input, pre)
      
    ,
      new Output()
    )
  }
  
  case class QMessage(aggregate:FlowAggregate, input:Input)
  
  case class Input(flowId:ObjectId, taskName:String, comment:String, userName:String) extends CommandInput {
    
    def toJson:play.api.libs.json.JsObject = {
      play.api.libs.json.Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]
    }
    
    /**
     * Each field is null-checked so printing a partly built Input yields "field=null" rather than
     * throwing.
     */
    override def toString():String = {
      "AddCommentToTaskCommand.Input(" +
      (if (flowId == null) "flowId=null" else ("flowId=" + this.flowId.toString())) + "," +
      (if (taskName == null) "taskName=null" else ("taskName=" + this.taskName.toString())) + "," +
      (if (comment == null) "comment=null" else ("comment=" + this.comment.toString())) + "," +
      (if (userName == null) "userName=null" else ("userName=" + this.userName.toString())) + 
      ")"
    }
  }
  object Input {
    /**
     * Writes all four fields under their own names; serialising flowId needs an implicit Writes
     * for ObjectId in scope.
     */
    implicit val jsonWrites = new play.api.libs.json.Writes[Input] {
      def writes(me:Input):play.api.libs.json.JsObject = play.api.libs.json.Json.obj(
        "flowId" -> play.api.libs.json.Json.toJson(me.flowId),
        "taskName" -> play.api.libs.json.Json.toJson(me.taskName),
        "comment" -> play.api.libs.json.Json.toJson(me.comment),
        "userName" -> play.api.libs.json.Json.toJson(me.userName)
      )
    }
  }
  
  
  
  case class Require(input:Input, domainRef:DomainRef) extends CommandRequire {
    def forceCompute():Unit = {}
    
    /**
     * Lazy, so the domain lookup runs only when a constraint is evaluated, and at most once per
     * Require.
     */
    lazy val flowIdExists:Boolean = domainRef.flowDomain.flowIdExists(input.flowId)
    
    /**
     * Yields true when the flow is missing, so an unknown flowId does not also produce a
     * taskNameExists failure and the task lookup is never run on a missing flow.
     */
    lazy val taskNameExists:Boolean = {if (flowIdExists) {
      domainRef.flowDomain.taskNameExists(input.flowId, input.taskName)
    } else {
      true
    }}
    
    /**
     * Keys must match those in _constraints so each failing check finds its message.
     */
    def _messages:Map[String, String] = Map[String, String]("flowIdExists" -> s"failed:flowIdExists", "taskNameExists" -> s"failed:taskNameExists")
    
    def _constraints:Map[String, ()=>Boolean] = Map[String, () => Boolean](
      "flowIdExists" -> (() => flowIdExists),
      "taskNameExists" -> (() => taskNameExists)
    )
    /**
     * go passes both the checks and their messages to the checker; failFirst passes only the
     * checks.
     */
    def go():Map[String, String] = ConstraintsCheker.checkConstraints(_constraints, _messages)
    def failFirst():Option[String] = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }
  
  
  
  /**
   * Holds the Require but exposes nothing from it.
   */
  class Pre(require:Require) extends CommandPre {
  }
  
  
  
  case class Output() extends CommandOutput {
    
    /**
     * Uses Output.jsonWrites, which always yields an empty JSON object.
     */
    def toJson:play.api.libs.json.JsObject = {
      play.api.libs.json.Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]
    }
    
    override def toString():String = "Output()"
  }
  object Output {
    implicit val jsonWrites = new play.api.libs.json.Writes[Output] {
      def writes(me:Output):play.api.libs.json.JsObject = play.api.libs.json.Json.obj(
        
      )
    }
  }
  
  object EventRaised {
    /**
     * Tagging sits in a second parameter list, so copy keeps the current tagging while withTagging
     * swaps it; eventList always holds exactly the one event.
     */
    class Apply(val comment:CommentAddedToTask)(val tagging:Tagging = new Tagging()) extends EventRaised {
      def copy(comment:CommentAddedToTask = this.comment):Apply = new Apply(comment)(tagging)
      def withTagging(tag:Tagging) = new Apply(comment)(tag)
      val eventList = List(comment)
    }
    class Later(val comment:CommentAddedToTaskLater)(val tagging:Tagging = new Tagging()) extends EventRaised {
      def copy(comment:CommentAddedToTaskLater = this.comment):Later = new Later(comment)(tagging)
      def withTagging(tag:Tagging) = new Later(comment)(tag)
      val eventList = List(comment)
    }
    /**
     * Both factories start the event with a default Tagging.
     */
    def apply(comment:CommentAddedToTask):Apply = new Apply(comment)()
    def later(comment:CommentAddedToTaskLater):Later = new Later(comment)()
  }
  trait EventRaised extends CommandEventRaised {
    /**
     * A cast to the wrong class throws, and Try turns that into None instead of an exception.
     */
    def asApply:Option[EventRaised.Apply] = Try{this.asInstanceOf[EventRaised.Apply]}.toOption
    def asLater:Option[EventRaised.Later] = Try{this.asInstanceOf[EventRaised.Later]}.toOption
  }
  
  trait ActorFragment {
    this: akka.actor.Actor =>
    
    def act(actorMessage:QMessage) = {
      
      // Any exception from executeAllTheWay is caught and sent back as Status.Failure, so a caller
      // waiting on an ask gets a failed reply rather than a timeout.
      Try{ AddCommentToTaskCommand.executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef) } match {
        case Success(output) => sender() ! output
        case Failure(e) => sender() ! akka.actor.Status.Failure(e)
      }
    }
  }
  
  /**
   * Both maps are empty, so this check looks at none of the values it receives.
   */
  class Verify(input:Input, domainRef:DomainRef, pre:Pre, output:Output, eventRaised:EventRaised)
  extends CommandVerify {
    def go():Map[String, String] = {
      def messages:Map[String, String] = 
        Map[String, String](
          
        )
      def constraints:Map[String, ()=>Boolean] = 
        Map[String, ()=>Boolean](
          
        )
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }
  
  
  /**
   * Each call asks Smile for a DomainRef again.
   */
  def createDomainRef:DomainRef = Smile.grab[DomainRef]
  def createRequire(input:Input, domainRef:DomainRef):Require = new Require(input, domainRef)
  def createPre(require:Require):Pre = new Pre(require)
  def createVerify(input:Input, domainRef:DomainRef, pre:Pre, output:Output, eventRaised:EventRaised):Verify = new Verify(input, domainRef, pre, output, eventRaised)
}

/**
 * Maps the framework's abstract type members onto the nested classes of AddCommentToTaskCommand.
 */
trait AddCommentToTaskCommandTypes extends CommandTypes {
  type Input = AddCommentToTaskCommand.Input
  type Output = AddCommentToTaskCommand.Output
  type EventRaised = AddCommentToTaskCommand.EventRaised
  
  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
  
  type Require = AddCommentToTaskCommand.Require
  type Pre = AddCommentToTaskCommand.Pre
  type Verify = AddCommentToTaskCommand.Verify
}
