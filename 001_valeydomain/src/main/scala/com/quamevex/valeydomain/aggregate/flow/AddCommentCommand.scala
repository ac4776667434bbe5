/*
 * Defines the command that adds a comment, with a user name, to a flow, and the types it carries.
 * Require checks that the flow exists and, if it does, that it is active or pending cancellation.
 * prod turns the input into a CommentAddedToFlow event through FlowAggregateCode and pairs it with
 * an empty Output. Verify adds no post-checks. ActorFragment lets an actor run the whole command
 * on a QMessage and reply to the sender with the output or the failure.
 */
package com.quamevex.valeydomain.aggregate.flow

import akka.actor.Status
import com.iteration3.Smile
import com.iteration3.smile.{ObjectId, ObjectIdWrites}
import com.iteration3.smile.common.ConstraintsCheker
import play.api.libs.json._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.CommentAddedToFlow

import scala.util.{Failure, Success, Try}

trait AddCommentCommandTypes extends CommandTypes {
	type Input = AddCommentCommand.Input
	type Output = AddCommentCommand.Output
	type EventRaised = AddCommentCommand.EventRaised
	type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
	type Require = AddCommentCommand.Require
	type Pre = AddCommentCommand.Pre
	type Verify = AddCommentCommand.Verify
}

object AddCommentCommand extends Command[AddCommentCommandTypes]{
	type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef

	val fqName = "ValeyDomain::Flow.addComment"

	/**
	 * Being lazy and wrapped in Try, the lookup runs only on first access, and a thrown exception
	 * becomes a Failure instead of breaking initialization of this object.
	 */
	lazy val streamHandler:Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

	lazy val streamWriter:Option[StreamWriter] = Some(ValeyStreamWriter)

	/**
	 * The event comes entirely from FlowAggregateCode.addComment, and the Output is always empty,
	 * because the command returns nothing besides the event.
	 */
	def prod(input: Input, pre:Pre, domainRef:DomainRef):(AddCommentCommand.EventRaised, AddCommentCommand.Output) = (new FlowAggregateCode(domainRef).addComment(input, pre) -> Output())

	def withPre(f:(Input, Pre) => EventRaised):(Input, Pre) => EventRaised = f

	/**
	 * Adapts a one-argument function by ignoring Pre, while withPre passes a two-argument one
	 * through; since Pre carries nothing here, both shapes receive the same information.
	 */
	def apply(f:(Input) => EventRaised):(Input, Pre) => EventRaised = (input:Input, pre:Pre) => f(input)

	def createDomainRef:DomainRef = Smile.grab[DomainRef]
	
	def createRequire(input: AddCommentCommand.Input, domainRef:DomainRef):Require = new Require(input, domainRef)

	def createPre(require: Require):AddCommentCommand.Pre = new Pre(require)
	
	def createVerify(input: Input, domainRef:DomainRef, pre:Pre, output:Output, eventRaised:EventRaised):Verify = new Verify(input, domainRef:DomainRef, pre, output, eventRaised)

	case class QMessage(
		aggregate:FlowAggregate,
		input:Input
	)

