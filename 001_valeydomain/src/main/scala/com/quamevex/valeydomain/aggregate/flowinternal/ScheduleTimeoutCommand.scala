/*
 * Defines the command that schedules a timeout for a flow. prod builds a FlowInternalAggregateCode
 * over the given DomainRef and calls its scheduleTimeout with the Input and Pre. It pairs the
 * resulting EventRaised with an empty Output. Require and Verify run ConstraintsCheker over empty
 * constraint and message maps. Pre only wraps the Require that createPre is given.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

// user imports =======================

import com.quamevex.valeystream._
import com.quamevex.valeystream.stream._

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._

// system imports =======================
import play.api.libs.json.Writes
import play.api.libs.json._
import scala.util.Try
import com.iteration3._
import com.iteration3.smile._
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.stream._
import com.iteration3.smile.primitive._
import com.iteration3.smile.domain.command._

object ScheduleTimeoutCommand extends Command[ScheduleTimeoutCommandTypes] {

	// command stuffs
	type DomainRef = com.quamevex.valeydomain.aggregate.flowinternal.DomainRef

	/**
	 * A new FlowInternalAggregateCode is built on each call. Output carries no fields, so the
	 * event is the only real result.
	 */
	def prod(input: Input, pre: Pre, domainRef: DomainRef) = {
		val eventRaised = (new FlowInternalAggregateCode(domainRef)).scheduleTimeout(input, pre)

		val output = Output()

		eventRaised -> output
	}

	/**
	 * withPre returns f unchanged. apply adapts a one-argument handler to the same shape by
	 * ignoring Pre.
	 */
	def withPre(f: (Input, Pre) => EventRaised) : (Input, Pre) => EventRaised = f
	def apply(f: (Input)      => EventRaised) : (Input, Pre) => EventRaised = (input, pre) => f(input)

	def createDomainRef = Smile.grab[DomainRef]

	// lazy so the handler is only grabbed (initialized) once, on first use
	lazy val streamHandler: Try[DomainStreamHandler] = Try{Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")}

	/**
	 * Always Some, so a StreamWriter is present on every use.
	 */
	lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

	def createRequire(input: Input, domainRef: DomainRef) = new Require(input, domainRef)

	def createPre(require: Require) = new Pre(require)

	def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) = {
		new Verify(input, domainRef, pre, output, eventRaised)
	}

	val fqName: String = "ValeyDomain::FlowInternal.scheduleTimeout"

	case class Input (
		flowId: ObjectId,
		state: String,
		at: DateTime
	)
	extends CommandInput {
		/**
		 * The companion's Writes always builds a JsObject, so this cast holds.
		 */
		def toJson = Json.toJson(this).asInstanceOf[JsObject]
		/**
		 * Null fields print as "name=null" instead of throwing. For example, a null state gives
		 * ",state=null" between the other two fields.
		 */
		override def toString() = {
			"ScheduleTimeoutCommand.Input(" +
				s"${if (flowId == null) "flowId=null" else "flowId="+flowId.toString()}" +
				s",${if (state == null) "state=null" else "state="+state.toString()}" +
				s",${if (at == null) "at=null" else "at="+at.toString()}" +
			")"
		}
	}
	object Input {
		implicit val jsonWrites: Writes[Input] = new Writes[Input] {
			def writes(me: Input): JsObject = Json.obj(
				"flowId" -> Json.toJson(me.flowId),
				"state" -> Json.toJson(me.state),
				"at" -> Json.toJson(me.at)
			)
		}
	}

	case class Require(input: Input, domainRef: DomainRef) 
	extends CommandRequire {
		def forceCompute(): Unit = ()

		def _messages: Map[String, String] = Map[String,String]()
		def _constraints: Map[String, () => Boolean] = Map[String, () => Boolean]()
		/**
		 * go and failFirst read the same two maps, which are both empty here.
		 */
		def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
		def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)

    }

	class Pre(require: Require) extends CommandPre

	case class Output()
	extends CommandOutput {
		def toJson = Json.toJson(this).asInstanceOf[JsObject]
		override def toString() = "Output()"
	}
	object Output {
		implicit val jsonWrites: Writes[Output] = new Writes[Output] {
			def writes(me: Output): JsObject = Json.obj()
		}
	}

	object EventRaised {
		def apply(scheduled: FlowTimeoutScheduled) = {
			new EventRaised(scheduled)()
		}
	}
	/**
	 * tagging sits in a second parameter list, so EventRaised(scheduled) falls back to a fresh
	 * Tagging. eventList always holds exactly one event.
	 */
	class EventRaised(val scheduled: FlowTimeoutScheduled)(val tagging: Tagging = new Tagging())
	extends CommandEventRaised {
		val eventList: List[FlowTimeoutScheduled] = List(scheduled)

		/**
		 * copy keeps the current tagging, while withTagging swaps only the tagging.
		 */
		def copy(scheduled: FlowTimeoutScheduled = this.scheduled) = new EventRaised(scheduled)(tagging)
		def withTagging(tag: Tagging) = new EventRaised(scheduled)(tag)
	}

	class Verify(
		input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised
	) extends CommandVerify {
		/**
		 * The maps are local defs, so each go call builds them fresh.
		 */
		def go() = {
			def messages: Map[String, String] = Map[String,String]()
			def constraints: Map[String, () => Boolean] = Map[String, () => Boolean]()
			ConstraintsCheker.checkConstraints(constraints, messages)
		}
	}
}
