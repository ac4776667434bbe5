/*
 * Defines the remove-tag command for a flow aggregate, binding each command role named in
 * RemoveTagCommandTypes to a nested class of the RemoveTagCommand object. An actor mixing in
 * ActorFragment runs executeAllTheWay on a QMessage's input against that aggregate's domainRef and
 * replies to the sender. Require checks that the flow id exists and that the flow is active. prod
 * builds the event through FlowAggregateCode.removeTag and pairs it with an empty Output, while
 * Verify checks no constraints.
 */
package com.quamevex.valeydomain.aggregate.flow

import akka.actor.Actor
import akka.actor.actorRef2Scala
import play.api.libs.json.JsObject
import play.api.libs.json.Json
import play.api.libs.json.Writes
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.domain.command.Command
import com.iteration3.smile.domain.command.CommandEventRaised
import akka.actor.Status
import com.iteration3.smile.domain.command.DomainStreamHandler
import com.iteration3.smile.domain.command.CommandOutput
import com.iteration3.smile.domain.command.CommandVerify
import com.iteration3.smile.domain.command.CommandTypes
import com.iteration3.smile.stream.Tagging
import com.iteration3.smile.domain.command.CommandRequire
import com.iteration3.smile.domain.command.CommandPre
import com.iteration3.smile.domain.command.CommandInput
import scala.util.Try
import com.iteration3.smile.stream.StreamWriter
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.FlowTagRemoved
import scala.util.Failure
import scala.util.Success

trait RemoveTagCommandTypes extends CommandTypes {
	type Input = RemoveTagCommand.Input
	type Output = RemoveTagCommand.Output
	type EventRaised = RemoveTagCommand.EventRaised
	type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
	type Require = RemoveTagCommand.Require
	type Pre = RemoveTagCommand.Pre
	type Verify = RemoveTagCommand.Verify
}

object RemoveTagCommand extends Command[RemoveTagCommandTypes] {
	case class QMessage(aggregate: FlowAggregate, input: RemoveTagCommand.Input)
	trait ActorFragment { this : Actor => 
		
		def act(actorMessage: QMessage) = {
			
			// Try catches any exception thrown during execution, so the sender always gets a
			// reply: the Output on success, or Status.Failure wrapping the exception, which an
			// ask-based caller sees as a failed future.
			Try { 
				executeAllTheWay(actorMessage.input) (actorMessage.aggregate.domainRef)
			} match {
				// sender is read here, so act must run on the actor's own message-processing
				// thread; calling it from a future could reply to the wrong sender.
				case Success(output) => sender ! output
				case Failure(e) => sender ! Status.Failure(e)
			}
					        
		}
	}
	
	type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
		
	val fqName = "ValeyDomain::Flow.removeTag"
	
	/**
	 * The lookup is lazy and wrapped in Try, so it happens on first use and a failed lookup is
	 * held as a Failure instead of throwing.
	 */
	lazy val streamHandler = Try { 
		Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
	}
	
	lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
	
	/**
	 * The event comes from FlowAggregateCode.removeTag given both input and pre; the output is
	 * always a new empty Output.
	 */
	def prod(input: RemoveTagCommand.Input, pre: RemoveTagCommand.Pre, domainRef: DomainRef): (RemoveTagCommand.EventRaised, RemoveTagCommand.Output) = new FlowAggregateCode(domainRef).removeTag(input, pre) -> new Output()
	
	def withPre(f: (RemoveTagCommand.Input, RemoveTagCommand.Pre) => RemoveTagCommand.EventRaised) = f
	
	/**
	 * Adapts a function that ignores Pre into the two-argument shape that withPre accepts.
	 */
	def apply(f: RemoveTagCommand.Input => RemoveTagCommand.EventRaised) = (input: RemoveTagCommand.Input, pre: RemoveTagCommand.Pre) => f(input)
					
	def createDomainRef = Smile.grab[DomainRef]
		
	def createRequire(input: Input, domainRef: DomainRef) = Require(input, domainRef)
	
	def createPre(require: RemoveTagCommand.Require) = new Pre(require)
	
