/*
 * Defines the command that changes a task's priority. Input carries a task id and an integer
 * priority, and Output is empty. Require checks that the task exists and is active. prod asks
 * TaskAggregateCode for the raised events, which come in one of three EventRaised shapes: a plain
 * change, or a change plus child requests. The factory methods at the end hand the Require, Pre,
 * production and Verify pieces to the Command base. An actor mixing in ActorFragment runs the
 * whole command and replies to the sender.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.Smile
import com.iteration3.smile.ObjectId
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.domain.command.{Command, CommandEventRaised, CommandInput, CommandOutput, CommandPre, CommandRequire, CommandTypes, CommandVerify}
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.stream.{FlowPriorityChangeRequested, TaskPriorityChangeRequested, TaskPriorityChanged}

import play.api.libs.json._

/**
 * Binds each abstract type member of CommandTypes to the matching nested type of
 * ChangePriorityCommand, so that Command is parameterized with this command's own classes.
 */
trait ChangePriorityCommandTypes extends CommandTypes {
  type Input = ChangePriorityCommand.Input 
  type Output = ChangePriorityCommand.Output 
  type EventRaised = ChangePriorityCommand.EventRaised 
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  type Require = ChangePriorityCommand.Require
  type Pre = ChangePriorityCommand.Pre
  type Verify = ChangePriorityCommand.Verify
}

object ChangePriorityCommand extends Command[ChangePriorityCommandTypes] {
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  val fqName = "ValeyDomain::Task.changePriority"

  override def createDomainRef = Smile.grab[DomainRef]

