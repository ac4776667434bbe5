/*
 * Defines the command that suspends a task: an Input with the task id and an optional reason, an
 * empty Output, and a TaskSuspended event wrapped in EventRaised. The signatures fix the order of
 * use: Require is built from the input and domain ref, Pre is built from Require, prod turns the
 * input and Pre into the event and output, and Verify takes all of these afterwards. Require
 * checks that the task exists and is manual, and Verify checks nothing. ActorFragment lets an Akka
 * actor run the whole command and reply with the result.
 */
package com.quamevex.valeydomain.aggregate.task

import play.api.libs.json._
import scala.util.{Success, Failure}
import com.iteration3._
import com.iteration3.smile.{ObjectId, ObjectIdWrites}
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.stream._
import com.quamevex.valeystream._
import com.quamevex.valeydomain.aggregate.task.{ TaskAggregateCode => TaskCode }

    
object SuspendCommand extends com.iteration3.smile.domain.command.Command[SuspendCommandTypes] {

    val fqName = "ValeyDomain::Task.suspend"
            
    import com.iteration3.smile
    import com.quamevex.valeystream.stream.TaskSuspended
    
    /**
     * The lookup runs on first access, and Try keeps a lookup failure as a Failure value instead
     * of throwing it there.
     */
    lazy val streamHandler = scala.util.Try {  Smile.grabWithNamedAnnotated[smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }
    
    case class QMessage(aggregate: com.quamevex.valeydomain.aggregate.task.TaskAggregate, input: Input)
    
    trait ActorFragment { _: akka.actor.Actor =>
        /**
         * On failure the actor replies with Status.Failure, so a caller using ask gets a failed
         * future rather than a timeout.
         */
        def act(actorMessage: QMessage): Unit = {
            scala.util.Try { executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef) } match {
                case Success(s) => sender ! s
                case Failure(e) => sender ! akka.actor.Status.Failure(e)
            }
        }
    }

    override lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
    
    object EventRaised {
        def apply(suspended: TaskSuspended): EventRaised = new EventRaised(suspended)()
    }
    /**
     * Tagging sits in a second parameter list and defaults to a fresh Tagging. copy keeps the
     * current tagging, and withTagging keeps the current event, so each rebuild changes only one
     * part. eventList always holds exactly one event.
     */
    class EventRaised(val suspended: TaskSuspended)(val tagging: Tagging = new Tagging()) extends com.iteration3.smile.domain.command.CommandEventRaised {
        def copy(suspended: TaskSuspended = this.suspended) = new EventRaised(suspended)(tagging)
        def withTagging(tag: Tagging) = new EventRaised(suspended)(tag)
        val eventList = List[TaskSuspended](suspended)
    }
        
    case class Input(
        taskId: ObjectId, 
        reason: Option[String] = None
    ) extends com.iteration3.smile.domain.command.CommandInput { 
        def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject] 

        override def toString(): String = {
            // Null fields are printed as "null" instead of failing. reason prints as its Option,
            // for example "SuspendCommand.Input(taskId=...,reason=None)".
            s"SuspendCommand.Input(" + {if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}"} + "," + {if (reason == null) "reason=null" else s"reason=${reason.toString}"} + ")"
        }
    }
    
    case class Output(
        
    ) extends com.iteration3.smile.domain.command.CommandOutput {
        def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

        override def toString(): String = "Output()"
    }
    
    object Input {
    
        implicit val jsonWrites = new Writes[Input]() {
            def writes(me: Input) = Json.obj(
                "taskId" -> me.taskId,
                "reason" -> me.reason
            )
        }
        

    }
    object Output {
    
        implicit val jsonWrites = new Writes[Output]() {
            def writes(me: Output) = Json.obj(
        
            )
        }
        

    }
    
    override type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
    
    /**
     * The event comes from TaskCode.suspend, and the output is always empty.
     */
    def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = (new TaskCode(domainRef).suspend(input, pre), new Output())
        
    def withPre(f: ((Input, Pre) => EventRaised)) = f
    /**
     * Adapts a function of the input alone by ignoring the Pre argument.
     */
    def apply(f: (Input => EventRaised)): (Input, Pre) => EventRaised = (input, pre) => f(input)
    
    override def createDomainRef = Smile.grab[DomainRef]

    class Pre(require: Require) extends com.iteration3.smile.domain.command.CommandPre {
    
    }

    override def createRequire(input: Input, domainRef: DomainRef) = new Require(input, domainRef)
    case class Require(val input: Input, val domainRef: DomainRef) extends com.iteration3.smile.domain.command.CommandRequire {
        
        
        lazy val taskIdExists = domainRef.taskDomain.taskIdExists(input.taskId)
        
        /**
         * An unknown task counts as manual, so a missing id fails only the taskIdExists check and
         * not this one as well.
         */
        lazy val manualTask = if (taskIdExists) domainRef.taskDomain.isManualTask(input.taskId) else true    
        
        def forceCompute(): Unit = {}
        
        /**
         * The keys must match those of _constraints, because each constraint name is paired with
         * its failure message.
         */
        def _messages = Map(
            "taskIdExists" -> "failed:taskIdExists",
            "manualTask" -> "failed:manualTask"
        )
        def _constraints = Map[String, () => Boolean](
            "taskIdExists" -> (() => taskIdExists),
            "manualTask" -> (() => manualTask)
        )
        /**
         * go checks every constraint and returns a name-to-message map, while failFirst stops at
         * the first failure and returns an Option.
         */
        def go(): Map[String, String] = ConstraintsCheker.checkConstraints(_constraints, _messages)
        def failFirst(): Option[String] = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
    }
    
    override def createPre(require: Require) = new Pre(require)
    
    override def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) = {
        new Verify(input, domainRef, pre, output, eventRaised)
    }
    class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends com.iteration3.smile.domain.command.CommandVerify {
    
        /**
         * The constraint and message maps are empty, so this check has nothing to fail on.
         */
        def go(): Map[String, String] = {
            def messages = Map[String, String](
            )
            def constraints = Map[String, () => Boolean](
            )
            ConstraintsCheker.checkConstraints(constraints, messages)
        }
                
    }
}
    

/**
 * Binds the framework's abstract type members to the nested classes of SuspendCommand and serves
 * as the type argument of Command.
 */
trait SuspendCommandTypes extends com.iteration3.smile.domain.command.CommandTypes {
    type Input = SuspendCommand.Input
    type Output = SuspendCommand.Output
    type EventRaised = SuspendCommand.EventRaised
    type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
    type Require = SuspendCommand.Require
    type Pre = SuspendCommand.Pre
    type Verify = SuspendCommand.Verify    
}
