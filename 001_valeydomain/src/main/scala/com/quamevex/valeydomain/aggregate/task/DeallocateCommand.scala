/*
 * Defines the deallocate command for a task as nested types that the inherited command machinery
 * wires together. Input carries the task id and an optional user name, and Require checks that the
 * task exists, is not suspended, is manual and is assigned. prod hands the input and Pre to
 * TaskAggregateCode.deallocate to get the EventRaised, and pairs it with an empty Output. The
 * create methods build each stage, and the stream handler and writer are resolved lazily.
 * ActorFragment runs the whole command for a QMessage and replies to the sender with the result or
 * a Status.Failure.
 */
package com.quamevex.valeydomain.aggregate.task

import akka.actor.Actor
import akka.actor.Status
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command.Command
import com.iteration3.smile.domain.command.CommandInput
import com.iteration3.smile.domain.command.CommandOutput
import com.iteration3.smile.domain.command.CommandEventRaised
import com.iteration3.smile.domain.command.CommandRequire
import com.iteration3.smile.domain.command.CommandPre
import com.iteration3.smile.domain.command.CommandVerify
import com.iteration3.smile.domain.command.DomainStreamHandler
import com.iteration3.smile.stream.StreamWriter
import com.iteration3.smile.stream.Tagging
import com.quamevex.valeystream.stream.TaskDeallocated
import play.api.libs.json.Writes
import play.api.libs.json.{Json,JsObject}
import scala.util.{Try, Success, Failure}

object DeallocateCommand extends Command[DeallocateCommandTypes] {
  
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  
  /**
   * Fully qualified name that identifies this command.
   */
  override val fqName = "ValeyDomain::Task.deallocate"
  
  //-- Input --//
  case class Input(taskId:ObjectId, whoDidItUserName:Option[String]=None) extends CommandInput {
    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]
    
