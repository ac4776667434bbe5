/*
 * Defines the "pullAny" task command: a JSON-writable Input carrying a user name, an Output
 * carrying an optional task id, an EventRaised holding an optional TaskAllocated event plus
 * tagging, and Require, Pre and Verify stages. prod passes Input and Pre to
 * TaskAggregateCode.pullAny, which yields the event and output. The create factories build each
 * stage object from Input and a DomainRef obtained through Smile.grab. Under Akka, ActorFragment
 * runs a QMessage through executeAllTheWay and replies to the sender with the output or a failure.
 */
package com.quamevex.valeydomain.aggregate.task

import akka.pattern.ask
import scala.concurrent.duration._
import scala.concurrent.ExecutionContext.Implicits.global
import com.iteration3.Smile
import com.iteration3.smile.{ObjectId, ObjectIdWrites}
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import com.quamevex.valeystream.stream.TaskAllocated
import play.api.libs.json.{JsObject, Json, Writes}

object PullAnyCommand extends Command[PullAnyCommandTypes] {  
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  /* The fully qualified name of this command. */  
  val fqName = "ValeyDomain::Task.pullAny"
    
  /**
   * Wrapped in util.Try, so a failed lookup is kept as a Failure instead of being thrown, and the
   * lookup runs only on first access.
   */
  lazy val streamHandler = util.Try { Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }

  /* Holds the reference to the writer for the connected event stream. */  
  lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

  /* The production run: delegates to the aggregate's pullAny rule. */  
  def prod(input: Input, pre: PullAnyCommand.Pre, domainRef: DomainRef): (PullAnyCommand.EventRaised, PullAnyCommand.Output) = new TaskAggregateCode(domainRef).pullAny(input, pre)

  /* Definition for a user rule block that uses Pre */  
  def withPre(f: (Input, Pre) => (EventRaised, Output)): (Input, Pre) => (EventRaised, Output) = f

  
  /* Simplified definition for user rule block if no Pre is given */  
  def apply(f: (Input) => (EventRaised, Output)): (Input, Pre) => (EventRaised, Output) = (input, pre) => f(input)

  /**
   * As a def, this performs a fresh Smile.grab lookup on every call.
   */
  def createDomainRef: DomainRef = Smile.grab[DomainRef]

  def createRequire(input: Input, domainRef: DomainRef): Require = new Require(input, domainRef)

  def createPre(require: Require): Pre = new Pre(require)

  /**
   * Receives the input, pre-state, output and raised events together, so post-run checks can
   * compare all of them.
   */
  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised): Verify = new Verify(input, domainRef, pre, output, eventRaised)

  /* The message to be transmitted when happening under the Akka regime */  
  case class QMessage(val aggregate: TaskAggregate, val input: Input)

  
  case class Input(
    userName: String) extends CommandInput {
        
    /**
     * Relies on the implicit jsonWrites in the companion; the cast holds because that writer
     * always builds a JsObject with Json.obj.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Guards against a null userName, printing "userName=null" instead of calling toString on
     * null.
     */
    override def toString(): String = "PullAnyCommand.Input(" + (if (userName == null) "userName=null" else "userName=" + userName.toString) + ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "userName" -> me.userName
      )
    }
  }  
    
  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {

    def forceCompute() = {
    }

    // constraints
    def _messages = Map[String, String]()
     
    /**
     * Both maps are empty, so go and failFirst have no constraint to evaluate.
     */
    def _constraints = Map[String, () => Boolean]()
      

    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
      
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  class Pre(require: Require) extends CommandPre {
  }
  
  case class Output(
    taskId: Option[ObjectId] = None) extends CommandOutput {

        def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

        /**
         * With the default None, this prints "Output(taskId=None)"; the null branch covers an
         * explicitly passed null.
         */
        override def toString(): String = "Output(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(
        "taskId" -> me.taskId
      )
    }
  }  
    
  /**
   * Tagging sits in a second parameter list so copy and withTagging can each replace one part
   * while keeping the other.
   */
  class EventRaised(

      val allocated: Option[TaskAllocated] = None 
  )(val tagging: Tagging = new Tagging()) extends CommandEventRaised {

    /**
     * Always one element; an absent event stays in the list as None.
     */
    val eventList: List[Option[TaskAllocated]] =
      List(allocated)

    /**
     * Keeps the current tagging, unlike the companion apply, which starts with a new Tagging.
     */
    def copy(allocated: Option[TaskAllocated] = allocated): EventRaised = new EventRaised(
      allocated
    )(tagging)

    /**
     * Returns a new instance; this one keeps its original tagging.
     */
    def withTagging(tag: Tagging) = new EventRaised(
      allocated 
    )(tag)
  }

  object EventRaised {
    def apply(allocated: Option[TaskAllocated] = None): EventRaised = new EventRaised(allocated)()
  }

  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {

    def go() = {
      def messages = Map[String, String]()
      
      def constraints = Map[String, () => Boolean]()
      
      // Constraint and message maps are empty, so no post-condition is checked here.
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
    
  }
  
  /**
   * The self-type restricts mixing to Actor classes, which supplies sender.
   */
  trait ActorFragment { me: akka.actor.Actor =>
    import akka.actor.Status
    import scala.concurrent.duration._
    
    def act(actorMessage: QMessage): Unit = {     
      // Any exception from the full command run is captured here rather than escaping the actor's
      // message handling.
      util.Try {
        executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)
      } match {
        case util.Success(output) => sender ! output
        // Sending Status.Failure makes an ask on this actor complete its future with the
        // exception.
        case util.Failure(e) => sender ! Status.Failure(e)
      }    
    }
  }
}
