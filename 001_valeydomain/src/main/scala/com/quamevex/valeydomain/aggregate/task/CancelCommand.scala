/*
 * Defines the task-cancel command: an input of task id and optional reason, an empty output, and
 * an event wrapper holding one TaskCancelRequested. Require lazily checks that the task id exists,
 * and prod hands the input and Pre to TaskAggregateCode.cancel to get the event, paired with an
 * empty Output. Verify declares no post-checks. ActorFragment runs executeAllTheWay for a QMessage
 * and replies to the sender with the result or a Status.Failure. CancelCommandTypes binds the
 * nested classes as the command's type members.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.Smile
import com.iteration3.smile.ObjectId
import com.iteration3.smile.domain.command._
import com.iteration3.smile.common.ConstraintsCheker
import play.api.libs.json._
import scala.util.{Try, Success, Failure}

import com.quamevex.valeystream.stream.TaskCancelRequested
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter

import akka.actor.Status

/**
 * <p> Command class "ValeyDomain::Task.cancel"</p>
 */
object CancelCommand extends Command[CancelCommandTypes] {

	val fqName = "ValeyDomain::Task.cancel"

	type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

	def createDomainRef = Smile.grab[DomainRef]

	case class Input(
		taskId: ObjectId,
		reason: Option[String] = None
	) extends CommandInput {
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

		/**
		 * Each field is null-guarded so toString never dereferences null; Input(id, None) prints
		 * "CancelCommand.Input(taskId=<id>,reason=None)".
		 */
		override def toString() = "CancelCommand.Input(" +
			(if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
			(if (reason == null) "reason=null" else "reason=" + reason.toString) + ")"
	}

	object Input {
		import com.iteration3.smile.ObjectIdWrites

		implicit val jsonWrites = new Writes[Input] {
			def writes(me: Input): JsObject = Json.obj(
				"taskId" -> me.taskId,
				"reason" -> me.reason
			)
		}
	}

	case class Output(
	) extends CommandOutput {
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

		override def toString() = "Output()"
	}

	object Output {

		implicit val jsonWrites = new Writes[Output] {
			def writes(me: Output): JsObject = Json.obj(
			)
		}
	}


	
	/**
	 * Tagging sits in a second parameter list, so copy carries the current tagging over unchanged,
	 * while withTagging replaces only the tagging and keeps the same event.
	 */
	class EventRaised(
		val requested: TaskCancelRequested
		)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
		def copy(
			requested: TaskCancelRequested = this.requested
			) =
			new EventRaised(
				requested
			)(tagging)

		def withTagging(tag: Tagging) = new EventRaised(requested)(tag)

		/**
		 * The only event this command raises, exposed as a one-element list.
		 */
		val eventList = List(
			requested
			)
	}

	object EventRaised {
		def apply(requested: TaskCancelRequested) = new EventRaised(requested)()
	}

	/**
	 * Passes a handler that needs Pre through unchanged; apply instead wraps an Input-only handler
	 * so it matches the same (Input, Pre) shape and ignores pre.
	 */
	def withPre(f: (Input, Pre) => EventRaised) = f

	def apply(f: Input => EventRaised) = { (input: Input, pre: Pre) =>
		f(input)
	}

	/**
	 * A new TaskAggregateCode is built on each call around the given domainRef.
	 */
	def prod(input: Input, pre: Pre, domainRef: DomainRef) =
		new TaskAggregateCode(domainRef).cancel(input, pre) -> Output()

	case class Require(
		input: Input,
		domainRef: DomainRef
	) extends CommandRequire {
		import domainRef._
		/**
		 * Lazy, so the lookup runs only when a constraint thunk first reads it, and at most once
		 * per Require.
		 */
		lazy val taskIdExists = taskDomain.taskIdExists(input.taskId)

		import ConstraintsCheker._

		def forceCompute(): Unit = {}
		def _messages = Map(
			"taskIdExists" -> s"failed:taskIdExists"
		)
		def _constraints = Map[String, () => Boolean](
			"taskIdExists" -> (() => taskIdExists)
		)
		/**
		 * go checks every constraint with its message, while failFirst stops at the first failing
		 * one.
		 */
		def go() = checkConstraints(_constraints, _messages)
		def failFirst() = checkConstraintsFailFirst(_constraints)

	}

	class Pre(require: Require)  extends CommandPre {

	}

	class Verify(
		input: Input,
		domainRef: DomainRef,
		pre: Pre,
		output: Output,
		eventRaised: EventRaised
	 ) extends CommandVerify {

		import ConstraintsCheker._

		/**
		 * Both maps are empty, so this check has no constraints to evaluate.
		 */
		def go() = {
			def messages = Map[String, String](
			)

			def constraints = Map[String, () => Boolean](
			)

			checkConstraints(constraints, messages)
		}

	}

	/**
	 * Wrapped in Try so a failed lookup is kept as a Failure value instead of throwing when first
	 * accessed.
	 */
	lazy val streamHandler: Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

	lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

	def createRequire(input: Input, domainRef: DomainRef) = {
		new Require(input, domainRef)
	}

	def createPre(require: Require): Pre = {
		new Pre(require)
	}

	def createVerify(
		input: Input,
		domainRef: DomainRef,
		pre: Pre,
		output: Output,
		eventRaised: EventRaised
		): Verify = {
		new Verify(
			input,
			domainRef,
			pre,
			output,
			eventRaised
		)
	}

	// /////////////////////////////////////////////////////////////////
	// actor specific code
	// /////////////////////////////////////////////////////////////////

	import akka.actor.Actor

	case class QMessage(
		aggregate: TaskAggregate,
		input: Input
	)

	trait ActorFragment {
		this: Actor  =>

		def act(actorMessage: QMessage): Unit = {
			// Try turns any exception from execution into a Failure, which is sent back as
			// Status.Failure rather than escaping act.
			val t = Try(executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef))

			t match {
				case Success(output) =>
					sender ! output
				case Failure(e) => 
					sender ! Status.Failure(e)
			}
					
		}
	}

}

trait CancelCommandTypes extends CommandTypes {
	type Input = CancelCommand.Input
	type Output = CancelCommand.Output
	type EventRaised = CancelCommand.EventRaised
	type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
	type Require = CancelCommand.Require
	type Pre = CancelCommand.Pre
	type Verify = CancelCommand.Verify
}
