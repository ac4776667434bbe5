/*
 * Decides whether a named connector of a flow may fire and, if so, yields a FireConnectorRequested
 * event paired with an empty Output. Require evaluates lazy checks against the flowDomain of a
 * DomainRef, and Pre wraps that Require. The prod method passes Input and Pre to
 * FlowAggregateCode's fireConnectorIfPossible to build the EventRaised. ActorFragment runs
 * executeAllTheWay for a QMessage and replies to the sender with the result or a Status.Failure.
 */
package com.quamevex.valeydomain.aggregate.flow

import akka.actor._

import scala.util._
import play.api.libs.json._

import com.iteration3._
import com.iteration3.smile.common._
import com.iteration3.smile.stream._
import com.iteration3.smile.domain.command._

import com.iteration3.smile.{ ObjectId, ObjectIdWrites }

import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.FireConnectorRequested


object FireConnectorIfPossibleCommand extends Command[FireConnectorIfPossibleCommandTypes] {

    type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef

    case class Input(
        flowId:ObjectId,
        connectorName:String
    ) extends CommandInput {

        /**
         * True only for the exact, case-sensitive name "START". A null connectorName gives false,
         * because Scala's == is null-safe.
         */
        lazy val isStartConnector = connectorName=="START"

        def toJson:JsObject = {
            // The cast holds because jsonWrites always builds its value with Json.obj.
            Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
        }

        /**
         * Null fields print as "=null" rather than throwing on toString.
         */
        override def toString():String = {
            "FireConnectorIfPossibleCommand.Input(" +
                (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) +
                "," +
                (if (connectorName == null) "connectorName=null" else "connectorName=" + connectorName.toString) +
                ")"
        }
    }
    object Input {
        /**
         * flowId goes through ObjectIdWrites explicitly. For connectorName "A" the result has
         * exactly two keys, flowId and connectorName:"A".
         */
        implicit val jsonWrites = new Writes[Input]{
            def writes(me:Input):JsObject = Json.obj(
                "flowId" -> Json.toJson(me.flowId)(ObjectIdWrites),
                "connectorName" -> Json.toJson(me.connectorName)
            )
        }
    }

    
    case class Output(
        
    ) extends CommandOutput {

        def toJson:JsObject = {
            Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
        }

        override def toString():String = "Output()"
    }
    object Output {
        /**
         * Output has no fields, so it always serializes to an empty JSON object.
         */
        implicit val jsonWrites = new Writes[Output]{
            def writes(me:Output):JsObject = Json.obj(
                
            )
        }
    }

    /**
     * Tagging sits in a second parameter list, so copy and withTagging have to carry it over by
     * hand.
     */
    class EventRaised(
        val requested:FireConnectorRequested
    )(
        val tagging:Tagging = new Tagging()
    ) extends CommandEventRaised {
        /**
         * Holds exactly the one requested event.
         */
        val eventList:List[FireConnectorRequested] = List(
            requested
        )

        // keeps the current tagging
        def copy(
            requested:FireConnectorRequested = requested
        ):EventRaised = {
            new EventRaised(
                requested
            )(
                tagging
            )
        }

        /**
         * Keeps the event and swaps only the tagging.
         */
        def withTagging(tag:Tagging):EventRaised = new EventRaised(
            requested
        )(
            tag
        )

    }
    object EventRaised {
        /**
         * Builds the event with a fresh default Tagging.
         */
        def apply(
            requested:FireConnectorRequested
        ):EventRaised = new EventRaised(
            requested
        )(
        )

    }

    case class QMessage(
        aggregate:FlowAggregate,
        input:Input  
    )

    trait ActorFragment {this:Actor =>

        def act(actorMessage:QMessage):Unit = {
            // Any exception thrown while executing is caught here, so the actor replies instead of
            // crashing.
            Try {
                executeAllTheWay(actorMessage.input)(actorMessage.aggregate.domainRef)
            } match {
                case Success(output) => {
                    sender ! output
                }
                // Wrapping the exception in Status.Failure makes an ask-style caller's future fail
                // with e.
                case scala.util.Failure(e) => sender ! Status.Failure(e)
            }
        }
    }

    /**
     * Adapts a function that ignores Pre to the (Input, Pre) shape that prod calls. withPre passes
     * such a function through unchanged.
     */
    def apply(f: Input=>EventRaised):((Input,Pre)=>EventRaised) = {(input:Input, pre:Pre) =>
        f(input)
    }
    def withPre(f:(Input,Pre)=>EventRaised):((Input,Pre)=>EventRaised) = f

