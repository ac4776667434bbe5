/*
 * Defines the change-priority command for a flow, giving it a JSON-writable input of flow id and
 * priority, an empty Pre and Output, and a verification step with no constraints. Require checks
 * that the flow id exists and that the flow is active, reading both facts lazily from the domain
 * reference. prod passes the input and Pre to FlowAggregateCode.changePriority, which produces an
 * EventRaised. That EventRaised carries a flow priority change, any task priority change requests,
 * and a tagging. ActorFragment lets an actor run the whole command from a QMessage and reply with
 * either the result or a failure status.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.iteration3.Smile
import com.iteration3.smile.domain.command.Command
import akka.actor.Status

import scala.util.{Try, Success, Failure}

import com.quamevex.valeystream.stream._
import com.quamevex.valeystream.ValeyStreamWriter

/**
 * Binds the command framework's abstract types to the classes nested in the ChangePriorityCommand
 * object, so the Command base can refer to them.
 */
trait ChangePriorityCommandTypes extends com.iteration3.smile.domain.command.CommandTypes {

	import com.quamevex.valeydomain.aggregate.flow.{ChangePriorityCommand => C}

	type Input = C.Input
	type Output = C.Output
	type EventRaised = C.EventRaised
	type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef

	type Require = C.Require
	type Pre = C.Pre
	type Verify = C.Verify

}

object ChangePriorityCommand extends Command[ChangePriorityCommandTypes] {

	type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef

	val fqName = "ValeyDomain::Flow.changePriority"

