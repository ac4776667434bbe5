/*
 * Defines the command that saves a task's flow output, identified by a task id. Its empty Require
 * and Verify constraint maps give the checks nothing to test. The Pre built from a Require carries
 * no state. prod passes the input and Pre to the aggregate's saveFlowTask logic and pairs the
 * raised event with an empty Output. The result is either an output-saved event or a
 * reduce-exception event, and SaveFlowTaskCommandTypes binds the generic command types to these
 * classes.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import play.api.libs.json._
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.stream._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._

import scala.util.Try

import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._

object SaveFlowTaskCommand extends Command[SaveFlowTaskCommandTypes] {

   case class Input(
      taskId:ObjectId
   ) extends CommandInput {
      def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

      /**
       * Checks for null first so printing an input without a task id yields "taskId=null" instead
       * of throwing.
       */
      override def toString():String = "SaveFlowTaskCommand.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
   }

   object Input {
      implicit val jsonWrites = new Writes[Input] { def writes(me:Input) = Json.obj(
         "taskId" -> Json.toJson(me.taskId)
      )}
   }

   case class Output(
   ) extends CommandOutput {
      def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

      override def toString():String = "Output()"
   }

   object Output {
      implicit val jsonWrites = new Writes[Output] { def writes(me:Output) = Json.obj(
      )}
   }

   case class Require(input:Input, domainRef:DomainRef) extends CommandRequire {
      def forceCompute():Unit = {
      }

      /**
       * The message and constraint maps are both empty, so go and failFirst have no constraints to
       * evaluate.
       */
      def _messages = Map[String,String]()

      def _constraints = Map[String,()=>Boolean]()

      def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)

      def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)

   } 

   class Pre(require:Require) extends CommandPre {
   }

   class Verify(input:Input, domainRef:DomainRef, pre:Pre, output:Output, eventRaised:EventRaised) extends CommandVerify {

      def go() = {
         def messages = Map[String,String]()
         def constraints = Map[String,()=>Boolean]()
         ConstraintsCheker.checkConstraints(constraints, messages)
      }

   }

   trait EventRaised extends CommandEventRaised {
      /**
       * The cast runs inside Try, so a ClassCastException on the wrong subtype becomes None; an
       * Apply gives Some from asApply and None from asReduceEx.
       */
      def asApply:Option[EventRaised.Apply] = Try(this.asInstanceOf[EventRaised.Apply]).toOption
      def asReduceEx:Option[EventRaised.ReduceEx] = Try(this.asInstanceOf[EventRaised.ReduceEx]).toOption
   }

   object EventRaised {

      /**
       * Tagging sits in a second parameter list, so copy and withTagging each replace one half and
       * pass the other through unchanged.
       */
      class Apply(val outputSaved:TaskOutputSaved)(val tagging:Tagging = new Tagging()) extends EventRaised {
         def copy(outputSaved:TaskOutputSaved = outputSaved):Apply = new Apply(outputSaved)(tagging)
         def withTagging(tag:Tagging):Apply = new Apply(outputSaved)(tag)

         /**
          * Holds the single saved-output event, so the list always has exactly one element.
          */
         val eventList = List(outputSaved)
      }

      def apply(outputSaved:TaskOutputSaved):Apply = new Apply(outputSaved)()

      class ReduceEx(val reduceEx:TaskReduceException)(val tagging:Tagging = new Tagging()) extends EventRaised {
         def copy(reduceEx:TaskReduceException = reduceEx):ReduceEx = new ReduceEx(reduceEx)(tagging)
         def withTagging(tag:Tagging):ReduceEx = new ReduceEx(reduceEx)(tag)

         val eventList = List(reduceEx)
      }

      def reduceEx(reduceEx:TaskReduceException):ReduceEx = new ReduceEx(reduceEx)()
   }

   type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef

   val fqName = "ValeyDomain::TaskInternal.saveFlowTask"

   /**
    * Lazy and wrapped in Try: the named lookup runs only on first access, and a failed lookup is
    * kept as a Failure instead of being thrown.
    */
   lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

   lazy val streamWriter:Option[StreamWriter] = Some(ValeyStreamWriter)

   /**
    * Builds a fresh aggregate code object for each call, and the Output is always empty whatever
    * event is raised.
    */
   def prod(input:Input, pre:Pre, domainRef:DomainRef):(EventRaised,Output) = (new TaskInternalAggregateCode(domainRef).saveFlowTask.apply(input, pre), Output())

   def withPre(f:(Input,Pre) => EventRaised):(Input,Pre) => EventRaised = f

   /**
    * Adapts a handler that needs only the input by ignoring the Pre argument; withPre is the
    * identity for handlers that use both.
    */
   def apply(f:(Input) => EventRaised):(Input,Pre) => EventRaised = (i:Input,p:Pre) => f(i)

   /**
    * Each call asks Smile for a new DomainRef lookup, with no caching here.
    */
   def createDomainRef:DomainRef = Smile.grab[DomainRef]

   def createRequire(input:Input, domainRef:DomainRef):Require = Require(input, domainRef)

   def createPre(require:Require):Pre = new Pre(require)

   def createVerify(input:Input, domainRef:DomainRef, pre:Pre, output:Output, eventRaised:EventRaised):Verify = new Verify(input, domainRef, pre, output, eventRaised)
}

/**
 * Ties each abstract command type to the matching class in SaveFlowTaskCommand.
 */
trait SaveFlowTaskCommandTypes extends CommandTypes {

   type Input = SaveFlowTaskCommand.Input

   type Output = SaveFlowTaskCommand.Output

   type EventRaised = SaveFlowTaskCommand.EventRaised

   type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef

   type Require = SaveFlowTaskCommand.Require

   type Pre = SaveFlowTaskCommand.Pre

   type Verify = SaveFlowTaskCommand.Verify

}
