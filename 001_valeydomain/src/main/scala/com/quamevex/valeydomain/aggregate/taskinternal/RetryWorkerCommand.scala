/*
 * Defines the retry-worker command of the task-internal aggregate as nested types wired into the
 * Command framework. Input carries one task id. prod builds a TaskInternalAggregateCode on the
 * domain ref, calls its retryWorker with the input and Pre, and pairs the resulting EventRaised
 * with an empty Output. Require and Verify check empty constraint maps, and
 * RetryWorkerCommandTypes binds the framework's abstract type members to these nested classes.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.smile.{ObjectId, ObjectIdWrites}
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.TaskAllocated
import play.api.libs.json.{Json, Writes, JsObject}

object RetryWorkerCommand extends Command[RetryWorkerCommandTypes] {

	type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef

	val fqName = "ValeyDomain::TaskInternal.retryWorker"
	/**
	 * Try holds a lookup exception as a Failure rather than throwing it, and lazy delays the
	 * lookup until first access.
	 */
	lazy val streamHandler = scala.util.Try(com.iteration3.Smile.grabWithNamedAnnotated[com.iteration3.smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
	lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

	def prod(input: RetryWorkerCommand.Input, pre: RetryWorkerCommand.Pre, domainRef: RetryWorkerCommand.DomainRef): (RetryWorkerCommand.EventRaised, RetryWorkerCommand.Output) = {
		new com.quamevex.valeydomain.aggregate.taskinternal.TaskInternalAggregateCode(domainRef).retryWorker(input, pre) -> RetryWorkerCommand.Output()
	}

	/**
	 * Returns f unchanged; it only fixes the function's type.
	 */
	def withPre(f: ((RetryWorkerCommand.Input, RetryWorkerCommand.Pre) => RetryWorkerCommand.EventRaised)): ((RetryWorkerCommand.Input, RetryWorkerCommand.Pre) => RetryWorkerCommand.EventRaised) = f
	/**
	 * Adapts a function that needs only the input by ignoring the Pre argument.
	 */
	def apply(f: (RetryWorkerCommand.Input => RetryWorkerCommand.EventRaised)): ((RetryWorkerCommand.Input, RetryWorkerCommand.Pre) => RetryWorkerCommand.EventRaised) = (input, pre) => f(input)
	def createDomainRef = com.iteration3.Smile.grab[RetryWorkerCommand.DomainRef]
	def createRequire(input: RetryWorkerCommand.Input, domainRef: RetryWorkerCommand.DomainRef): RetryWorkerCommand.Require = Require(input, domainRef)
	def createPre(require: RetryWorkerCommand.Require): RetryWorkerCommand.Pre = new Pre(require)
	def createVerify(input: RetryWorkerCommand.Input, domainRef: RetryWorkerCommand.DomainRef, pre: RetryWorkerCommand.Pre, output: RetryWorkerCommand.Output, eventRaised: RetryWorkerCommand.EventRaised): RetryWorkerCommand.Verify = new Verify(input, domainRef, pre, output, eventRaised)

	case class Input(
		taskId: ObjectId) extends CommandInput {
		def toJson: JsObject = {
			// Resolves jsonWrites from the companion below, whose writes always builds a Json.obj,
			// so the cast holds.
			Json.toJson(this).asInstanceOf[JsObject]
		}

		/**
		 * A null taskId prints as taskId=null instead of calling toString on null.
		 */
		override def toString =
			s"RetryWorkerCommand.Input(${
				(if (taskId == null) "taskId=null" else ("taskId=" + taskId.toString))
			})"
	}

	object Input {

		implicit val jsonWrites = new Writes[Input] {
			def writes(me: Input): JsObject = {
				Json.obj(
					"taskId" -> Json.toJson(me.taskId))
			}
		}
	}

	case class Require(input: RetryWorkerCommand.Input, domainRef: RetryWorkerCommand.DomainRef) extends CommandRequire {

		/**
		 * Nothing is precomputed, since there are no constraints to prepare.
		 */
		def forceCompute() = {}

		def _messages: Map[String, String] = Map[String, String]()

		/**
		 * With both maps empty, go and failFirst have no constraint to evaluate.
		 */
		def _constraints: Map[String, (() => Boolean)] = Map[String, (() => Boolean)]()

		def go() = {
			ConstraintsCheker.checkConstraints(_constraints, _messages)
		}

		def failFirst() = {
			ConstraintsCheker.checkConstraintsFailFirst(_constraints)
		}
	}

	class Pre(require: RetryWorkerCommand.Require) extends CommandPre {

	}

	case class Output() extends CommandOutput {
		def toJson: JsObject = {
			Json.toJson(this).asInstanceOf[JsObject]
		}

		override def toString = "Output()"
	}

	object Output {

		implicit val jsonWrites = new Writes[Output] {
			def writes(me: Output): JsObject = {
				// Output has no fields, so it serializes to an empty object.
				Json.obj(
				)
			}
		}
	}

	object EventRaised {

		def apply(allocated: TaskAllocated): EventRaised =
			// Leaves the second parameter list empty so the default supplies a fresh Tagging.
			new EventRaised(allocated)()
	}

	class EventRaised(val allocated: TaskAllocated)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {

		/**
		 * Keeps the current tagging while replacing only the event.
		 */
		def copy(allocated: TaskAllocated = allocated) =
			new EventRaised(allocated)(tagging)

		/**
		 * Returns a new instance and leaves this one's tagging as it was.
		 */
		def withTagging(tag: Tagging): EventRaised =
			new EventRaised(allocated)(tag)

		/**
		 * Holds exactly one event, the allocated one.
		 */
		val eventList = List(allocated)
	}

	class Verify(input: RetryWorkerCommand.Input, domainRef: RetryWorkerCommand.DomainRef, pre: RetryWorkerCommand.Pre, output: RetryWorkerCommand.Output, eventRaised: RetryWorkerCommand.EventRaised) extends CommandVerify {

		/**
		 * Messages and constraints are both empty here, so this check has nothing to reject.
		 */
		def go() = {
			def messages: Map[String, String] = Map[String, String]()

			def constraints: Map[String, (() => Boolean)] = Map[String, (() => Boolean)]()

			ConstraintsCheker.checkConstraints(constraints, messages)
		}
	}
}
trait RetryWorkerCommandTypes extends CommandTypes {
	type Input = RetryWorkerCommand.Input
	type Output = RetryWorkerCommand.Output
	type EventRaised = RetryWorkerCommand.EventRaised
	type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
	type Require = RetryWorkerCommand.Require
	type Pre = RetryWorkerCommand.Pre
	type Verify = RetryWorkerCommand.Verify
}
