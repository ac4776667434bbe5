/*
 * Defines the task "recheck" command: an input holding a task id, requirement checks, a production
 * step and a verification step, plus the event variants the step can raise. Require checks that
 * the task id exists and is in the exit queue. prod passes the input and a Pre to
 * TaskAggregateCode.recheck, which returns one of four EventRaised variants, and pairs it with an
 * empty Output. Factory methods at the end build the domain reference, Require, Pre and Verify
 * objects.
 */
package com.quamevex.valeydomain.aggregate.task

import play.api.libs.json.{Json, JsObject, Writes}
import com.iteration3.smile._
import com.iteration3.smile.stream._
import com.iteration3.smile.common._
import com.iteration3.smile.domain
import com.iteration3.smile.domain.command._
import com.quamevex.valeystream.stream._

object RecheckCommand extends domain.command.Command[RecheckCommandTypes]{
  self =>
  val fqName: String = "ValeyDomain::Task.recheck"
  /**
   * Looked up once, on first access; Try turns a failed lookup into a Failure value instead of an
   * exception thrown from this object.
   */
  lazy val streamHandler: scala.util.Try[com.iteration3.smile.domain.command.DomainStreamHandler] = {
import scala.util.Try
import com.iteration3.Smile
Try(Smile.grabWithNamedAnnotated[com.iteration3.smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
}
  lazy val streamWriter: Option[com.iteration3.smile.stream.StreamWriter] = {
import com.quamevex.valeystream.ValeyStreamWriter
Some(ValeyStreamWriter)
}
  // A fresh TaskAggregateCode is built from domainRef on each call. The event it returns is paired
  // with a field-less Output.
  override def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output)  = {
    new com.quamevex.valeydomain.aggregate.task.TaskAggregateCode(domainRef).recheck(input, pre) -> new Output()
  }
  
  
  
  trait EventRaised extends com.iteration3.smile.domain.command.CommandEventRaised{
    /**
     * Try around the cast turns a ClassCastException into None, so asCompleted on an ExitEx yields
     * None.
     */
    def asExitEx = { scala.util.Try(this.asInstanceOf[EventRaised.ExitEx]).toOption }
def asExitFailed = { scala.util.Try(this.asInstanceOf[EventRaised.ExitFailed]).toOption }
def asCompleted = { scala.util.Try(this.asInstanceOf[EventRaised.Completed]).toOption }
def asChildCompleted = { scala.util.Try(this.asInstanceOf[EventRaised.ChildCompleted]).toOption }
    
  }
  object EventRaised {
    /**
     * Tagging sits in a second parameter list, so copy keeps the current tagging and withTagging
     * is the only way to replace it. eventList always holds exactly the one wrapped event.
     */
    class ExitEx(val exitCheckException: TaskExitCheckException)(val tagging: Tagging = new Tagging()) extends EventRaised {
      val eventList = List(exitCheckException)
      def copy(exitCheckException: TaskExitCheckException = exitCheckException): ExitEx = new ExitEx(exitCheckException)(tagging)
      def withTagging(tag: Tagging): ExitEx = new ExitEx(exitCheckException)(tag)
    }
    /**
     * Uses the default, freshly created Tagging.
     */
    def exitEx(exitCheckException: TaskExitCheckException): ExitEx = new ExitEx(exitCheckException)()
    

    class ExitFailed(val failed: TaskExitCheckFailed)(val tagging: Tagging = new Tagging()) extends EventRaised {
      val eventList = List(failed)
      def copy(failed: TaskExitCheckFailed = failed): ExitFailed = new ExitFailed(failed)(tagging)
      def withTagging(tag: Tagging): ExitFailed = new ExitFailed(failed)(tag)
    }
    def exitFailed(failed: TaskExitCheckFailed): ExitFailed = new ExitFailed(failed)()
    

    class Completed(val completed: TaskCompleted)(val tagging: Tagging = new Tagging()) extends EventRaised {
      val eventList = List(completed)
      def copy(completed: TaskCompleted = completed): Completed = new Completed(completed)(tagging)
      def withTagging(tag: Tagging): Completed = new Completed(completed)(tag)
    }
    def completed(completed: TaskCompleted): Completed = new Completed(completed)()
    

    class ChildCompleted(val childCompleted: ChildTaskCompleted)(val tagging: Tagging = new Tagging()) extends EventRaised {
      val eventList = List(childCompleted)
      def copy(childCompleted: ChildTaskCompleted = childCompleted): ChildCompleted = new ChildCompleted(childCompleted)(tagging)
      def withTagging(tag: Tagging): ChildCompleted = new ChildCompleted(childCompleted)(tag)
    }
    def childCompleted(childCompleted: ChildTaskCompleted): ChildCompleted = new ChildCompleted(childCompleted)()
    
  }

  case class Input(taskId: com.iteration3.smile.ObjectId) extends CommandInput {
    /**
     * The cast holds because jsonWrites builds a JsObject.
     */
    def toJson = Json.toJson[Input](this).asInstanceOf[JsObject]
    
   /**
    * Guards a null taskId, which the JSON writer does not do.
    */
   override def toString(): String = "RecheckCommand.Input(" + (if(taskId == null) "taskId=null" else "taskId=" + taskId.toString()) + ")"
  
  }
  object Input {
    implicit val jsonWrites = new Writes[Input] {
  def writes(me: Input): JsObject = Json.obj(
    "taskId" -> Json.toJson(me.taskId)
  )
}
  }
  
  

  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  case class QMessage(aggregate: TaskAggregate, input: Input)

  // The self-type restricts mixing to Actors, which supplies sender. A failure is replied as
  // Status.Failure, so a caller using ask gets a failed future instead of a timeout.
  trait ActorFragment { this: akka.actor.Actor =>
    import scala.util._
    import akka.actor._
    def act(actorMessage: QMessage): Unit = {
      Try(executeAllTheWay(actorMessage.input)(actorMessage.aggregate.domainRef)) match {
        case Success(output) => sender ! output
        case Failure(e) => sender ! Status.Failure(e)
      }
    }
  }

  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
    import domainRef._
    import input._
    lazy val taskIdExists = taskDomain.taskIdExists(taskId)
/**
 * A missing task yields true here, so only taskIdExists fails and isInExitQ is never queried for
 * an unknown id. Example: unknown id gives taskIdExists false and isInExitQ true, so the only
 * message is "failed:taskIdExists".
 */
lazy val isInExitQ = if(taskIdExists) taskDomain.isInExitQ(taskId) else true

    def forceCompute(): Unit = {
    }

    // Keys must match those of _constraints so each failing check finds its message.
    def _messages = Map(
      "taskIdExists" -> s"failed:taskIdExists",
      "isInExitQ" -> s"failed:isInExitQ"
    )

    // Thunks defer the lazy vals until the checker calls them.
    def _constraints: Map[String, () => Boolean] = Map(
      "taskIdExists" -> { () => taskIdExists },
      "isInExitQ" -> { () => isInExitQ }
    )

    // go passes the messages as well; failFirst passes only the constraints.
    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  
  // Receives the Require but keeps nothing from it.
  class Pre(require: Require) extends CommandPre {
    
  }
  
  case class Output()extends CommandOutput {
    def toJson = Json.toJson[Output](this).asInstanceOf[JsObject]
    
   override def toString(): String = "Output(" + ")"
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
  def writes(me: Output): JsObject = Json.obj(
    
  )
}
  }

  

  
  

  // Both maps are empty, so checkConstraints is given no checks.
  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {
    def go() = {
      def messages: Map[String, String] = Map()

      def constraints(): Map[String, () => Boolean] = Map()

      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }


  // Returns the function unchanged; apply below adapts an input-only function by ignoring the Pre.
  def withPre(f: (Input, Pre) => EventRaised) = {
    f
  }
  
  def apply(f: (Input) => EventRaised) = {
    (input: Input, pre: Pre) => f(input)
  }

  // Fetched anew through Smile.grab on every call.
  def createDomainRef: DomainRef = com.iteration3.Smile.grab[DomainRef]
  def createRequire(input: Input, domainRef: DomainRef) = new Require(input, domainRef)
  def createPre(require: Require) = new Pre(require)
  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) = new Verify(input, domainRef, pre, output, eventRaised)
}

/**
 * Binds the abstract type members of CommandTypes to the nested types of RecheckCommand, which
 * takes this trait as its type parameter.
 */
trait RecheckCommandTypes extends CommandTypes {
  type Input = RecheckCommand.Input
  type Output = RecheckCommand.Output
  type EventRaised = RecheckCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  type Require = RecheckCommand.Require
  type Pre = RecheckCommand.Pre
  type Verify = RecheckCommand.Verify
}
