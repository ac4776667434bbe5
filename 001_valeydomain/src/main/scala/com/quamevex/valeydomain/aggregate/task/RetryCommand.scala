/*
 * Defines the task retry command: a task-id input, an empty output, the event it raises, three
 * require checks and an empty verify stage. prod gets the event by calling TaskAggregateCode.retry
 * for the given domainRef and pairs it with a fresh Output. Require reads domainRef.taskDomain
 * lazily. The two later checks pass on their own when the task id is unknown, so only the
 * existence check fails for it. An actor that mixes in ActorFragment runs executeAllTheWay on a
 * QMessage and replies with the result or with an akka Status.Failure.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.Smile

import scala.util._
import play.api.libs.json._

// Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.stream._
import com.iteration3.smile.domain.command._

// Vale
import com.quamevex.valeystream.stream._
import com.quamevex.valeystream.ValeyStreamWriter

// ==================================================
// COMMANDS
// Retry
// ==================================================

trait RetryCommandTypes extends CommandTypes {
  type Input      = RetryCommand.Input
  type Output     = RetryCommand.Output
  type EventRaised= RetryCommand.EventRaised
  type DomainRef  = com.quamevex.valeydomain.aggregate.task.DomainRef
  type Require    = RetryCommand.Require
  type Pre        = RetryCommand.Pre
  type Verify     = RetryCommand.Verify
}

object RetryCommand extends Command[RetryCommandTypes] {
  val fqName = "ValeyDomain::Task.retry"  // Fully Qualified Name
  /**
   * Try turns a failed lookup into a Failure value instead of throwing. Being lazy, the lookup
   * runs only on first access.
   */
  lazy val streamHandler = scala.util.Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  case class QMessage(aggregate : TaskAggregate, input : Input)

  /**
   * The event comes entirely from TaskAggregateCode.retry. Output has no fields, so a new empty
   * one is returned each time.
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = new TaskAggregateCode(domainRef).retry(input, pre) -> new Output()

  
  // --------------------
  // Command Input
  // --------------------
  
  object Input {
    implicit val jsonWrites = new Writes[Input] { 
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }

  }

  case class Input (
    val taskId: ObjectId
  ) extends CommandInput {
    /**
     * The cast holds because jsonWrites always builds its value with Json.obj.
     */
    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    /**
     * A null taskId prints as taskId=null instead of throwing a NullPointerException.
     */
    override def toString(): String = "RetryCommand.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString()) + ")"
  }


  // --------------------
  // Command Output                      
  // --------------------
    
  object Output {
    implicit val jsonWrites = new Writes[Output] { 
      def writes(me: Output): JsObject = Json.obj()    }
  }


  case class Output () extends CommandOutput {
    def toJson: JsObject = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }


  // --------------------
  // Event Raised
  // --------------------
  
  object EventRaised {
    /**
     * Fills in the default Tagging, so callers can build the event from its single field.
     */
    def apply(
      retryRequested: TaskRetryRequested
    ): EventRaised = {
      new EventRaised(
        retryRequested = retryRequested
      )()
    }
  }

  /**
   * Tagging sits in a second parameter list with a default, so it stays out of the one-argument
   * apply and copy signatures.
   */
  class EventRaised (
    val retryRequested: TaskRetryRequested
  )(
    val tagging: Tagging = new Tagging()
  ) extends CommandEventRaised {
    /**
     * Holds exactly one event, retryRequested.
     */
    val eventList = List(
      retryRequested
    )
    
    /**
     * Replaces the event but carries the existing tagging over, unlike the companion apply, which
     * resets it.
     */
    def copy (
      retryRequested: TaskRetryRequested = this.retryRequested
    ): EventRaised = new EventRaised(
        retryRequested = retryRequested
    )(
        tagging = this.tagging
    )

    /**
     * Keeps the event and swaps only the tagging.
     */
    def withTagging(tag: Tagging) = new EventRaised(
        retryRequested = this.retryRequested
    )(
        tagging = tag
    )
  }


  // --------------------
  // Command Require
  // --------------------

  case class Require (
    input: Input, domainRef: DomainRef
  ) extends CommandRequire {
    // .vdd Require Checks
    // 	taskIdExists % failed:taskIdExists %
    // 	taskAutoWorker % failed:taskAutoWorker %
    // 	taskInException % failed:taskInException %

    lazy val taskIdExists = domainRef.taskDomain.taskIdExists(input.taskId)
    /**
     * Returns true for an unknown id, so that case is left to taskIdExists. For example, a missing
     * id gives taskIdExists false and this check true, so only failed:taskIdExists is reported.
     */
    lazy val taskAutoWorker = if (taskIdExists) domainRef.taskDomain.isAutoTask(input.taskId) || domainRef.taskDomain.isWorkerTask(input.taskId) else true
    /**
     * Passes when the task is in either the exception queue or the exit queue. Like the check
     * above, it passes for an unknown id.
     */
    lazy val taskInException = if (taskIdExists) domainRef.taskDomain.isInExceptionQ(input.taskId) || domainRef.taskDomain.isInExitQ(input.taskId) else true

    // Local constraint checking
    // --------------------
    def forceCompute() {
    }

    /**
     * Keys must match those in _constraints so each failing check can be paired with its message.
     */
    def _messages = Map(
   "taskIdExists" ->  s"failed:taskIdExists",
   "taskAutoWorker" ->  s"failed:taskAutoWorker",
   "taskInException" ->  s"failed:taskInException")

    def _constraints = Map(
   "taskIdExists" -> (() => taskIdExists),
   "taskAutoWorker" -> (() => taskAutoWorker),
   "taskInException" -> (() => taskInException)) // BOLO order is important here

    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
    
    /**
     * Uses only the constraint map. Messages are not passed here, so any String returned comes
     * from ConstraintsCheker.
     */
    def failFirst(): Option[String] =
      ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }
  

  // --------------------
  // Command Pre
  // --------------------

  class Pre ( require: Require ) extends CommandPre {
  }
  

  // --------------------
  // Command Verify
  // --------------------
  
  class Verify (
    input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised
  ) extends CommandVerify {

    // Local constraint checking
    // --------------------

    def go() = {
      // Verify declares no constraints, so both maps are empty and the check has nothing to
      // evaluate.
      def messages = Map[String,String](    )

      def constraints = Map[String,() => Boolean](    )

      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }


  // --------------------
  // Command Body
  // --------------------

  def withPre (f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f
  /**
   * Adapts a body that ignores Pre to the (Input, Pre) form; withPre instead passes its function
   * through unchanged.
   */
  def apply (f: (Input) => EventRaised): (Input, Pre) => EventRaised = (input: Input, pre: Pre) => f(input)

  // --------------------
  // Splice Factories
  // --------------------

  def createDomainRef: DomainRef = Smile.grab[DomainRef]
  
  def createRequire (
    input: Input, domainRef: DomainRef
  ): Require = new Require(input, domainRef)

  def createPre (
    require: Require
  ): Pre = new Pre(require)

  def createVerify (
    input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised
  ): Verify = new Verify(input, domainRef, pre, output, eventRaised)

  trait ActorFragment {
    // The self-type limits mixing in to akka actors, which supplies sender for the replies below.
    this : akka.actor.Actor =>
        
    def act(actorMessage: QMessage) = {
      
      // Try catches any exception thrown while executing, so a failed command becomes a reply
      // instead of an actor failure.
      scala.util.Try {
        executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)
      } match {
        case Success(output) =>
          sender ! output
        case Failure(e) =>
          // An ask on this actor sees this Status.Failure as a failed future carrying e.
          sender ! akka.actor.Status.Failure(e)
      }
    }
  }

}
