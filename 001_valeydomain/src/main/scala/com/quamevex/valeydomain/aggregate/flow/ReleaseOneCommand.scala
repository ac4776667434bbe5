/*
 * Defines the command that releases one flow: a request with one flow id, its precondition checks,
 * the single FlowCreated event it raises and an empty reply. Require runs two flow-domain checks
 * lazily and reports failures by key, and Pre is built from a Require. prod passes the input and
 * pre to FlowAggregateCode.releaseOne and pairs the event with an empty Output. An actor that
 * mixes in ActorFragment runs the whole command through executeAllTheWay and replies to the
 * sender.
 */
package com.quamevex.valeydomain.aggregate.flow

import scala.util.{ Try, Success, Failure }
import com.iteration3._

import com.iteration3.smile.ObjectId
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{ StreamWriter, Tagging }
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.FlowCreated
import play.api.libs.json._

object ReleaseOneCommand extends Command[ReleaseOneCommandTypes] { me => 

type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef

   val fqName = "ValeyDomain::Flow.releaseOne"

   // The lookup is lazy, so it runs on first access, and a failed lookup is kept in the Try
   // instead of being thrown.
   lazy val streamHandler: Try[DomainStreamHandler] =
     Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

   lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

   
   def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = { 
      f
   }

   // Wraps a handler that needs only the input into the two-argument form; the Pre it receives is
   // dropped.
   def apply(f: Input => EventRaised): (Input, Pre) => EventRaised = { 
      (i,m) => f(i)
   }

   object Input {
	implicit val jsonWrites = new Writes[Input] {
	  def writes(me: Input) = Json.obj(
	    "flowId" -> Json.toJson(me.flowId)(smile.ObjectIdWrites)
	  )
	}  }

   case class Input(		flowId: ObjectId
   ) extends CommandInput {
     def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
     /**
      * Wrapping flowId in Option makes toString print flowId=null for a null id instead of
      * failing.
      */
     override def toString = s"ReleaseOneCommand.Input(${Option(flowId).fold("flowId=null")(v => s"flowId=${v.toString}")})"   }

   // Tagging sits in a second parameter list with a fresh default, so copy keeps the current
   // tagging and withTagging changes only the tag.
   class EventRaised(
   	val created: FlowCreated
   )(val tagging: Tagging = new Tagging()
   ) extends CommandEventRaised {
      
      val eventList = List(
      created
      )

      def copy(
   	created: FlowCreated = this.created
      ): EventRaised =
         new EventRaised(
   	created
         )(tagging)

      def withTagging(tag: Tagging): EventRaised =
         new EventRaised(
   	created
         )(tag)

   }

   object Output {
	implicit val jsonWrites = new Writes[Output] {
	  def writes(me: Output) = Json.obj(
	  )
	}  }

   case class Output(
   ) extends CommandOutput {
     def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
     override def toString = "Output()"  }

   object EventRaised {

      def apply(
   	created: FlowCreated
      ): EventRaised =
         new EventRaised(
   	created
         )()
   }

   class Verify(
     input: Input,
     domainRef: DomainRef,
     pre: Pre,
     output: Output,
     eventRaised: EventRaised
   ) extends CommandVerify {
     /**
      * No post-conditions are registered here, so the checker gets two empty maps.
      */
     def go(): Map[String, String] = {
       def constraints: Map[String, () => Boolean] = Map(
         )
       def messages: Map[String, String] = Map(
         )
       ConstraintsCheker.checkConstraints(constraints, messages)
     }
   }

   trait ActorFragment { this: akka.actor.Actor =>
      /**
       * Any exception from running the command is caught and sent back as an akka Status.Failure,
       * so the sender gets the error instead of no reply.
       */
      def act(actorMessage: QMessage): Unit = {
   	import akka.actor.Status.{Failure => FailureS}

   	Try(executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)) match {
   		case Success(output) =>
   			sender() ! output
   		case Failure(e) =>
   			sender() ! FailureS(e)
   	}
      }

   }

   case class QMessage(aggregate: FlowAggregate, input: Input)
   
   class Pre(require: Require) extends CommandPre {
   }

   def createPre(require: Require): Pre =  {
	new Pre(require)
   }
   
   case class Require(
   	input: Input
   ,  domainRef: DomainRef
   ) extends CommandRequire {

	// Both checks are lazy, so the flow domain is queried only when a constraint thunk runs. The
	// key flowIdExists evaluates flowIdNotCreated, which is true when the domain has no such id.
	lazy val flowIdNotCreated = !domainRef.flowDomain.flowIdExists(input.flowId)
	lazy val flowIdStalled = domainRef.flowDomain.flowIdStalled(input.flowId)
	def forceCompute() = {
		
	}

   	// Messages and constraints use the same keys, so each failing check maps to its failed: text.
   	def _messages:Map[String,String] = Map(
         "flowIdExists" -> s"failed:flowIdExists",
         "flowIdStalled" -> s"failed:flowIdStalled"
	)
   	def _constraints:Map[String,() => Boolean] = Map(
         "flowIdExists" -> (() => flowIdNotCreated),
         "flowIdStalled" -> (() => flowIdStalled)
	)
   	def go(): Map[String, String] = ConstraintsCheker.checkConstraints(_constraints, _messages)
   	def failFirst(): Option[String] = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
   }

   
   def createRequire(
   	input: Input
   ,  domainRef: DomainRef
   ): Require =  {
	new Require(
   			                    input
   ,                 domainRef: DomainRef
	)
   }
   
   def createVerify(
     input: Input,
     domainRef: DomainRef,
     pre: Pre,
     output: Output,
     eventRaised: EventRaised
   ): Verify = new Verify(input, domainRef, pre, output, eventRaised)

   override def createDomainRef: DomainRef =
     Smile.grab[DomainRef]

   // The event comes from FlowAggregateCode.releaseOne, and the output is always an empty Output.
   def prod(
   	input: Input
   , pre: Pre
   , domainRef: DomainRef
   ): (EventRaised, Output) = new FlowAggregateCode(domainRef).releaseOne(input, pre) -> Output()

}