	def createVerify(
        input: RemoveTagCommand.Input,
        domainRef: DomainRef,
		pre: RemoveTagCommand.Pre,
        output: RemoveTagCommand.Output,
        eventRaised: RemoveTagCommand.EventRaised
	) = new Verify(input, domainRef, pre, output, eventRaised) 
		
	case class Input(
		flowId: ObjectId,
		key: String
	) extends CommandInput {
		def toJson = Json.toJson(this).asInstanceOf[JsObject]
		
		/**
		 * Null fields are printed as text instead of having toString called on them, e.g.
		 * Input(null, "x") gives RemoveTagCommand.Input(flowId=null,key=x).
		 */
		override def toString() = "RemoveTagCommand.Input(" +
			(if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
			(if (key == null) "key=null" else "key=" + key.toString) + ")"
	}
	
	object Input {
		implicit val jsonWrites = new Writes[Input] {
			def writes(me: Input) = Json.obj(	
				"flowId" -> Json.toJson(me.flowId),
				"key" -> Json.toJson(me.key)
			)
		}
	}
	
	case class Require(
		input: Input,
		domainRef: DomainRef
	) extends CommandRequire {
		/**
		 * Lazy, so the domain lookup runs at most once per Require and only when a constraint or
		 * flowActive first reads it.
		 */
		lazy val flowIdExists = domainRef.flowDomain.flowIdExists(input.flowId)
		// a missing flow counts as active here, so only flowIdExists reports it
lazy val flowActive = if (flowIdExists) domainRef.flowDomain.isActive(input.flowId) else true
		// Does nothing, so the lazy checks are evaluated only when a constraint closure reads
		// them.
		def forceCompute() = {}
		
		// Keys mirror those in _constraints, pairing each check with its failure message.
		def _messages = Map(
			"flowIdExists" -> s"failed:flowIdExists",
"flowActive" -> s"failed:flowActive"
		)
	
		def _constraints = Map[String, () => Boolean](
			"flowIdExists" -> { () => flowIdExists },
"flowActive" -> { () => flowActive }
		)
		
		def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
		
		// Unlike go, this passes only the constraints, without the messages.
		def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)	
	}

	class Pre(require: Require) extends CommandPre
	
	case class Output(
	) extends CommandOutput {
		/**
		 * Uses the companion's implicit Writes, which emits an empty object, {}.
		 */
		def toJson = Json.toJson(this).asInstanceOf[JsObject]	
		
		override def toString() = "Output()"
	}
	
	object Output {
		implicit val jsonWrites = new Writes[Output] {
			def writes(me: Output) = Json.obj(	
			)
		}
	}
	
	// tagging sits in a second parameter list with a fresh Tagging as default; copy keeps the
	// current tagging while withTagging swaps it, each returning a new instance.
	class EventRaised(
		val flowTagRemoved: FlowTagRemoved
	)(
		val tagging: Tagging = new Tagging()
	) extends CommandEventRaised {
		def copy(
			flowTagRemoved: FlowTagRemoved = this.flowTagRemoved
		) = new EventRaised (
			flowTagRemoved
		) (tagging)
		
		def withTagging(tag: Tagging) = new EventRaised (
			this.flowTagRemoved
		) (tag)
				
		/**
		 * Holds exactly one event, the FlowTagRemoved.
		 */
		val eventList = List(flowTagRemoved) 
	}
	
	object EventRaised {
		def apply(flowTagRemoved: FlowTagRemoved) = new EventRaised(flowTagRemoved)()
	}
	
	class Verify(	
        input: RemoveTagCommand.Input,
        domainRef: DomainRef,
		pre: RemoveTagCommand.Pre,
        output: RemoveTagCommand.Output,
        eventRaised: RemoveTagCommand.EventRaised
	) extends CommandVerify {
		def go() = {
			// Both maps are empty, so Verify has no post-conditions to check.
			def messages = Map[String, String]()
			def constraints = Map[String, () => Boolean]()
			ConstraintsCheker.checkConstraints(constraints, messages)
		}
	}
}
