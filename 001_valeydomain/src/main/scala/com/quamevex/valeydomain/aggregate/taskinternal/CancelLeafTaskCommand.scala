/*
 * Declares the cancelLeafTask command. An Input naming a task, an optional reason and a source id
 * passes through Require, whose constraint maps are empty, and Pre, which holds nothing. prod then
 * hands the Input and Pre to TaskInternalAggregateCode.cancelLeafTask, which returns one of three
 * EventRaised variants wrapping TaskCancelled, ChildTaskCancelled or TaskAlreadyTerminated. Verify
 * takes both the Output and that raised event, so it can only be built after prod has run. The
 * trait at the end binds the CommandTypes type members to these nested classes.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.Smile.grab
import com.iteration3.Smile.grabWithNamedAnnotated
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.domain.command.Command
import com.iteration3.smile.domain.command.CommandEventRaised
import com.iteration3.smile.domain.command.CommandInput
import com.iteration3.smile.domain.command.CommandOutput
import com.iteration3.smile.domain.command.CommandPre
import com.iteration3.smile.domain.command.CommandRequire
import com.iteration3.smile.domain.command.CommandTypes
import com.iteration3.smile.domain.command.CommandVerify
import com.iteration3.smile.stream.StreamWriter
import com.iteration3.smile.domain.command.DomainStreamHandler
import com.iteration3.smile.stream.Tagging
import com.quamevex.valeystream.stream.ChildTaskCancelled
import com.quamevex.valeystream.stream.TaskAlreadyTerminated
import com.quamevex.valeystream.stream.TaskCancelled

import play.api.libs.json.Json
import play.api.libs.json.JsObject
import play.api.libs.json.Writes

import scala.util.Try

import org.bson.types.ObjectId

object CancelLeafTaskCommand extends Command[CancelLeafTaskCommandTypes] {
    type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef

    val fqName = "ValeyDomain::TaskInternal.cancelLeafTask"

    case class Output () 
        extends CommandOutput {

        /**
         * The cast holds because the companion's writes returns a Json.obj, which here is the
         * empty object {}.
         */
        def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

        override def toString(): String = "Output()"
    }

    object Output {
        implicit val jsonWrites = new Writes[Output] { 
            def writes(me: Output): JsObject = 
                Json.obj(

                )
            }
    }       

    /**
     * reason defaults to None, so callers may pass only taskId and sourceId by name.
     */
    case class Input (
        taskId: ObjectId, 
        reason: Option[String] = None, 
        sourceId: ObjectId
    ) extends CommandInput {

        def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

        /**
         * Each field is checked for null before toString, so a partly built Input still prints.
         * For example, Input(a, None, b) prints "CancelLeafTaskCommand.Input(taskId=" plus a's
         * hex, then ",reason=None,sourceId=" plus b's hex and ")".
         */
        override def toString(): String = "CancelLeafTaskCommand.Input(" +
            (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
            (if (reason == null) "reason=null" else "reason=" + reason.toString) + "," +
            (if (sourceId == null) "sourceId=null" else "sourceId=" + sourceId.toString) + ")"
    }

    object Input {
        import com.iteration3.smile.ObjectIdWrites
        
        implicit val jsonWrites = new Writes[Input] { 
            def writes(me: Input): JsObject = 
                Json.obj(
                    "taskId" -> Json.toJson(me.taskId),
                    "reason" -> Json.toJson(me.reason),
                    "sourceId" -> Json.toJson(me.sourceId)
                )
        }
    }

    case class Require (
        input: Input,
        domainRef: DomainRef
    ) extends CommandRequire {

        def forceCompute() = {}

        /**
         * Both maps are empty, so go() and failFirst() have no constraint to check for this
         * command.
         */
        def _messages = Map[String, String](
            
        )

        def _constraints = Map[String, () => Boolean](
            
        )

        def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)

        def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
    }

    class Pre (
        require: Require
    ) extends CommandPre {
        
    }

    /**
     * pre, output and eventRaised are accepted but not read, because the check maps in go() are
     * empty.
     */
    class Verify (
        input: Input,
        domainRef: DomainRef,
        pre: Pre,
        output: Output,
        eventRaised: EventRaised
    ) extends CommandVerify {
        def go(): Map[String, String] = {
            // Declared as defs, so both maps are built afresh on each call to go().
            def messages = Map[String, String] (

            )

            def constraints = Map[String, () => Boolean] (

            )

            ConstraintsCheker.checkConstraints(constraints, messages)
        }
    }
        

    trait EventRaised extends CommandEventRaised {
        // Each accessor yields the event as the given kind, or None when it is another kind
        def asApply: Option[EventRaised.Apply] = {
            // asInstanceOf throws ClassCastException when the runtime class differs; Try turns
            // that into None.
            Try(this.asInstanceOf[EventRaised.Apply]).toOption
        }
        def asChild: Option[EventRaised.Child] = {
            Try(this.asInstanceOf[EventRaised.Child]).toOption
        }
        def asTerminated: Option[EventRaised.Terminated] = {
            Try(this.asInstanceOf[EventRaised.Terminated]).toOption
        }
    }
    object EventRaised {
        /**
         * The second parameter list keeps tagging apart from the payload, so copy carries the
         * current tagging over while withTagging swaps only the tag. When the list is given as (),
         * each instance gets a fresh Tagging.
         */
        class Apply( val cancelled: TaskCancelled ) (val tagging: Tagging = new Tagging()) extends EventRaised {
            def copy(cancelled: TaskCancelled = this.cancelled) = new Apply ( 
                cancelled 
            )(tagging)
            /**
             * The argument is a type ascription on the existing payload, not a named argument. The
             * payload stays the same and only the tag changes.
             */
            def withTagging(tag: Tagging) = new Apply ( 
                cancelled: TaskCancelled 
            )(tag)
            /**
             * A one-element list holding the wrapped event.
             */
            val eventList = List(cancelled)
        }
        class Child( val cancelled: ChildTaskCancelled ) (val tagging: Tagging = new Tagging()) extends EventRaised {
            def copy(cancelled: ChildTaskCancelled = this.cancelled) = new Child ( 
                cancelled 
            )(tagging)
            def withTagging(tag: Tagging) = new Child ( 
                cancelled: ChildTaskCancelled 
            )(tag)
            val eventList = List(cancelled)
        }
        class Terminated( val terminated: TaskAlreadyTerminated ) (val tagging: Tagging = new Tagging()) extends EventRaised {
            def copy(terminated: TaskAlreadyTerminated = this.terminated) = new Terminated ( 
                terminated 
            )(tagging)
            def withTagging(tag: Tagging) = new Terminated ( 
                terminated: TaskAlreadyTerminated 
            )(tag)
            val eventList = List(terminated)
        }

        /**
         * Each factory passes an empty second list, so the result carries a new default Tagging.
         */
        def apply(
            cancelled: TaskCancelled
        ): EventRaised.Apply = new EventRaised.Apply (
            cancelled: TaskCancelled
        )()

        def child(
            cancelled: ChildTaskCancelled
        ): EventRaised.Child = new EventRaised.Child (
            cancelled: ChildTaskCancelled
        )()

        def terminated(
            terminated: TaskAlreadyTerminated
        ): EventRaised.Terminated = new EventRaised.Terminated (
            terminated: TaskAlreadyTerminated
        )()

    }
    
    /**
     * Identity. It lets a handler that needs Pre be passed in the same (Input, Pre) shape that
     * apply produces.
     */
    def withPre(
        f: ( Input, Pre ) => EventRaised
    ): (Input, Pre) => EventRaised = f

    /**
     * Adapts a handler that ignores Pre by wrapping it in a two-argument function that drops the
     * Pre argument.
     */
    def apply( 
        f: ( Input ) => EventRaised
    ): (Input, Pre) => EventRaised = { (input, pre) => 
            f(input)
    }

    /**
     * Lazy and wrapped in Try, so a failed lookup is only attempted on first access and is held as
     * a Failure rather than thrown.
     */
    lazy val streamHandler = Try{grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")}
    lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

    /**
     * A def, so the lookup runs again on every call rather than being cached.
     */
    def createDomainRef = grab[DomainRef]
    def createRequire(input: Input, domainRef: DomainRef): Require =
        new Require(input, domainRef)
    def createPre(require: Require): Pre =
        new Pre(require)
    
    def createVerify(
        input: Input,
        domainRef: DomainRef,
        pre: Pre,
        output: Output,
        eventRaised: EventRaised
    ): Verify = new Verify(
        input,
        domainRef,
        pre,
        output,
        eventRaised
    )
    
    def prod(
        input: Input,
        pre: Pre,
        domainRef: DomainRef
    ): (EventRaised, Output) = {
        // A new aggregate object is built around domainRef on each call. cancelLeafTask decides
        // which EventRaised variant comes back, and the Output is always empty.
        new TaskInternalAggregateCode(domainRef).cancelLeafTask(input, pre) -> new Output()
    }
}

/**
 * Ties each abstract type of CommandTypes to the classes nested in CancelLeafTaskCommand;
 * DomainRef matches the alias on the object itself.
 */
trait CancelLeafTaskCommandTypes extends CommandTypes {    
    type Input = com.quamevex.valeydomain.aggregate.taskinternal.CancelLeafTaskCommand.Input
    type Output = com.quamevex.valeydomain.aggregate.taskinternal.CancelLeafTaskCommand.Output
    type EventRaised = com.quamevex.valeydomain.aggregate.taskinternal.CancelLeafTaskCommand.EventRaised
    type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
    type Require = com.quamevex.valeydomain.aggregate.taskinternal.CancelLeafTaskCommand.Require
    type Pre = com.quamevex.valeydomain.aggregate.taskinternal.CancelLeafTaskCommand.Pre
    type Verify = com.quamevex.valeydomain.aggregate.taskinternal.CancelLeafTaskCommand.Verify
}
