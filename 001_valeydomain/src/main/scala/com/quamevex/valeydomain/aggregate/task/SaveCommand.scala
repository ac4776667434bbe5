/*
 * Defines the command that saves a task's output. Input carries a task id and a JSON string, and
 * Require checks them against the task domain through lazy guards. prod delegates to
 * TaskAggregateCode.save for the TaskOutputSaved event and pairs it with an empty Output. The
 * create methods give the Command base the pieces it needs for a run. An actor mixing in
 * ActorFragment runs the whole command for one QMessage and replies to the sender.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.Smile
import scala.util.{Try, Success, Failure}
import com.iteration3._
import com.iteration3.smile.ObjectId
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._
import com.iteration3.smile.common.ConstraintsCheker
import play.api.libs.json._
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.TaskOutputSaved

trait SaveCommandTypes extends CommandTypes {
	type Input = SaveCommand.Input
	type Output = SaveCommand.Output
	type EventRaised = SaveCommand.EventRaised
	type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

	type Require = SaveCommand.Require
	type Pre = SaveCommand.Pre
	type Verify = SaveCommand.Verify
}

object SaveCommand extends Command[SaveCommandTypes] {

	type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

	val fqName = "ValeyDomain::Task.save"
	/**
	 * Being lazy and wrapped in Try, the lookup runs on first access, and a failure is kept as a
	 * Failure value instead of being thrown while the object initializes.
	 */
	lazy val streamHandler:Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
	lazy val streamWriter:Option[StreamWriter] = Some(ValeyStreamWriter)

	def prod(input:Input,pre:Pre, domainRef:DomainRef): (EventRaised, Output) = {
		new TaskAggregateCode(domainRef).save(input, pre) -> new Output()
	}

	def withPre(f:(Input, Pre) => EventRaised) = f

	/**
	 * Adapts an input-only function to the (Input, Pre) shape by ignoring Pre; withPre returns its
	 * function unchanged.
	 */
	def apply(f:(Input) => EventRaised) = {
		(input:Input, pre:Pre) => f(input)
	}

	def createDomainRef = {
		Smile.grab[DomainRef]
	}
	def createRequire(input:Input, domainRef:DomainRef) = Require(input, domainRef)
	def createPre(require:Require) = new Pre(require)
	def createVerify(input:Input,domainRef:DomainRef,pre:Pre,output:Output,eventRaised:EventRaised) = new Verify(input,domainRef,pre,output,eventRaised)

	case class QMessage(aggregate:TaskAggregate, input:Input)

	trait ActorFragment {
		this:akka.actor.Actor =>

		def act(actorMessage: QMessage): Unit = {
			// Any exception from the run is caught, so the sender always gets a reply: the output,
			// or a Status.Failure that fails an ask future.
			val t = Try(executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef))
			t match {
				case Success(output) => sender ! output
				case Failure(e) => sender ! akka.actor.Status.Failure(e)
			}
		}
	}

	case class Input(val taskId:ObjectId, val dataJson:String) extends CommandInput {
		def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]
		/**
		 * Null fields print as "taskId=null" or "dataJson=null" instead of throwing.
		 */
		override def toString = "SaveCommand.Input(" + (if(taskId == null) "taskId=null" else( "taskId=" + taskId.toString() )) + "," + (if(dataJson == null) "dataJson=null" else( "dataJson=" + dataJson.toString() )) + ")"
	}
	object Input {
		import smile.ObjectIdWrites

		implicit val jsonWrites = new Writes[Input] {
			def writes(me:Input):JsObject = {
				Json.obj(
					"taskId" -> Json.toJson(me.taskId),
					"dataJson" -> Json.toJson(me.dataJson)
				)
			}
		}
	}
	case class Require(val input:Input, val domainRef:DomainRef) extends CommandRequire {
		def forceCompute() = {
			
		}

	// the checks after taskIdExists pass when the task is missing; taskIdExists reports that case
	lazy val taskIdExists:Boolean = {
	domainRef.taskDomain.taskIdExists(input.taskId) 
}
lazy val notSuspended:Boolean = {
	if(taskIdExists) { domainRef.taskDomain.notSuspended(input.taskId) } else {true}
}
lazy val canSaveState:Boolean = {
	// A task that exists but is in neither the started nor the partially completed state makes
	// this false.
	if(taskIdExists) { domainRef.taskDomain.isInStarted(input.taskId) || domainRef.taskDomain.isInPartiallyCompleted(input.taskId) } else {true}
}
lazy val canMergeOutput:Boolean = {
	if(taskIdExists) { domainRef.taskDomain.canMergeOutput(input.taskId, input.dataJson) } else {true}
}

		
		// Keys must match those in _constraints; both maps go to the checker together.
		def _messages = Map(
	"taskIdExists" -> s"failed:taskIdExists",
	"notSuspended" -> s"failed:notSuspended",
	"canSaveState" -> s"failed:canSaveState",
	"canMergeOutput" -> s"failed:canMergeOutput"

)
		
		// The trailing underscore wraps each lazy val in a thunk, so a guard is computed only when
		// the checker calls it.
		def _constraints = Map(
	"taskIdExists" -> taskIdExists _,
	"notSuspended" -> notSuspended _,
	"canSaveState" -> canSaveState _,
	"canMergeOutput" -> canMergeOutput _

)
		
		def go() = {
		ConstraintsCheker.checkConstraints(_constraints, _messages)
	}
		
		// Unlike go, this passes no messages and relies on the checker's fail-first mode.
		def failFirst() = {
		ConstraintsCheker.checkConstraintsFailFirst(_constraints)
	}
	}
	class Pre(require:Require) extends CommandPre {

	}
	case class Output() extends CommandOutput {
		def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]
		override def toString = "Output()"
	}
	object Output {
		/**
		 * Output has no fields, so it always serializes to an empty object {}.
		 */
		implicit val jsonWrites = new Writes[Output] {
			def writes(me:Output):JsObject = {
				Json.obj(
				)
			}
		}
	}
	// tagging sits in a second parameter list with a default; copy keeps the current tagging and
	// withTagging keeps the current event.
	class EventRaised(val saved:TaskOutputSaved)(val tagging:Tagging = new Tagging()) extends CommandEventRaised {
		def copy(saved:TaskOutputSaved = this.saved) = {
			new EventRaised(saved)(this.tagging)
		}
		def withTagging(tag:Tagging) = {
			new EventRaised(saved)(tag)
		}

		/**
		 * Holds exactly one event, the saved one.
		 */
		val eventList:List[TaskOutputSaved] = List(saved)
	}
	object EventRaised {
		def apply(saved:TaskOutputSaved) = {
			new EventRaised(saved)()
		}
	}
	class Verify(input:Input, domainRef:DomainRef, pre:Pre, output:Output, eventRaised:EventRaised) extends CommandVerify {
		def go() = {
		/**
		 * Verify has no post-conditions: both maps are empty.
		 */
		def messages: Map[String, String] = Map()
		def constraints: Map[String, () => Boolean] = Map()
		ConstraintsCheker.checkConstraints(constraints, messages)
	}

	}
}
