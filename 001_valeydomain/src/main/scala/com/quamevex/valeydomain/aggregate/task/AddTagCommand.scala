/*
 * Defines the command that adds a key/value tag to a task, as one object holding every stage type:
 * the input, precondition checks against the task domain, an empty output, the raised event and a
 * post-check. Require evaluates its constraints lazily through ConstraintsCheker, prod delegates
 * the real work to TaskAggregateCode.addTag, and the create methods build each stage from the
 * shared Input and DomainRef. ActorFragment lets an Akka actor run the command with
 * executeAllTheWay and reply to the sender with either the Output or a failure status.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.Smile

import akka.actor._

import com.iteration3

object AddTagCommand extends iteration3.smile.domain.command.Command[AddTagCommandTypes]{

	type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

	/**
	 * Carries the aggregate only so act can take its domainRef; the input travels alongside it
	 * unchanged.
	 */
	case class QMessage(aggregate: TaskAggregate, input: AddTagCommand.Input)
		
	case class Input (
		taskId: iteration3.smile.ObjectId,
		key: String,
		value: String
	) extends iteration3.smile.domain.command.CommandInput{
		/**
		 * Serialises through the implicit jsonWrites in the companion; the cast holds because
		 * writes always builds a Json.obj.
		 */
		def toJson = play.api.libs.json.Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]
	    override def toString() = "AddTagCommand.Input(" + 
	    	"taskId=" + taskId +
	    	"," + "key=" + key +
	    	"," + "value=" + value + ")" 
	}
	
	object Input {
		import com.iteration3.smile._
		import play.api.libs.json._
		implicit val jsonWrites = new Writes[Input] {
			def writes (me: Input): JsObject = {
				Json.obj(
					"taskId" -> Json.toJson(me.taskId),
					"key" -> Json.toJson(me.key),
					"value" -> Json.toJson(me.value)
				)
			}
		}
	}
	import com.iteration3.smile.common.ConstraintsCheker
	
	case class Require(
		input: Input,
		domainRef: DomainRef
	) extends iteration3.smile.domain.command.CommandRequire{
		
		/**
		 * Lazy, so each domain query runs only when a constraint closure is first invoked, and at
		 * most once per Require.
		 */
		lazy val taskIdExists					: Boolean = 	domainRef.taskDomain.taskIdExists(input.taskId)
		// a task that does not exist counts as not suspended
		lazy val notSuspended					: Boolean = 	if(taskIdExists)domainRef.taskDomain.notSuspended(input.taskId)else true
		def forceCompute() {}
	
		/**
		 * Keys must match those in _constraints so that each failed check can be reported with its
		 * message.
		 */
		def _messages: Map[String,String] = Map(
			"taskIdExists" -> "failed:taskIdExists",
			"notSuspended" -> "failed:notSuspended"
		)
		/**
		 * Each constraint is wrapped in a closure, so the checker, not construction of Require,
		 * decides when the lazy vals are evaluated.
		 */
		def _constraints: Map[String, ()=>Boolean] = Map(
			"taskIdExists" -> (() => taskIdExists),
			"notSuspended" -> (() => notSuspended)
		)
		def go() = ConstraintsCheker.checkConstraints(_constraints,_messages)
		
		def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
	}
	class Pre(
		require: Require
	) extends iteration3.smile.domain.command.CommandPre {

	}
	case class Output (
		
	) extends iteration3.smile.domain.command.CommandOutput{
		def toJson = play.api.libs.json.Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]
	    override def toString() = "Output(" + ")" 
	}
	
	object Output {
		import play.api.libs.json._
		implicit val jsonWrites = new Writes[Output] {
			def writes (me: Output): JsObject = {
				Json.obj(
				)
			}
		}
	}
	
	/**
	 * Tagging sits in a second parameter list with a fresh default; copy keeps the current
	 * tagging, while withTagging swaps it without touching the event.
	 */
	class EventRaised(
		val tagAdded: com.quamevex.valeystream.stream.TaskTagAdded
	)(
		val tagging: iteration3.smile.stream.Tagging = new iteration3.smile.stream.Tagging()
	) extends iteration3.smile.domain.command.CommandEventRaised {
		def copy(tagAdded: com.quamevex.valeystream.stream.TaskTagAdded = tagAdded) = new EventRaised(tagAdded)(tagging)
		def withTagging(tag: iteration3.smile.stream.Tagging) = new EventRaised(tagAdded)(tag)
		/**
		 * Always holds exactly the one TaskTagAdded event.
		 */
		val eventList = List(tagAdded)
	
	}
	
	object EventRaised { def apply(tagAdded: com.quamevex.valeystream.stream.TaskTagAdded) = new EventRaised(tagAdded)() }
	
	class Verify(
		input: Input,
		domainRef: DomainRef,
		pre: Pre,
		output: Output,
		eventRaised: EventRaised
	) extends iteration3.smile.domain.command.CommandVerify{

		/**
		 * Both maps are empty, so no post-conditions are checked after the event is produced.
		 */
		def go() = ConstraintsCheker.checkConstraints(Map(
        ),Map(
        ))
	}

	val fqName = "ValeyDomain::Task.addTag"
	/**
	 * Wrapped in Try, so a failed lookup is held as a Failure instead of throwing on first access.
	 */
	lazy val streamHandler = scala.util.Try(iteration3.Smile.grabWithNamedAnnotated[iteration3.smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
	lazy val streamWriter: Option[iteration3.smile.stream.StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)
			
	def createRequire(
		input: Input,
		domainRef: DomainRef
	) = Require(input, domainRef)
	
	def createPre(
		require: Require
	) = new Pre(require)
	
	def createVerify(
		input: Input, 
		domainRef: DomainRef, 
		pre: Pre,
		output: Output,
		eventRaised: EventRaised
	) = new Verify(input, domainRef, pre, output, eventRaised)
	
			
	/**
	 * Output carries no fields, so the event returned by addTag is the command's only result.
	 */
	def prod (input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = (
		new TaskAggregateCode(domainRef).addTag(input, pre),
		Output()
	)

	def withPre(f: (Input, Pre) => EventRaised) = f

	/**
	 * Adapts a function that ignores Pre to the (Input, Pre) shape that withPre takes.
	 */
	def apply(f: Input => EventRaised) = (input: Input, pre: Pre) => f(input)
	
	def createDomainRef = Smile.grab[DomainRef]
	
	import scala.util.{Try, Success, Failure}

	trait ActorFragment { actor: Actor =>
		def act(actorMessage: QMessage): Unit = {

      		// The cast sits inside Try, so an unexpected result type becomes a Failure, not an
      		// exception inside the actor.
      		Try(executeAllTheWay(
				actorMessage.input,
				actorMessage.aggregate.domainRef
	      	).asInstanceOf[com.quamevex.valeydomain.aggregate.task.AddTagCommand.Output]
      		) match {
			  	case Success(output: com.quamevex.valeydomain.aggregate.task.AddTagCommand.Output) => sender ! output
			  	// Status.Failure makes an ask-based caller's future fail with e.
			  	case Failure(e) => sender ! akka.actor.Status.Failure(e)
  			}
		}
	}
}

/**
 * Binds the abstract type members of CommandTypes to the classes in AddTagCommand, which is the
 * type argument that object passes to Command.
 */
trait AddTagCommandTypes extends iteration3.smile.domain.command.CommandTypes {
	type Input = com.quamevex.valeydomain.aggregate.task.AddTagCommand.Input
	type Output = com.quamevex.valeydomain.aggregate.task.AddTagCommand.Output
	type EventRaised = com.quamevex.valeydomain.aggregate.task.AddTagCommand.EventRaised
	type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
	type Require = com.quamevex.valeydomain.aggregate.task.AddTagCommand.Require
	type Pre = com.quamevex.valeydomain.aggregate.task.AddTagCommand.Pre
	type Verify = com.quamevex.valeydomain.aggregate.task.AddTagCommand.Verify
}
