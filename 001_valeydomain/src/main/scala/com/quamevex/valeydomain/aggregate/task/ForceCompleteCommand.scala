/*
 * Models the force-complete command for a task aggregate as nested types that the command
 * framework wires together. Input carries the task id and an optional comment, and Require checks
 * three preconditions on that task. prod hands the input and Pre to
 * TaskAggregateCode.forceComplete, which returns one of two event wrappers, and pairs it with an
 * empty Output. Verify checks nothing afterwards, and ActorFragment lets an actor run the whole
 * command and reply with its result.
 */
package com.quamevex.valeydomain.aggregate.task

import play.api.libs.json._
import com.iteration3._
import smile.stream.StreamWriter
import scala.util.Try
import com.quamevex.valeystream.ValeyStreamWriter

object ForceCompleteCommand extends smile.domain.command.Command[ForceCompleteCommandTypes] {

	type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

	val fqName = "ValeyDomain::Task.forceComplete"

	lazy val streamHandler=Try{Smile.grabWithNamedAnnotated[smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")}
	lazy val streamWriter:Option[StreamWriter]=Some(ValeyStreamWriter)

	/**
	 * The output carries no data, so the raised event is the only result of running the command.
	 */
	def prod(input:Input, pre:Pre, domainRef:DomainRef):(EventRaised,Output)=(new TaskAggregateCode(domainRef).forceComplete(input,pre),Output())

	trait EventRaised extends smile.domain.command.CommandEventRaised {

		def asCompleted:Option[EventRaised.Completed]={
			import scala.util.{ Try, Success, Failure }
			// asInstanceOf to a class throws ClassCastException when the runtime type differs, so
			// the Try turns a mismatch into None; asChildCompleted follows the same pattern.
			Try{this.asInstanceOf[EventRaised.Completed]} match{
				case Success(ec)=>Some(ec)
				case Failure(e)=>None
			}
		}

		def asChildCompleted:Option[EventRaised.ChildCompleted]={
			import scala.util.{ Try, Success, Failure }
			Try{this.asInstanceOf[EventRaised.ChildCompleted]} match{
				case Success(ec)=>Some(ec)
				case Failure(e)=>None
			}
		}

	}

	object EventRaised{

		class Completed (
			val completed:com.quamevex.valeystream.stream.TaskForceCompleted
			)( val tagging:smile.stream.Tagging=new smile.stream.Tagging() ) extends EventRaised{
			val eventList=List(completed)
			/**
			 * copy keeps the existing tagging, while withTagging keeps the event and swaps the
			 * tagging.
			 */
			def copy(completed:com.quamevex.valeystream.stream.TaskForceCompleted=this.completed):Completed={
				new Completed(completed)(tagging)
			}
			def withTagging(tag:smile.stream.Tagging)={
				new Completed(completed)(tag)
			}
		}

		class ChildCompleted (
			val childCompleted:com.quamevex.valeystream.stream.ChildTaskForceCompleted
			)( val tagging:smile.stream.Tagging=new smile.stream.Tagging() ) extends EventRaised{
			val eventList=List(childCompleted)
			def copy(childCompleted:com.quamevex.valeystream.stream.ChildTaskForceCompleted=this.childCompleted):ChildCompleted={
				new ChildCompleted(childCompleted)(tagging)
			}
			def withTagging(tag:smile.stream.Tagging)={
				new ChildCompleted(childCompleted)(tag)
			}
		}

		/**
		 * These factories give each event a freshly built default Tagging.
		 */
		def completed(
			completed:com.quamevex.valeystream.stream.TaskForceCompleted
		)={
			new Completed(completed)()
		}
		def childCompleted(
			childCompleted:com.quamevex.valeystream.stream.ChildTaskForceCompleted
		)={
			new ChildCompleted(childCompleted)()
		}
	}

	case class Output() extends smile.domain.command.CommandOutput{
		def toJson:play.api.libs.json.JsObject = Json.toJson(this).asInstanceOf[JsObject]
		override def toString():String = "Output()"
	}

object Output {
	/**
	 * Output has no fields, so it serialises to an empty JSON object.
	 */
	implicit val jsonWrites=new play.api.libs.json.Writes[Output]{
		def writes(me:Output):JsObject={
			Json.obj(
			)
		}
	}
}

	class Pre(
			require:Require) extends smile.domain.command.CommandPre {
	}

	case class Require(input:Input, domainRef:DomainRef) extends smile.domain.command.CommandRequire {
		def forceCompute()={
		}
 		// These are lazy, so each domain query runs at most once and only when its constraint
 		// thunk is called.
 		lazy val taskIdExists=domainRef.taskDomain.taskIdExists(input.taskId)
 		// When the task id is unknown, both dependent checks report true, so for a missing task
 		// only taskIdExists fails and no query is made about a task that does not exist.
 		lazy val notSuspended= if(taskIdExists) domainRef.taskDomain.notSuspended(input.taskId) else true
 		lazy val taskInExitQ = if(taskIdExists) domainRef.taskDomain.isInExitQ(input.taskId) else true
 		// Keys here must match those in _constraints so each failed check can be paired with its
 		// message.
 		def _messages=Map("taskIdExists"->s"failed:taskIdExists",
						"notSuspended"->s"failed:notSuspended",
						"taskInExitQ"->s"failed:taskInExitQ")
		def _constraints=Map(
						 	 "taskIdExists"->(() => taskIdExists),
						 	 "notSuspended"->(() => notSuspended),
						 	 "taskInExitQ"->(() => taskInExitQ)
						 	)
 		def go() ={
			import com.iteration3.smile.common.ConstraintsCheker
			ConstraintsCheker.checkConstraints(_constraints,_messages)
		}
		def failFirst() ={
			import com.iteration3.smile.common.ConstraintsCheker
			ConstraintsCheker.checkConstraintsFailFirst(_constraints)
		}
	}

	def withPre(f:(Input,Pre)=>EventRaised):(Input,Pre)=>EventRaised=f

	/**
	 * Adapts a function that needs only the input by discarding the Pre.
	 */
	def apply(f:Input=>EventRaised):(Input,Pre)=>EventRaised=(input:Input,pre:Pre)=>f(input)

	def createDomainRef:DomainRef={
		Smile.grab[DomainRef]
	}

	case class QMessage(aggregate:TaskAggregate,input:Input)

	/**
	 * The self-type means this can only be mixed into an Akka actor, which supplies sender.
	 */
	trait ActorFragment { this: akka.actor.Actor =>
		def act(actorMessage:QMessage)={
			import scala.util.{ Try, Success, Failure }
			import akka.actor.Status.{ Failure => AkkaFailure }
			Try{ForceCompleteCommand.executeAllTheWay(actorMessage.input,actorMessage.aggregate.domainRef)} match{
				case Success(output)=>sender ! output
				// Replying with Status.Failure instead of dropping the exception lets an
				// ask-pattern caller see a failed future rather than wait for a timeout.
				case Failure(e)=>sender ! AkkaFailure(e)
			}
		}
	}

	case class Input (
		taskId:smile.ObjectId,
		comment:Option[String]=None) extends smile.domain.command.CommandInput {
			 def toJson:play.api.libs.json.JsObject = Json.toJson(this).asInstanceOf[JsObject]
			 override def toString():String= {
			 	// The null guards keep toString from throwing when a field is null.
			 	val taskIdStr=if (taskId==null) "taskId=null" else "taskId="+taskId.toString()
			 	val commentStr=if (comment==null) "comment=null" else "comment="+comment.toString()
			 	"ForceCompleteCommand.Input("+s"$taskIdStr,$commentStr"+")"
			 }
		}

		object Input {
			implicit val jsonWrites=new play.api.libs.json.Writes[Input]{
				def writes(me:Input):JsObject={
					Json.obj(
						"taskId"->Json.toJson(me.taskId)(smile.ObjectIdWrites),
						"comment"->Json.toJson(me.comment)
					)
				}
			}
		}

	def createRequire(input:Input, domainRef:DomainRef)={
		new Require(input, domainRef)
	}

	def createPre(require:Require)={
		new Pre(require)
	}

	class Verify(input:Input, domainRef:DomainRef, pre:Pre, output:Output, eventRaised:EventRaised)  extends smile.domain.command.CommandVerify{
		def go() ={
			import com.iteration3.smile.common.ConstraintsCheker
			// Both maps are empty, so verification checks no post-conditions and always passes
			// through the checker with nothing to test.
			val cMap:Map[String,()=>Boolean]=Map()
			val mMap=Map[String,String]()
        	ConstraintsCheker.checkConstraints(cMap,mMap)
		}
	}

	def createVerify(input:Input, domainRef:DomainRef, pre:Pre, output:Output, eventRaised:EventRaised)={
		new Verify(input, domainRef, pre, output, eventRaised)
	}

}
