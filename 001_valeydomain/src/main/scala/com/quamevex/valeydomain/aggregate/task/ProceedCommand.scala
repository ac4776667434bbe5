/*
 * Defines the proceed command for a task: an Input naming a task id, a Require stage that checks
 * the task exists and is being deferred, an empty Pre, an empty Output, and an EventRaised
 * wrapping a single TaskProceedRequested. Production hands the input to TaskAggregateCode.proceed
 * and pairs the event it returns with an empty Output, while Verify adds no checks of its own. The
 * factory methods build each stage from the same Input and DomainRef. The actor fragment runs the
 * whole command through executeAllTheWay and replies with the Output or the failure.
 */
package com.quamevex.valeydomain.aggregate.task
import com.iteration3.smile
import akka.actor._

import play.api.libs.json.{JsObject, Json, Writes}

import scala.util.{ Try, Success, Failure }

import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}

import com.quamevex.valeystream.stream._
import com.quamevex.valeystream.ValeyStreamWriter

object ProceedCommand extends Command[ProceedCommandTypes] {

	val fqName = "ValeyDomain::Task.proceed"

	type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

	/** 1.1 Input */
	case class Input(
		taskId: smile.ObjectId
	) extends CommandInput {
		/**
		 * Serialises through the companion's jsonWrites, which builds a Json.obj, so the cast to
		 * JsObject holds.
		 */
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
		/**
		 * Guards against a null taskId so that printing a malformed input does not throw.
		 */
		override def toString: String = "ProceedCommand.Input(" +
			(if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
	}
	object Input {
		import com.iteration3.smile.ObjectIdWrites
		implicit val jsonWrites = new Writes[Input] {
			def writes(me: Input) = {
				Json.obj(
					"taskId" -> Json.toJson(me.taskId)
				)
			}
		}
	}

	/** 1.2. Require */
	case class Require(
		input: Input,
		domainRef: DomainRef
	) extends CommandRequire {
		/**
		 * Lazy, so the task domain is queried only when a constraint is first evaluated, and at
		 * most once per Require.
		 */
		lazy val taskIdExists: Boolean = domainRef.taskDomain.taskIdExists(input.taskId)
		// an unknown task passes here and is reported by taskIdExists alone
		lazy val deferredTask: Boolean = if (taskIdExists) domainRef.taskDomain.isBeingDeferred(input.taskId) else true

		def forceCompute() {
		}

		/**
		 * Keys must match those of _constraints, since each key names the message reported when
		 * that constraint fails.
		 */
		def _messages: Map[String, String] = Map(
			"taskIdExists" -> s"failed:taskIdExists",
			"deferredTask" -> s"failed:deferredTask"
		)

		def _constraints: Map[String, () => Boolean] = Map(
			"taskIdExists" -> { () => taskIdExists },
			"deferredTask" -> { () => deferredTask }
		)
		import com.iteration3.smile.common.ConstraintsCheker
		/**
		 * Hands both name-keyed maps to ConstraintsCheker, while failFirst below passes only the
		 * constraints.
		 */
		def go(): Map[String, String] = ConstraintsCheker.checkConstraints(_constraints, _messages)
		def failFirst(): Option[String] = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
	}

	/** 1.3. Pre */
	class Pre(
		require: Require
	) extends CommandPre {
	}

	/** 1.4. Output */
	case class Output(
	) extends CommandOutput {
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
		override def toString: String = "Output()"
	}
	object Output {
		implicit val jsonWrites = new Writes[Output] {
			def writes(me: Output) = {
				Json.obj(
				)
			}
		}
	}

	/** 1.5. EventRaised */
	class EventRaised(
		val requested: TaskProceedRequested
	)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
		/**
		 * Keeps the current tagging, whereas withTagging keeps the event and swaps the tagging.
		 */
		def copy(requested: TaskProceedRequested = requested) = new EventRaised(requested)(tagging)
		def withTagging(tag: Tagging) = new EventRaised(requested)(tag)
		/**
		 * Holds exactly one event, the requested one.
		 */
		val eventList = List(requested)
	}
	object EventRaised {
		def apply(
			requested: TaskProceedRequested
		): EventRaised = new EventRaised(requested)()
	}

	/** 1.6. Verify */
	class Verify(
		input: Input,
		domainRef: DomainRef,
		pre: Pre,
		output: Output,
		eventRaised: EventRaised
	) extends CommandVerify {

		/**
		 * Both maps are empty, so this check adds no post-conditions.
		 */
		def go(): Map[String, String] = {

			def messages: Map[String, String] = Map(
			)

			def constraints: Map[String, () => Boolean] = Map(
			)

			import com.iteration3.smile.common.ConstraintsCheker
			ConstraintsCheker.checkConstraints(constraints, messages)
		}
	}

	/** 1.8. Production */
	def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) =
		// A fresh TaskAggregateCode is built for each call, and the Output carries no data.
		new TaskAggregateCode(domainRef).proceed(input, pre) -> Output()

	/** 1.9. Factory */

	def createDomainRef: DomainRef =
		com.iteration3.Smile.grab[DomainRef]
	def createRequire(input: Input, domainRef: DomainRef) =
		new Require(input, domainRef)
	def createPre(require: Require) =
		new Pre(require)
	def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) =
		new Verify(input, domainRef, pre, output, eventRaised)

	/** 1.10. Sugar */
	def withPre(f: (Input, Pre) => EventRaised) = f

	/**
	 * Adapts a function that ignores Pre into the (Input, Pre) shape that withPre returns
	 * unchanged.
	 */
	def apply(f: (Input) => EventRaised) = (input: Input, pre: Pre) => f(input)

	/** 1.11. Special Sugar */

	lazy val streamHandler =
		// Try keeps a failed lookup as a Failure value instead of throwing on first access.
		Try(
			com.iteration3.Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
		)

	lazy val streamWriter: Option[StreamWriter] =
		Some(ValeyStreamWriter)

	/** 1.12. Actor Message */
	case class QMessage(aggregate: TaskAggregate, input: Input)
	trait ActorFragment { this: Actor =>
		/**
		 * A Status.Failure reply lets an ask-based caller see the exception as a failed future
		 * instead of a timeout.
		 */
		def act(actorMessage: QMessage) {
			val t = Try[Output] {
				executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)
			}
			t match {
				case Success(output) => sender ! output
				case Failure(e) => sender ! akka.actor.Status.Failure(e)
			}
		}
	}

}

/**
 * Binds the generic command type members to this object's nested classes.
 */
trait ProceedCommandTypes extends CommandTypes {
	type Input = ProceedCommand.Input
	type Output = ProceedCommand.Output
	type EventRaised = ProceedCommand.EventRaised
	type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
	type Require = ProceedCommand.Require
	type Pre = ProceedCommand.Pre
	type Verify = ProceedCommand.Verify
}