  import scala.util.Try
  /**
   * Wrapped in Try so that a failed named lookup becomes a Failure value and is not thrown at
   * first access. Being lazy, the lookup happens once.
   */
  lazy val streamHandler = {
    Try(Smile.grabWithNamedAnnotated[com.iteration3.smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  }

  /**
   * Always Some, naming the stream writer object directly.
   */
  lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

  trait ActorFragment { this: akka.actor.Actor =>

    /**
     * Any exception from executeAllTheWay is caught by Try and sent back as
     * akka.actor.Status.Failure, so an ask-based caller sees a failed future rather than a
     * timeout.
     */
    def act(actorMessage: QMessage) = {
      val _sendOutput = Try(executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef))
      _sendOutput match {
        case scala.util.Success(output) => sender ! output
        case scala.util.Failure(e) => sender ! akka.actor.Status.Failure(e)
      }
    }
  }

  case class QMessage(aggregate: TaskAggregate
    , input: Input
    ) {
  }

  
/**
 * Builds the three event shapes. Tagging defaults to a fresh Tagging when none is given.
 */
object EventRaised {
    def apply(
      taskPriorityChanged: TaskPriorityChanged
    ) = new Apply(
      taskPriorityChanged: TaskPriorityChanged 
    )() 
      
  def flowParent(
      taskPriorityChanged: TaskPriorityChanged 
      ,
      childFlowPriorityChangeRequested: Option[FlowPriorityChangeRequested] = None    ) = new FlowParent(
      taskPriorityChanged: TaskPriorityChanged 
      ,
      childFlowPriorityChangeRequested: Option[FlowPriorityChangeRequested]     )() 
      
  def miParent(
      taskPriorityChanged: TaskPriorityChanged 
      ,
      childrenTaskPriorityChangeRequestList: List[TaskPriorityChangeRequested] = List()    ) = new MiParent(
      taskPriorityChanged: TaskPriorityChanged 
      ,
      childrenTaskPriorityChangeRequestList: List[TaskPriorityChangeRequested]     )() 
  
  class Apply(
      val taskPriorityChanged: TaskPriorityChanged
    )(val tagging: Tagging = new Tagging())
   extends EventRaised {
    /**
     * The Apply shape carries only the priority change itself.
     */
    val eventList = List(taskPriorityChanged)

    /**
     * copy keeps the current tagging, while withTagging keeps the events and replaces only the
     * tagging.
     */
    def copy(taskPriorityChanged: TaskPriorityChanged = taskPriorityChanged) = new Apply(
      taskPriorityChanged
    )(tagging)

    def withTagging(tag: Tagging) = new Apply(
      taskPriorityChanged: TaskPriorityChanged
    )(tag)
  }
      
  class FlowParent(
      val taskPriorityChanged: TaskPriorityChanged
      ,
      val childFlowPriorityChangeRequested: Option[FlowPriorityChangeRequested] = None
    )(val tagging: Tagging = new Tagging())
   extends EventRaised {
    /**
     * The optional child request goes into the list as the Option itself, so eventList has two
     * elements even when it is None.
     */
    val eventList = List(taskPriorityChanged 
          , childFlowPriorityChangeRequested)

    def copy(
      taskPriorityChanged: TaskPriorityChanged = taskPriorityChanged
      , childFlowPriorityChangeRequested: Option[FlowPriorityChangeRequested] = childFlowPriorityChangeRequested
    ) = new FlowParent(
      taskPriorityChanged
      , childFlowPriorityChangeRequested
    )(tagging)

    def withTagging(tag: Tagging) = new FlowParent(
      taskPriorityChanged
      , childFlowPriorityChangeRequested
    )(tag)
  }
      
  class MiParent(
      val taskPriorityChanged: TaskPriorityChanged
      ,
      val childrenTaskPriorityChangeRequestList: List[TaskPriorityChangeRequested] = List() 
    )(val tagging: Tagging = new Tagging())
   extends EventRaised {
    /**
     * The child list is one nested element, so eventList has two elements however many children
     * there are. For example, three child requests still give a size of 2.
     */
    val eventList = List(taskPriorityChanged 
          , childrenTaskPriorityChangeRequestList)

    def copy(
      taskPriorityChanged: TaskPriorityChanged = taskPriorityChanged
      , childrenTaskPriorityChangeRequestList: List[TaskPriorityChangeRequested] = childrenTaskPriorityChangeRequestList
    ) = new MiParent(
      taskPriorityChanged
      , childrenTaskPriorityChangeRequestList
    )(tagging)

    def withTagging(tag: Tagging) = new MiParent(
      taskPriorityChanged
      , childrenTaskPriorityChangeRequestList
    )(tag)
  }

  }
  
  /**
   * Passes through a function that needs both the Input and the Pre.
   */
  def withPre(f: (Input, Pre) => EventRaised) = f
  /**
   * Adapts a function that uses only the Input by ignoring the Pre argument.
   */
  def apply(f: Input => EventRaised) = (input: Input, pre: Pre) => f(input) 

  trait EventRaised extends CommandEventRaised {
    /**
     * The cast to a non-generic class throws on mismatch, and Try turns that into None. The result
     * is Some only when this object has that runtime class.
     */
    def asApply = scala.util.Try(this.asInstanceOf[EventRaised.Apply]).toOption
    def asFlowParent = scala.util.Try(this.asInstanceOf[EventRaised.FlowParent]).toOption
    def asMiParent = scala.util.Try(this.asInstanceOf[EventRaised.MiParent]).toOption
   }

  

  case class Input(
      taskId: ObjectId 
      ,
      priority: Int       ) extends CommandInput {
    def toJson: JsObject = {
      Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
    }

    /**
     * Guards a null taskId; priority is an Int and cannot be null. Example: taskId=abc, priority 3
     * gives "ChangePriorityCommand.Input(taskId=abc,priority=3)".
     */
    override def toString(): String = "ChangePriorityCommand.Input(" +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      ("priority=" + priority.toString) + ")"
  }

  object Input {
      import com.iteration3.smile.ObjectIdWrites
  

    /**
     * Writes an object with exactly the keys taskId and priority. The ObjectIdWrites import above
     * is in scope for serializing taskId.
     */
    implicit val jsonWrites = new Writes[Input] {
    def writes(me: Input): JsObject = {
      Json.obj(
        "taskId" -> Json.toJson(me.taskId) 
        ,
        "priority" -> Json.toJson(me.priority)       )
    }
  }
    
  }
  

  case class Output(
     ) extends CommandOutput {
    def toJson: JsObject = {
      Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
    }

    override def toString(): String = "Output()"
  }

  object Output {
      
    implicit val jsonWrites = new Writes[Output] {
      // Output always serializes as an empty JSON object.
      def writes(me: Output): JsObject = Json.obj(     )
    }
  }

  case class Require(
    input: Input,
    domainRef: DomainRef
  ) extends CommandRequire {

    /**
     * Lazy, so the domain is queried only when a constraint thunk first reads it, and then only
     * once.
     */
    lazy val taskIdExists = domainRef.taskDomain.taskIdExists(input.taskId)
 
    /**
     * For a missing task this yields true, so only taskIdExists is false and isActive is never
     * called with an unknown id.
     */
    lazy val taskActive = if (taskIdExists) domainRef.taskDomain.isActive(input.taskId) else true

    def forceCompute() = {}

    def _messages = Map(
      "taskIdExists" -> "failed:taskIdExists",
      "taskActive" -> "failed:taskActive")
    
    /**
     * The keys match those in _messages. The thunks delay the lazy lookups until ConstraintsCheker
     * calls them.
     */
    def _constraints = Map(
      "taskIdExists" -> {() => taskIdExists},
      "taskActive" -> {() => taskActive})

    /**
     * Checks all constraints and pairs each one with its failure message.
     */
    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)

    /**
     * Passes only the constraints, with no messages.
     */
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }
 
  /**
   * Holds no precomputed data, so production and verification depend only on input and domainRef.
   */
  class Pre(require: Require) extends CommandPre {
  }

  class Verify(
    input: Input,
    domainRef: DomainRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised
  ) extends CommandVerify {
    /**
     * Both maps are empty, so the check has nothing to evaluate.
     */
    def go() = {
      // no post-conditions are checked for this command
      def messages = Map[String, String]()

      def constraints = Map[String, () => Boolean]()

      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

  /**
   * The events come from TaskAggregateCode.changePriority for the given input and pre, and the
   * output is always an empty Output.
   */
  def prod(
    input:Input, 
    pre: Pre, domainRef: DomainRef
  ) : (EventRaised, Output)  = {
    (
      new TaskAggregateCode(domainRef).changePriority(input, pre)
      ,
      Output(
       )
    )
  }

  /**
   * Plain constructors, one per phase, which the Command base uses to build each phase's object.
   */
  def createRequire(input: Input, domainRef: DomainRef): Require =  Require(input, domainRef) 
  def createPre(require: Require): Pre = new Pre(require) 
  def createVerify(
    input: Input,
    domainRef: DomainRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised
  ): Verify = new Verify(input,
    domainRef,
    pre,
    output,
    eventRaised) 
}