    /**
     * Null fields print as "null" instead of throwing, so an Input with only taskId set prints as
     * "DeallocateCommand.Input(taskId=...,whoDidItUserName=None)".
     */
    override def toString() = "DeallocateCommand.Input(" +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (whoDidItUserName == null) "whoDidItUserName=null" else "whoDidItUserName=" + whoDidItUserName.toString) + ")"
  }
  
  object Input {
    /**
     * Writes both fields under their own names; toJson uses this implicit and casts the result to
     * JsObject.
     */
    implicit val jsonWrites = new Writes[Input] {
        def writes(me:Input) = Json.obj(
          "taskId"->me.taskId,
          "whoDidItUserName"->me.whoDidItUserName
        )
      }

  }

  
  //-- Require --//
  case class Require(input:Input, domainRef:DomainRef) extends CommandRequire {
    
    /**
     * Lazy, so the domain lookup runs at most once per Require even though the other three checks
     * read it.
     */
    lazy val taskIdExists:Boolean = 
      domainRef.taskDomain.taskIdExists(input.taskId)
    
    lazy val notSuspended:Boolean = {
      // If the task is missing, this check passes, so only taskIdExists reports the failure rather
      // than all four checks at once; manualTask and assigned follow the same rule.
      if(!taskIdExists) true/*defer to taskIdExists*/ else
      domainRef.taskDomain.notSuspended(input.taskId)
    }
    
    lazy val manualTask:Boolean = {
      if(!taskIdExists) true/*defer to taskIdExists*/ else
      domainRef.taskDomain.isManualTask(input.taskId)
    }
    
    lazy val assigned:Boolean = {
      if(!taskIdExists) true/*defer to taskIdExists*/ else
      domainRef.taskDomain.isAssigned(input.taskId)
    }
  
    /**
     * Left empty because the checks are lazy vals that are evaluated only when their constraint
     * functions are called.
     */
    def forceCompute():Unit = {
      
    }
    
    /**
     * Keys must match those in _constraints so that each failed check can be paired with its
     * message.
     */
    def _messages:Map[String, String] = Map(
      "taskIdExists" -> s"failed:taskIdExists",
      "notSuspended" -> s"failed:notSuspended",
      "manualTask" -> s"failed:manualTask",
      "assigned" -> s"failed:assigned"
    )
    
    /**
     * Each entry is a thunk, so a check is evaluated only when ConstraintsCheker calls it.
     */
    def _constraints:Map[String,()=>Boolean] = Map(
      "taskIdExists" -> { taskIdExists _ },
      "notSuspended" -> { notSuspended _ },
      "manualTask" -> { manualTask _ },
      "assigned" -> { assigned _ }
    )
    
    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
    
    /**
     * Unlike go, this passes no messages, only the constraints.
     */
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
    
  }
  
  //-- Pre --//
  class Pre(
    require:Require
  ) extends CommandPre
  
  //-- Output --//
  case class Output(
  ) extends CommandOutput {
    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]
    
    override def toString() = "Output()"
  }
  
  object Output {
    implicit val jsonWrites = new Writes[Output] {
        // Output has no fields, so it serialises to an empty JSON object.
        def writes(me:Output) = Json.obj()
      }

  }

  
  //-- Event Raised --//
  class EventRaised(
      val deallocated:TaskDeallocated
  )(
    val tagging:Tagging = new Tagging()
  ) extends CommandEventRaised {
    /**
     * Replaces the event but keeps the current tagging; withTagging does the reverse.
     */
    def copy(
      deallocated:TaskDeallocated=this.deallocated
    ) = new EventRaised(
      deallocated
    )(
      tagging = tagging
    )
    
    def withTagging(tag:Tagging) = {
      new EventRaised(
        deallocated=deallocated
      )(
        tagging = tag
      )
    }
    
    /**
     * The single TaskDeallocated event is the only entry.
     */
    val eventList = List(deallocated)
  }
  
  object EventRaised {
    def apply(
      deallocated:TaskDeallocated
    ) = {
      // The tagging comes from the default, a new Tagging().
      new EventRaised(
        deallocated
      )()
    }
  }
  
  //-- Verify --//
  class Verify(
    input:Input, 
    domainRef:DomainRef,
    pre:Pre,
    output:Output,
    eventRaised:EventRaised
  ) extends CommandVerify {
    /**
     * There are no postconditions: both the constraint map and the message map are empty.
     */
    def go() =  ConstraintsCheker.checkConstraints(
    Map(
    ), Map(
    ))
  }
  
  // -- lazy Stuff
  
  lazy val streamHandler = Try {
    // The Try keeps a lookup failure as a Failure instead of throwing when streamHandler is first
    // read.
    Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
  }
  
  lazy val streamWriter:Option[StreamWriter] = {
    import com.quamevex.valeystream.ValeyStreamWriter
    // This is always Some and always points to ValeyStreamWriter.
    Some(ValeyStreamWriter)
  }
  
  //-- Prod --//
  def prod(
    input:Input,
    pre:Pre,
    domainRef:DomainRef
  ):(EventRaised,Output) = {
    (new TaskAggregateCode(domainRef).deallocate(input,pre), new Output())
  }
  
  //-- util
  
  def withPre(f:(Input,Pre) => EventRaised) = f
  /**
   * Adapts a function that ignores Pre into the (Input, Pre) shape that withPre takes.
   */
  def apply(f:(Input) => EventRaised) = (input:Input, pre:Pre) => f(input)
  
  /**
   * Obtains a DomainRef from Smile.grab on each call.
   */
  def createDomainRef = Smile.grab[DomainRef]
  def createRequire(input:Input, domainRef:DomainRef) = Require(input, domainRef)
  def createPre(require:Require) = new Pre(require)
  def createVerify(
    input:Input, 
    domainRef:DomainRef,
    pre:Pre,
    output:Output,
    eventRaised:EventRaised
  ) =
    new Verify(
      input,
      domainRef,
      pre,
      output,
      eventRaised
    )
  
  case class QMessage(
    aggregate:TaskAggregate,
    input:Input
  )
  
  trait ActorFragment { this: Actor =>
    
    def act(actorMessage:QMessage):Unit = {
      // Any exception from running the command is caught, so the sender receives Status.Failure,
      // which Akka's ask pattern turns into a failed future.
      Try {
        executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)
      } match {
        case Success(output) => sender() ! output // success
        case Failure(e) => sender() ! Status.Failure(e)
      }
    }
  }
}
