/*
 * Defines the command that recreates an internal flow from an input of two ids, `flowId` and
 * `newFlowId`. `prod` passes the input and `Pre` to `FlowInternalAggregateCode.recreate`, which
 * raises a `FlowCreateRequested` and a `FlowResetLinked` event, and pairs them with an empty
 * `Output`. `Require` and `Verify` define no constraints, so their checks run over empty maps.
 * `ActorFragment` runs the command for an actor, and the raised events go to the stream through
 * the handler and writer declared at the end.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

import scala.util.Failure
import scala.util.Success
import scala.util.Try

import com.iteration3.smile.ObjectId
import com.iteration3.smile.ObjectIdWrites

import com.iteration3.Smile.grab
import com.iteration3.Smile.grabWithNamedAnnotated
import com.iteration3.smile.common.ConstraintsCheker.checkConstraints
import com.iteration3.smile.common.ConstraintsCheker.checkConstraintsFailFirst
import com.iteration3.smile.domain.command.Command
import com.iteration3.smile.domain.command.CommandInput
import com.iteration3.smile.domain.command.CommandOutput
import com.iteration3.smile.domain.command.CommandPre
import com.iteration3.smile.domain.command.CommandRequire
import com.iteration3.smile.domain.command.CommandEventRaised
import com.iteration3.smile.domain.command.CommandVerify
import com.iteration3.smile.domain.command.DomainStreamHandler
import com.iteration3.smile.stream.StreamWriter
import com.iteration3.smile.stream.Tagging

import com.quamevex.valeystream.stream.FlowResetLinked
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.FlowCreateRequested

import play.api.libs.json.JsObject
import play.api.libs.json.Json
import play.api.libs.json.Writes

object RecreateCommand extends Command[RecreateCommandTypes] {
	type DomainRef = com.quamevex.valeydomain.aggregate.flowinternal.DomainRef

	val fqName = "ValeyDomain::FlowInternal.recreate"

	/** Runs the production code of the aggregate and pairs the raised events
	*   with the output.
	*/
	def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) =
		// A new `FlowInternalAggregateCode` is built around the given `domainRef` on each call,
		// and the output is always an empty `Output`.
		new FlowInternalAggregateCode(domainRef).recreate(input, pre) -> Output()

	def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f
	/**
	 * This adapts a one-argument function to the `(Input, Pre)` shape by ignoring `pre`, while
	 * `withPre` returns `f` unchanged.
	 */
	def apply(f: (Input) => EventRaised): (Input, Pre) => EventRaised = (input, pre) => f(input)

	def createDomainRef: DomainRef = grab[DomainRef]
	def createRequire(input: Input, domainRef: DomainRef): Require =	Require(input, domainRef)
	def createPre(require: Require): Pre = new Pre(require)
	def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised): Verify = new Verify(input, domainRef, pre, output, eventRaised)

	case class QMessage(
		val aggregate: FlowInternalAggregate,
		val input: Input)

	/** Runs the command for an actor and replies to the sender with the output or the failure.
	*/
	trait ActorFragment { this: akka.actor.Actor =>
		def act(actorMessage: QMessage) {
	  	// `Try` catches any non-fatal exception, which is sent back as
	  	// `akka.actor.Status.Failure`, so an asking sender gets a failed reply rather than no
	  	// reply.
	  	Try {
				executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)
			} match {
				case Success(v) => sender ! v
				case Failure(e) => sender ! akka.actor.Status.Failure(e)
			}
		}
	}

	case class Input(flowId: ObjectId,newFlowId: ObjectId) extends CommandInput {
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
		/**
		 * Null ids are printed as "flowId=null" or "newFlowId=null" instead of calling `toString`
		 * on null; for example, `Input(null, id)` prints
		 * "RecreateCommand.Input(flowId=null,newFlowId=" followed by the id.
		 */
		override def toString(): String = s"RecreateCommand.Input(${			if (flowId == null) "flowId=null" else "flowId=" + flowId.toString()},${			if (newFlowId == null) "newFlowId=null" else "newFlowId=" + newFlowId.toString()})"
	}
	object Input {
		/**
		 * Each id is written through `Json.toJson`, which needs an implicit `Writes` for
		 * `ObjectId` to be in scope.
		 */
		implicit val jsonWrites = new Writes[Input] { def writes(me: Input): JsObject = Json.obj(
			"flowId" -> Json.toJson(me.flowId),
			"newFlowId" -> Json.toJson(me.newFlowId)
		)}
	}

	case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
		/** Forces all Lazys to run. For testing. */
		def forceCompute(): Unit = {
		}

		// Checks
		// /////////////////////////////////////////////////////////////////////////////////	    
		def _messages: Map[String, String] = Map()
		/**
		 * No constraints or messages are defined, so `go` and `failFirst` check empty maps.
		 */
		def _constraints: Map[String, () => Boolean] = Map()
		def go(): Map[String, String] = checkConstraints(_constraints, _messages)
		def failFirst(): Option[String] = checkConstraintsFailFirst(_constraints)
	}

	class Pre(require: Require) extends CommandPre

	/** There is no output, but a case class is still used.
	*/
	case class Output() extends CommandOutput {
		/**
		 * This goes through the companion's `jsonWrites`, which writes an empty object.
		 */
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
		override def toString(): String = s"Output()"
	}
	object Output {
		implicit val jsonWrites = new Writes[Output] { def writes(me: Output): JsObject = Json.obj(
		)}
	}

	/**
	 * `tagging` sits in a second parameter list, so `copy` can change either event while keeping
	 * the current tagging, and `withTagging` replaces only the tagging.
	 */
	class EventRaised(
		val flowCreateRequested: FlowCreateRequested,
		val linked: FlowResetLinked)(
		val tagging: Tagging = new Tagging()
	) extends CommandEventRaised {
		def copy(flowCreateRequested: FlowCreateRequested = this.flowCreateRequested, linked: FlowResetLinked = this.linked): EventRaised =
			new EventRaised(flowCreateRequested, linked)(tagging)
		def withTagging(tag: Tagging): EventRaised = new EventRaised(flowCreateRequested, linked)(tag)
		/**
		 * The order is fixed: `flowCreateRequested` comes before `linked`.
		 */
		val eventList = List(flowCreateRequested, linked)
	}
	object EventRaised {
		def apply(flowCreateRequested: FlowCreateRequested, linked: FlowResetLinked): EventRaised =
			// This leaves the second list empty, so the default `new Tagging()` is used.
			new EventRaised(flowCreateRequested, linked)()
	}

	class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify { 
		def go(): Map[String, String] = {
			def messages: Map[String,String] = Map()
			def constraints: Map[String,() => Boolean] = Map()
			// The maps are empty, so no check runs on the output or the events.
			checkConstraints(constraints, messages)
		}
	}

		/**
		 * This is lazy and wrapped in `Try`, so a failed lookup is kept as a `Failure` on first
		 * access instead of being thrown when the object is initialised.
		 */
		lazy val streamHandler: Try[DomainStreamHandler] = Try { grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }
		lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
}