	/**
	 * The events come from a FlowAggregateCode built on this domainRef, and they are paired with
	 * an empty Output.
	 */
	def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
		(new FlowAggregateCode(domainRef).changePriority(input, pre), ChangePriorityCommand.Output())
	}

	case class QMessage(aggregate: FlowAggregate, input: ChangePriorityCommand.Input)

	def withPre( f: (Input, Pre) => EventRaised ) = f
	/**
	 * Adapts a function that ignores Pre into the same (Input, Pre) shape that withPre accepts.
	 */
	def apply( f: Input => EventRaised ) = { (input: Input, pre: Pre) => f(input) }

	def createDomainRef = Smile.grab[com.quamevex.valeydomain.aggregate.flow.DomainRef]
	def createRequire(input: Input, domainRef: DomainRef) = { new Require(input, domainRef) }
	def createPre(require: Require) = { new Pre(require) }
	def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) = { new Verify(input, domainRef, pre, output, eventRaised) }

	import com.iteration3.smile.ObjectId
	import com.iteration3.smile.stream.{StreamWriter, Tagging}
	import com.iteration3.smile.domain.command.{CommandInput, CommandOutput, CommandEventRaised}
	import play.api.libs.json.{Json, JsObject}

	// Input
	case class Input(
		flowId: ObjectId, 		priority: Int
	) extends CommandInput {

		def toJson: JsObject = {
			Json.toJson(this).asInstanceOf[JsObject]
		}

		/**
		 * A null flowId prints as "flowId=null", so toString is never called on null.
		 */
		override def toString(): String = {
			"ChangePriorityCommand.Input(" +
				(if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
				("priority=" + priority.toString) + ")"
		}

	}

	object Input {
		import play.api.libs.json.Writes
		import com.iteration3.smile.ObjectIdWrites

		implicit val jsonWrites = new Writes[Input] {
			def writes(me: Input): JsObject = {
				Json.obj(
					"flowId" -> Json.toJson(me.flowId),
					"priority" -> Json.toJson(me.priority)
				)
			}
		}
	}

	// Require
	case class Require(input: Input, domainRef: DomainRef)
	extends com.iteration3.smile.domain.command.CommandRequire {

		def forceCompute(): Unit = {}

		lazy val flowIdExists = { 
			domainRef.flowDomain.flowIdExists(input.flowId)
		}
		lazy val flowActive = { 
			// A missing flow counts as active here, so an unknown flowId fails only flowIdExists
			// and not flowActive as well.
			if(flowIdExists) domainRef.flowDomain.isActive(input.flowId) else true
		}

		/**
		 * Its keys match those of _constraints, so each failing constraint can be looked up to
		 * find its message.
		 */
		def _messages = Map(
			"flowIdExists" -> "failed:flowIdExists", 
			"flowActive" -> "failed:flowActive")

		def _constraints = Map(
			"flowIdExists" -> {() => flowIdExists}, 
			"flowActive" -> {() => flowActive})

		/**
		 * go hands the checker both the constraints and their messages, while failFirst hands it
		 * the constraints alone.
		 */
		def go() = com.iteration3.smile.common.ConstraintsCheker.checkConstraints(_constraints, _messages)
		def failFirst() = com.iteration3.smile.common.ConstraintsCheker.checkConstraintsFailFirst(_constraints)
	}

	// Pre
	class Pre(require: Require) 
	extends com.iteration3.smile.domain.command.CommandPre {

	}

	// Output
	case class Output(
	) extends CommandOutput {

		def toJson: JsObject = {
			Json.toJson(this).asInstanceOf[JsObject]
		}

		override def toString(): String = "Output()"

	}

	object Output {
		import play.api.libs.json.Writes

		implicit val jsonWrites = new Writes[Output] {
			def writes(me: Output): JsObject = {
				Json.obj(
				)
			}
		}
	}

	// EventRaised
	class EventRaised(
		val flowPriorityChanged: FlowPriorityChanged, 
		val taskPriorityChangeRequestList: List[TaskPriorityChangeRequested] = Nil
	)(val tagging: Tagging = Tagging())
	extends CommandEventRaised {
	
		/**
		 * The task request list is stored as a single element and is not flattened. For example,
		 * EventRaised(changed, List(a, b)) gives an eventList of two entries, changed and List(a,
		 * b).
		 */
		val eventList = List(
			flowPriorityChanged, 
			taskPriorityChangeRequestList
		)

		/**
		 * copy keeps the current tagging, while withTagging below replaces only the tagging.
		 */
		def copy(
			flowPriorityChanged: FlowPriorityChanged = flowPriorityChanged, 
			taskPriorityChangeRequestList: List[TaskPriorityChangeRequested] = taskPriorityChangeRequestList
		) =
			new EventRaised(flowPriorityChanged, taskPriorityChangeRequestList)(tagging)

		def withTagging(tag: Tagging) =
			new EventRaised(flowPriorityChanged, taskPriorityChangeRequestList)(tag)

	}

	object EventRaised {

		def apply(
			flowPriorityChanged: FlowPriorityChanged, 
			taskPriorityChangeRequestList: List[TaskPriorityChangeRequested] = List()
		) = 
			// Uses the default Tagging() from the constructor's second parameter list.
			new EventRaised(flowPriorityChanged, taskPriorityChangeRequestList)()
	}

	// Verify
	class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised)
	extends com.iteration3.smile.domain.command.CommandVerify {

		/**
		 * Both maps are empty, so the checker has no constraints to evaluate.
		 */
		def go() = {
			def messages = Map[String,String]()

			def constraints = Map[String,Function0[Boolean]]()

			com.iteration3.smile.common.ConstraintsCheker.checkConstraints(constraints, messages)
		}
	}

	import akka.actor.Actor

	trait ActorFragment {
		me: Actor =>

		def act(actorMessage: ChangePriorityCommand.QMessage) = {

			// Try captures any exception thrown while the command runs. The exception is sent back
			// wrapped in Status.Failure, so an ask on this actor completes with a failed future.
			Try( 
				ChangePriorityCommand.executeAllTheWay(
					actorMessage.input, 
					actorMessage.aggregate.domainRef 
				)
			) match {
				case Success(output) =>
					sender ! output

				case Failure(e) =>
					sender ! Status.Failure(e)
			}

		}
	}

	/**
	 * Being lazy and wrapped in Try, a failed lookup is kept as a Failure when first read and is
	 * not thrown while the object initialises.
	 */
	lazy val streamHandler = Try( 
		Smile.grabWithNamedAnnotated[com.iteration3.smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
	)

	/**
	 * The writer is always present and is the ValeyStreamWriter.
	 */
	lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
}
