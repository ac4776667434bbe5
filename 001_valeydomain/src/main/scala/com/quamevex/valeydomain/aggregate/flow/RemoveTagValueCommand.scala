/*
 * Defines the command that removes a tag value from a flow. An actor mixing in ActorFragment
 * receives a QMessage, runs executeAllTheWay on its input against the aggregate's domainRef, and
 * replies with the Output or a failure status. Require holds the two preconditions: the flow id
 * exists and, when it does, the flow is active. prod hands the change to
 * FlowAggregateCode.removeTagValue and pairs the raised event with an empty Output, and the
 * trailing trait binds the command's abstract types to these nested classes.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.iteration3.Smile
import com.quamevex.valeystream._
import com.iteration3.smile.ObjectId
import play.api.libs.json._
import scala.util.Try
import akka.actor.Actor
import akka.actor.actorRef2Scala
import akka.actor.Status.{Failure => FailureMessage}
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.stream.{StreamWriter, Tagging}

import com.quamevex.valeystream.stream._
import com.iteration3.smile.domain.command._


/** The Command Object  */
object RemoveTagValueCommand extends Command[RemoveTagValueCommandTypes] {

	type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef

	val fqName = "ValeyDomain::Flow.removeTagValue"

	/**
	 * Being lazy and wrapped in Try, a failed lookup is kept as a Failure value on first access
	 * instead of being thrown while the object initializes.
	 */
	lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
	lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

	// Runs the aggregate's removeTagValue and pairs the raised event with an empty output
	def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
		(new FlowAggregateCode(domainRef).removeTagValue(input, pre), Output())
	}

	def createDomainRef = Smile.grab[DomainRef]
	def createRequire(input: Input, domainRef: DomainRef): Require = Require(input, domainRef)
	def createPre(require: Require): Pre = new Pre(require)
	def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) = 
		new Verify(input, domainRef, pre, output, eventRaised)

	def withPre(f:(Input, Pre) => EventRaised):(Input, Pre) => EventRaised = f
	/**
	 * Adapts a function that reads only the input to the (Input, Pre) shape by ignoring Pre, while
	 * withPre passes a Pre-aware function through unchanged.
	 */
	def apply(f:(Input) => EventRaised):(Input, Pre) => EventRaised =
		(input,  pre) => f(input)

	/** The actor message carrying the aggregate and the command input */
	case class QMessage(aggregate:FlowAggregate, input:Input)

	/** The fragment mixed into an actor to handle this command's messages.
		* - Replies to the sender with the output, or with a failure status
		*/
	trait ActorFragment { this:Actor =>
		def act(actorMessage:QMessage) = {
			import actorMessage._

			// Any exception from execution, including a ClassCastException from the cast to
			// Output, becomes a Failure, so the sender gets a failure status instead of no reply.
			val t = Try {
				executeAllTheWay(actorMessage.input)(aggregate.domainRef).asInstanceOf[Output]
			}

			t match {
				case scala.util.Success(output) =>
					sender ! output
				case scala.util.Failure(e) =>
					sender ! (FailureMessage(e))
			}
		}
	}

	case class Input(
		flowId :ObjectId,
		key :String,
		value :String
	) extends CommandInput {
		def toJson = Json.toJson(this).asInstanceOf[JsObject]

		/**
		 * Null fields print as "name=null" rather than calling toString on null, e.g. Input(null,
		 * "k", "v") gives "RemoveTagValueCommand.Input(flowId=null,key=k,value=v)".
		 */
		override def toString():String = "RemoveTagValueCommand.Input(" + (if(flowId == null) "flowId=null" else "flowId=" + flowId.toString()) + "," + (if(key == null) "key=null" else "key=" + key.toString()) + "," + (if(value == null) "value=null" else "value=" + value.toString()) + ")"
	}

	object Input {
		import com.iteration3.smile.ObjectIdWrites
		/**
		 * toJson finds this Writes implicitly, and the ObjectIdWrites import lets flowId be
		 * written as JSON.
		 */
		implicit val jsonWrites = new Writes[Input] {
			def writes(me:Input) = Json.obj(
				"flowId" -> me.flowId,
				"key" -> me.key,
				"value" -> me.value
			)
		}
	}

	case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {

	  lazy val flowIdExists = domainRef.flowDomain.flowIdExists(input.flowId)
		/**
		 * A missing flow yields true here, so it fails only under flowIdExists rather than twice,
		 * and isActive is never queried for an unknown id.
		 */
		lazy val flowActive = if(flowIdExists) domainRef.flowDomain.isActive(input.flowId) else true

		def forceCompute() = {}
		
		def _messages = Map(
			"flowIdExists" -> s"failed:flowIdExists",
			"flowActive" -> s"failed:flowActive"
		)

		/**
		 * Constraints are thunks so the checker decides when the lazy values are evaluated, and
		 * their keys must match those in _messages.
		 */
		def _constraints = Map[String,() => Boolean](
			"flowIdExists" -> (() => flowIdExists),
			"flowActive" -> (() => flowActive)
		)

		def go():Map[String, String] = ConstraintsCheker.checkConstraints(_constraints, _messages)
		def failFirst():Option[String] = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
	}

	class Pre(require: Require) extends CommandPre {
	}

	case class Output(
	) extends CommandOutput {
		def toJson = Json.toJson(this).asInstanceOf[JsObject]

		override def toString():String = "Output()"
	}

	object Output {
		implicit val jsonWrites = new Writes[Output] {
			def writes(me:Output) = Json.obj(
			)
		}
	}

	
	/**
	 * Tagging sits in a second parameter list with a fresh default, and copy keeps the current
	 * tagging while withTagging replaces it.
	 */
	class EventRaised(val flowTagRemoved:FlowTagValueRemoved)(val tagging:Tagging = new Tagging()) extends CommandEventRaised
	{
		def copy(flowTagRemoved:FlowTagValueRemoved = flowTagRemoved) 
			= new EventRaised(flowTagRemoved)(tagging)

		def withTagging(tag:Tagging) = new EventRaised(flowTagRemoved)(tag)

		val eventList = List(flowTagRemoved)

	}
	object EventRaised {
		/**
		 * Supplies an empty second parameter list so the default Tagging is used.
		 */
		def apply(
			flowTagRemoved:FlowTagValueRemoved
		) = {
			new EventRaised(
				flowTagRemoved
			)()
		}
	}
	
	class Verify(
		input: Input,
		domainRef: DomainRef,
		pre: Pre,
		output: Output,
		eventRaised: EventRaised
	) extends CommandVerify {

		/**
		 * Both maps are empty, so no post-execution constraints are checked.
		 */
		def go():Map[String, String] = 
			ConstraintsCheker.checkConstraints(constraints, messages)

		private def messages = Map[String, String](
		)

		private def constraints = Map[String,() => Boolean](
		)
	}
}
/**
 * Binds each abstract type of CommandTypes to the matching class of RemoveTagValueCommand.
 */
trait RemoveTagValueCommandTypes extends CommandTypes {
	type Input 					= RemoveTagValueCommand.Input
	type Output 				= RemoveTagValueCommand.Output
	type EventRaised 		= RemoveTagValueCommand.EventRaised
	type DomainRef 			= com.quamevex.valeydomain.aggregate.flow.DomainRef
	type Require 				= RemoveTagValueCommand.Require
	type Pre 						= RemoveTagValueCommand.Pre
	type Verify 				= RemoveTagValueCommand.Verify
}
