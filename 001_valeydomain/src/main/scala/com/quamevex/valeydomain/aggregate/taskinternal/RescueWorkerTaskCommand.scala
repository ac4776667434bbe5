/*
 * Declares the rescueWorkerTask command of the TaskInternal aggregate as a Command object, with a
 * types trait that binds the framework's abstract types to the nested Input, Output, EventRaised,
 * Require, Pre, Verify and DomainRef. The factory signatures set the data path: createRequire
 * pairs the input with a DomainRef, createPre wraps that Require, prod hands input and Pre to
 * TaskInternalAggregateCode and pairs the event it returns with an empty Output, and createVerify
 * takes all of these for post-checks. Require and Verify declare no constraints, so the decision
 * about which of the four events is raised is made entirely inside the aggregate code.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import org.bson.types.ObjectId
import scala.util.Try
import com.iteration3.Smile
import com.iteration3.smile.common.ConstraintsCheker
import play.api.libs.json.JsObject
import play.api.libs.json.Json
import play.api.libs.json.Writes

import com.iteration3.smile.stream.Tagging
import com.quamevex.valeystream.stream._

trait RescueWorkerTaskCommandTypes extends com.iteration3.smile.domain.command.CommandTypes{
  type Input = com.quamevex.valeydomain.aggregate.taskinternal.RescueWorkerTaskCommand.Input
  type Output = com.quamevex.valeydomain.aggregate.taskinternal.RescueWorkerTaskCommand.Output
  type EventRaised = com.quamevex.valeydomain.aggregate.taskinternal.RescueWorkerTaskCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
  type Require = com.quamevex.valeydomain.aggregate.taskinternal.RescueWorkerTaskCommand.Require
  type Pre = com.quamevex.valeydomain.aggregate.taskinternal.RescueWorkerTaskCommand.Pre
  type Verify = com.quamevex.valeydomain.aggregate.taskinternal.RescueWorkerTaskCommand.Verify
}

object RescueWorkerTaskCommand extends 
  com.iteration3.smile.domain.command.Command[RescueWorkerTaskCommandTypes]{
  
  val fqName = "ValeyDomain::TaskInternal.rescueWorkerTask"
  
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
  
  /**
   * Lazy, so the annotated lookup runs on first access only, and Try turns a failed lookup into a
   * Failure value instead of an exception at that point.
   */
  lazy val streamHandler: Try[_root_.com.iteration3.smile.domain.command.DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[_root_.com.iteration3.smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

  lazy val streamWriter: Option[com.iteration3.smile.stream.StreamWriter] =
    Some(com.quamevex.valeystream.ValeyStreamWriter)
  
  /**
   * A new TaskInternalAggregateCode is built for every call, so the aggregate code keeps no state
   * between commands here; the Output part of the result is always the empty Output().
   */
  def prod(input: Input, pre: Pre, domainRef: com.quamevex.valeydomain.aggregate.taskinternal.DomainRef): (EventRaised, Output) = (
    new TaskInternalAggregateCode(domainRef).rescueWorkerTask(input, pre),
    Output()
  )
  
  /**
   * Identity helper for handlers that need Pre, while apply below lifts an input-only function
   * into the same two-argument shape by ignoring the Pre argument.
   */
  def withPre(f: (Input, Pre) => EventRaised) = f
  def apply(f: Input => EventRaised): (Input, Pre) => EventRaised = { (input, _) => f(input) }
  
  case class Input (
    taskId: ObjectId, outputJson: String
  ) extends com.iteration3.smile.domain.command.CommandInput{
    /**
     * Serializes through the implicit jsonWrites in the companion, whose writes returns a
     * JsObject, so the cast matches the value produced.
     */
    def toJson = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Guards each field against null, so Input(null, "x") prints
     * RescueWorkerTaskCommand.Input(taskId=null,outputJson=x) instead of throwing.
     */
    override def toString() = {
      "RescueWorkerTaskCommand.Input(" +
      (if(taskId==null) "taskId=null" else "taskId="+taskId.toString) + "," +
      (if(outputJson==null) "outputJson=null" else "outputJson="+outputJson.toString) +
      ")"
    }
  }
  
  object Input{
    import com.iteration3.smile.ObjectIdWrites
    
    implicit val jsonWrites = new Writes[Input]{
      def writes(me: Input): JsObject = {
      Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "outputJson" -> Json.toJson(me.outputJson)
      )
    }}
  }
  
  def createDomainRef: com.quamevex.valeydomain.aggregate.taskinternal.DomainRef = Smile.grab[DomainRef]
  def createRequire(input: Input, domainRef: com.quamevex.valeydomain.aggregate.taskinternal.DomainRef): Require = Require(input, domainRef)
  /**
   * Both constraint and message maps are empty, so this command declares no input preconditions;
   * go and failFirst just pass the empty maps to ConstraintsCheker.
   */
  case class Require (input: Input, domainRef: DomainRef)extends com.iteration3.smile.domain.command.CommandRequire{

    def forceCompute(){
    }
    
    def _messages = Map[String,String]() 
  
    def _constraints = Map[String,Function0[Boolean]]() 
  
    def go(): Map[String,String] = ConstraintsCheker.checkConstraints(_constraints, _messages)
    
    def failFirst(): Option[String] = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }
  
  def createPre(require: Require) = new Pre(require)
  /**
   * Holds the Require only as a constructor argument and exposes no members, so the Pre handed to
   * prod offers nothing extra to read.
   */
  class Pre(require: Require)
  extends com.iteration3.smile.domain.command.CommandPre{
    
  }
  case class Output(
  ) extends com.iteration3.smile.domain.command.CommandOutput{
    /**
     * Through the companion jsonWrites this always yields an empty JSON object.
     */
    def toJson = Json.toJson(this).asInstanceOf[JsObject]

    override def toString() = "Output()"
  }
  
  object Output{
    implicit val jsonWrites = new Writes[Output]{
      def writes(me: Output): JsObject = {
      Json.obj(
      )
    }}
  }
  
  trait EventRaised extends com.iteration3.smile.domain.command.CommandEventRaised{
    /**
     * asInstanceOf to a class does a runtime check, so each accessor is Some only for its own
     * variant, and the failed cast becomes None through Try.
     */
    def asExitEx = Try(this.asInstanceOf[EventRaised.ExitEx]).toOption
    def asApply = Try(this.asInstanceOf[EventRaised.Apply]).toOption
    def asCompleted = Try(this.asInstanceOf[EventRaised.Completed]).toOption
    def asChildCompleted = Try(this.asInstanceOf[EventRaised.ChildCompleted]).toOption
  }
  
  object EventRaised{
    /**
     * Every variant pairs a TaskOutputSaved with one outcome event, eventList keeps saved first,
     * tagging sits in a second parameter list defaulting to a fresh Tagging, copy keeps the
     * current tagging and withTagging replaces it.
     */
    class ExitEx(val saved: TaskOutputSaved, val exitCheckException: TaskExitCheckException)(val tagging: Tagging = new Tagging()) extends EventRaised{
      def copy(saved: TaskOutputSaved = this.saved, exitCheckException: TaskExitCheckException = this.exitCheckException) = new ExitEx(saved, exitCheckException)(tagging)
      val eventList = List(saved, exitCheckException)
      def withTagging(tag: Tagging) = new ExitEx(saved, exitCheckException)(tagging = tag)
    }
    class Apply(val saved: TaskOutputSaved, val failed: TaskExitCheckFailed)(val tagging: Tagging = new Tagging()) extends EventRaised{
      def copy(saved: TaskOutputSaved = this.saved, failed: TaskExitCheckFailed = this.failed) = new Apply(saved, failed)(tagging)
      val eventList = List(saved, failed)
      def withTagging(tag: Tagging) = new Apply(saved, failed)(tagging = tag)
    }
    class Completed(val saved: TaskOutputSaved, val completed: TaskCompleted)(val tagging: Tagging = new Tagging()) extends EventRaised{
      def copy(saved: TaskOutputSaved = this.saved, completed: TaskCompleted = this.completed) = new Completed(saved, completed)(tagging)
      val eventList = List(saved, completed)
      def withTagging(tag: Tagging) = new Completed(saved, completed)(tagging = tag)
    }
    class ChildCompleted(val saved: TaskOutputSaved, val childCompleted: ChildTaskCompleted)(val tagging: Tagging = new Tagging()) extends EventRaised{
      def copy(saved: TaskOutputSaved = this.saved, childCompleted: ChildTaskCompleted = this.childCompleted) = new ChildCompleted(saved, childCompleted)(tagging)
      val eventList = List(saved, childCompleted)
      def withTagging(tag: Tagging) = new ChildCompleted(saved, childCompleted)(tagging = tag)
    }
    
    /**
     * These factories always start with a fresh default Tagging; the one named apply builds the
     * Apply variant, so EventRaised(saved, failed) yields an Apply.
     */
    def exitEx(saved: TaskOutputSaved, exitCheckException: TaskExitCheckException) = new ExitEx(saved, exitCheckException)()
    def apply(saved: TaskOutputSaved, failed: TaskExitCheckFailed) = new Apply(saved, failed)()
    def completed(saved: TaskOutputSaved, completed: TaskCompleted) = new Completed(saved, completed)()
    def childCompleted(saved: TaskOutputSaved, childCompleted: ChildTaskCompleted) = new ChildCompleted(saved, childCompleted)()
  }
  
  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) = new Verify(input, domainRef, pre, output, eventRaised)
  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised)
  extends com.iteration3.smile.domain.command.CommandVerify{
    /**
     * Both maps are empty, so no post-conditions are checked for this command.
     */
    def go(): Map[String,String] = {
      def messages = Map[String,String]() 
    
      def constraints = Map[String,Function0[Boolean]]() 
    
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }
  
}
