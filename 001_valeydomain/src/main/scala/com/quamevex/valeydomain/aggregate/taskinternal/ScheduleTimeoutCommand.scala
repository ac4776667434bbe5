/*
 * Defines the scheduleTimeout command of the task-internal aggregate, which turns an Input of task
 * id, state and time into a TaskTimeoutScheduled event. The call order follows from the arguments
 * each stage needs: createRequire wraps the input and a DomainRef, createPre wraps that Require,
 * prod passes input and Pre to TaskInternalAggregateCode.scheduleTimeout to get the EventRaised
 * and an empty Output, and createVerify takes all of these. Both constraint maps are empty, in
 * Require and in Verify.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3._
import com.iteration3.smile._
import play.api.libs.json._
import com.iteration3.smile.stream._
import com.iteration3.smile.domain.command._

import com.iteration3.smile.common.ConstraintsCheker

import com.quamevex.valeystream.stream._
object ScheduleTimeoutCommand extends Command[ScheduleTimeoutCommandTypes] {
    /**
     * Any field may be null; toString prints "name=null" for such a field instead of calling
     * toString on it.
     */
    case class Input(taskId: ObjectId, state: String, at: DateTime) extends CommandInput {
        /**
         * Serializes through the implicit jsonWrites in the companion; the cast holds because that
         * writer builds its value with Json.obj.
         */
        def toJson = Json.toJson(this).asInstanceOf[JsObject]

        override def toString(): String = "ScheduleTimeoutCommand.Input(" +
            (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
            (if (state == null) "state=null" else "state=" + state.toString) + "," +
            (if (at == null) "at=null" else "at=" + at.toString) + ")"
    }

    object Input {
        /**
         * Writes exactly the three keys taskId, state and at, using whatever implicit Writes for
         * ObjectId and DateTime the imports bring into scope.
         */
        implicit val jsonWrites = new Writes[Input] {
            def writes(me: Input) = {
                Json.obj(
                    "taskId" -> me.taskId,
                    "state" -> me.state,
                    "at" -> me.at
                )
            }
        }
    }

    case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
        def forceCompute(): Unit = {
            
        }

        /**
         * Empty, so go has no messages to report.
         */
        def _messages: Map[String, String] = {
            Map(

            )
        }

        /**
         * Empty, so neither go nor failFirst has any constraint to evaluate.
         */
        def _constraints: Map[String, () => Boolean] = {
            Map(

            )
        }

        def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
        def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
    }

    class Pre(require: Require) extends CommandPre {
    }

    case class Output() extends CommandOutput {
        def toJson = Json.toJson(this).asInstanceOf[JsObject]

        override def toString(): String = "Output()"
    }

    object Output {
        implicit val jsonWrites = new Writes[Output] {
            def writes(me: Output) = {
                Json.obj(
                )
            }
        }

    }

    /**
     * Tagging sits in a second parameter list with a default, so a new EventRaised starts with a
     * fresh Tagging unless one is passed explicitly.
     */
    class EventRaised(
        val scheduled: TaskTimeoutScheduled
    )(
        val tagging: Tagging = new Tagging()
    ) extends CommandEventRaised {
        /**
         * Replaces only the event and keeps the current tagging, while withTagging does the
         * opposite.
         */
        def copy(
            scheduled: TaskTimeoutScheduled = this.scheduled
        ) = {
            new EventRaised(
                scheduled
            )(
                this.tagging
            )
        }

        def withTagging(tag: Tagging): EventRaised = new EventRaised(this.scheduled)(tag)

        /**
         * Always holds exactly one event, the scheduled one.
         */
        val eventList = List(this.scheduled)
    }

    object EventRaised {
        def apply(
            scheduled: TaskTimeoutScheduled
        ) = {
            new EventRaised(
                scheduled
            )()
        }

    }

    class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {
        def go() = {
            def messages(): Map[String, String] = {
                Map(

                )
            }

            def constraints(): Map[String, () => Boolean] = {
                Map(

                )
            }

            ConstraintsCheker.checkConstraints(constraints, messages)
        }

    }

    val fqName = "ValeyDomain::TaskInternal.scheduleTimeout"
    type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
    /**
     * Lazy and wrapped in Try, so the lookup runs on first access and a lookup failure is kept as
     * a Failure instead of being thrown.
     */
    lazy val streamHandler = scala.util.Try {
        Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
    }

    /**
     * Returns f unchanged; apply below wraps a function that ignores Pre into the same (Input,
     * Pre) => EventRaised shape.
     */
    def withPre(f: (Input, Pre) => EventRaised) = {
        f
    }

    def apply(f: Input => EventRaised) = {
        (input: Input, pre: Pre) => f(input)
    }

    def createDomainRef = {
        Smile.grab[DomainRef]
    }

    def createRequire(input: Input, domainRef: DomainRef) = Require(input, domainRef)

    def createPre(require: Require) = new Pre(require)

    def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
        // Builds a fresh aggregate code object on the given domainRef for every call.
        val codeRef = new TaskInternalAggregateCode(domainRef)
        val eventRaised = codeRef.scheduleTimeout(input, pre)
        val output = Output()
        (eventRaised, output)
    }

    def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) = new Verify(input, domainRef, pre, output, eventRaised)
    /**
     * Always Some, so this command always has a stream writer.
     */
    lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)
}

/**
 * Binds each abstract type of CommandTypes to this command's classes, so generic command code can
 * use them by these names.
 */
trait ScheduleTimeoutCommandTypes extends CommandTypes {
    type Input = ScheduleTimeoutCommand.Input
    type Output = ScheduleTimeoutCommand.Output
    type EventRaised = ScheduleTimeoutCommand.EventRaised
    type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
    type Require = ScheduleTimeoutCommand.Require
    type Pre = ScheduleTimeoutCommand.Pre
    type Verify = ScheduleTimeoutCommand.Verify
}