    def prod(input:Input, pre:Pre, domainRef:DomainRef):(EventRaised, Output) = {
        (new FlowAggregateCode(domainRef)).fireConnectorIfPossible.apply(input, pre) -> Output()    
    }

    val fqName = "ValeyDomain::Flow.fireConnectorIfPossible"

    lazy val streamHandler:Try[DomainStreamHandler] = {
        // Kept in a Try so a failed lookup is stored as a Failure instead of being thrown. Being a
        // lazy val, the lookup runs at most once.
        Try {Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")}
    }

    lazy val streamWriter:Option[StreamWriter] = {
        Some(ValeyStreamWriter)
    }

    def createDomainRef:DomainRef={
        Smile.grab[DomainRef]
    }

    def createRequire(input:Input, domainRef:DomainRef):Require = new Require(input, domainRef)

    def createPre(require:Require):Pre = new Pre(require)

    def createVerify(input:Input, domainRef:DomainRef, pre:Pre, output:Output, eventRaised:EventRaised):Verify = new Verify(input, domainRef, pre, output, eventRaised)

    class Verify(
        input:Input, 
        domainRef:DomainRef,
        pre:Pre, 
        output:Output, 
        eventRaised:EventRaised
    ) extends CommandVerify {
        
        def go():Map[String, String] = {
            // Verify declares no constraints, so both maps passed to checkConstraints are empty.
            def messages = Map[String, String](
            )
            
            def constraints = Map[String, ()=>Boolean](
            )

            ConstraintsCheker.checkConstraints(
                constraints,
                messages
            ) 
                
        }
 
    }
    
    class Pre(require:Require) extends CommandPre {
        
    }
    
    case class Require(
        input:Input,
        domainRef:DomainRef
    ) extends CommandRequire {
        
        def forceCompute() = {
        }
 
        lazy val canNotBeStart = {
            // True for every connector except "START", so firing START is rejected.
            input.isStartConnector == false
        }

        lazy val flowIdExists = {
            domainRef.flowDomain.flowIdExists(input.flowId)
        }

        lazy val flowActive = {
            // A missing flow reports true here so that only flowIdExists fails for it. For an
            // unknown flowId: flowIdExists is false, flowActive is true and canBeFired is true.
            if (flowIdExists) domainRef.flowDomain.isActive(input.flowId)
            else true
        }

        lazy val canBeFired = {
            // The START connector or a missing flow yields true here, so only canNotBeStart or
            // flowIdExists reports it and connectorCanBeFired is never called with either.
            if (canNotBeStart && flowIdExists) domainRef.flowDomain.connectorCanBeFired(input.flowId, input.connectorName)
            else true
        }

        /**
         * Keys must match those in _constraints so that each failing check can be paired with its
         * message.
         */
        def _messages = Map(
            "canNotBeStart" -> s"failed:canNotBeStart",
            "flowIdExists" -> s"failed:flowIdExists",
            "flowActive" -> s"failed:flowActive",
            "canBeFired" -> s"failed:canBeFired"
        )

        /**
         * Each entry is a thunk over a lazy val, so each domain query runs at most once per
         * Require, even when go and failFirst are both called.
         */
        def _constraints = Map[String, ()=>Boolean](
            "canNotBeStart" -> (() => canNotBeStart),
            "flowIdExists" -> (() => flowIdExists),
            "flowActive" -> (() => flowActive),
            "canBeFired" -> (() => canBeFired)
        )

        def go():Map[String, String] = {
            ConstraintsCheker.checkConstraints(
                _constraints, 
                _messages
            ) 
        }

        def failFirst():Option[String] = {
            ConstraintsCheker.checkConstraintsFailFirst(
                _constraints
            )
        }

    }

    
}

trait FireConnectorIfPossibleCommandTypes extends CommandTypes {

    type Input = FireConnectorIfPossibleCommand.Input
    type Output = FireConnectorIfPossibleCommand.Output
    type EventRaised = FireConnectorIfPossibleCommand.EventRaised
    type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
    type Require = FireConnectorIfPossibleCommand.Require
    type Pre = FireConnectorIfPossibleCommand.Pre
    type Verify = FireConnectorIfPossibleCommand.Verify

}