	case class Input(
	flowId:ObjectId,
	comment:String,
	userName:String
	) extends CommandInput {
							        /**
							         * The cast holds because jsonWrites always builds its result
							         * with Json.obj.
							         */
							        def toJson:JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

							        /**
							         * Each field is null-checked on its own, so Input(id, null,
							         * "ann") prints "comment=null" instead of throwing.
							         */
							        override def toString(): String = "AddCommentCommand.Input(" +
							            (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
							            (if (comment == null) "comment=null" else "comment=" + comment.toString) + "," +
							            (if (userName == null) "userName=null" else "userName=" + userName.toString) + ")"
							    }

	object Input {
	implicit val jsonWrites = new Writes[Input] {
							        def writes(me:Input):JsObject = Json.obj(
							            "flowId" -> me.flowId
,
							            "comment" -> me.comment
,
							            "userName" -> me.userName
							        )
							    }
}

	case class Require(input: AddCommentCommand.Input, domainRef:DomainRef) extends CommandRequire {
		def forceCompute() = {
			}
		/**
		 * Lazy, so the domain is queried only when a constraint thunk first reads it, and at most
		 * once per Require.
		 */
		lazy val flowIdExists:Boolean = domainRef.flowDomain.flowIdExists(input.flowId)
		// a missing flow is reported by flowIdExists alone
		lazy val flowActiveOrPendingCancelled:Boolean = if(flowIdExists) {
																	domainRef.flowDomain.isActive(input.flowId) || domainRef.flowDomain.isInPendingCancelled(input.flowId)
																 	}
																	 else true

		def _messages = Map[String, String](
			"flowIdExists" -> s"failed:flowIdExists",
			"flowActiveOrPendingCancelled" -> s"failed:flowActiveOrPendingCancelled"
			)
		/**
		 * Uses the same two keys as _messages, so each check is paired with its failure text by
		 * name.
		 */
		def _constraints = Map[String, () => Boolean](
			"flowIdExists" -> (() => flowIdExists),
			"flowActiveOrPendingCancelled" -> (() => flowActiveOrPendingCancelled)
			)

		def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
		/**
		 * Receives only the constraint map, unlike go, which also passes the messages.
		 */
		def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
		}

	/**
	 * Holds no state; the Require it receives is never stored or read.
	 */
	class Pre(require:Require) extends CommandPre {
		}

	case class Output(
	) extends CommandOutput {
							        def toJson:JsObject = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]

							        override def toString(): String = "Output()"
							    }

	object Output {
	implicit val jsonWrites = new Writes[Output] {
							        def writes(me:Output):JsObject = Json.obj(
							        )
							    }
}

	/**
	 * Tagging sits in a second parameter list with a default, so the constructor,
	 * EventRaised.apply and copy can leave it out; copy keeps the current tagging, while
	 * withTagging swaps in another one.
	 */
	class EventRaised(
		 val comment:CommentAddedToFlow)(val tagging:Tagging = new Tagging
		) extends CommandEventRaised {
		  def copy(
		 comment:CommentAddedToFlow = this.comment
		): EventRaised = new EventRaised(
		 comment)(tagging
		)

		def withTagging(tag:Tagging) = new EventRaised(
			this.comment)(tag
		)

		/**
		 * Always exactly one element, the single comment event.
		 */
		val eventList:List[CommentAddedToFlow] = List[CommentAddedToFlow](
		  comment
		)
	}

	object EventRaised { def apply(comment:CommentAddedToFlow):EventRaised = new EventRaised(comment)() }

	class Verify(input: AddCommentCommand.Input, domainRef:DomainRef, pre:Pre, output: AddCommentCommand.Output, eventRaised:AddCommentCommand.EventRaised) extends CommandVerify {
		/**
		 * Both maps are empty, so there are no post-execution constraints to check.
		 */
		def go() = {
			def messages = Map[String, String](
				)

			def constraints = Map[String, () => Boolean](
				)

			ConstraintsCheker.checkConstraints(constraints, messages)
		}
	}
	
	/**
	 * The self-type lets this trait be mixed only into an Akka Actor, which is what makes sender
	 * available inside act.
	 */
	trait ActorFragment { _: akka.actor.Actor =>
		/**
		 * Any exception from executeAllTheWay is caught by Try and sent back to the sender as
		 * Status.Failure, rather than escaping the actor's message handling.
		 */
		def act(actorMessage:QMessage) {
			Try(AddCommentCommand.executeAllTheWay(
			actorMessage.input
				, actorMessage.aggregate.domainRef
			)) match {
				case Success(output) => sender ! output
				case Failure(e) => 
									sender ! Status.Failure(e)
				}

			}

		}
	}
