/*
 * Defines the allocate-task command as nested types that a Command framework drives by type: an
 * Input with one task id, a Require and Verify whose constraint maps are empty, an empty Pre and
 * Output, and a sealed family of four raised events. The factory signatures fix the order of
 * calls: createRequire needs the Input and DomainRef, createPre needs the Require, prod needs
 * Input, Pre and DomainRef, and createVerify needs what prod returned. prod hands the decision to
 * TaskInternalAggregateCode.allocateTask and pairs the event it returns with a new empty Output.
 * AllocateTaskCommandTypes binds the framework's abstract type members to these nested classes.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3._
import com.iteration3.smile.stream._
import play.api.libs.json._
import com.iteration3.smile.{ObjectId, ObjectIdWrites}
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.quamevex.valeystream.stream._

import scala.util.Try
object AllocateTaskCommand extends Command[AllocateTaskCommandTypes]
{
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef

  val fqName : String = "ValeyDomain::TaskInternal.allocateTask"
  /**
   * Lazy and wrapped in Try, so the annotated lookup runs only on first access, and a failed
   * lookup is kept as a Failure instead of throwing while the object initialises.
   */
  lazy val streamHandler : Try[DomainStreamHandler] = Try { Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")  }
  lazy val streamWriter : Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

/*####################################################################################################
                                                                                               INPUT
 ####################################################################################################*/  
  case class Input (  taskId:ObjectId) extends CommandInput
  {
    /**
     * Uses the implicit jsonWrites from the companion, which builds a JsObject, so the cast holds;
     * for example, an Input with some id gives an object with the single key "taskId".
     */
    def toJson : JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * Checks for null before calling toString on taskId, so printing an Input with no id yields
     * "AllocateTaskCommand.Input(taskId=null)" instead of throwing.
     */
    override def toString() : String = "AllocateTaskCommand.Input(" + {if(this.taskId==null) "taskId=null"else "taskId="+this.taskId.toString }  + ")"
  }
  object Input
  {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
 "taskId" -> Json.toJson(me.taskId)
      )
    }
  }

/*####################################################################################################
                                                                                             REQUIRE
 ####################################################################################################*/  
  case class Require (input:Input, domainRef:DomainRef) extends CommandRequire
  {
    def forceCompute():Unit = {
    }
    /**
     * Both maps are defs, so they are rebuilt on every go or failFirst call; both are empty, so
     * the checker is given no constraint to evaluate.
     */
    def _messages: Map[String,String] = Map[String,String]()
    def _constraints: Map[String,() => Boolean] = Map[String,() => Boolean]()
    def go(): Map[String,String] = 
    {
    ConstraintsCheker.checkConstraints(_constraints, _messages)
    }
    def failFirst(): Option[String] =
    {
    ConstraintsCheker.checkConstraintsFailFirst(_constraints)
    }
  }

/*####################################################################################################
                                                                                                PRE
 ####################################################################################################*/  
  class Pre(require:Require) extends CommandPre
  {  }

/*####################################################################################################
                                                                                             VERIFY
 ####################################################################################################*/  
  class Verify( input:Input, domainRef:DomainRef, pre:Pre, output:Output, eventRaised:EventRaised)
    extends CommandVerify
  {
    def go(): Map[String,String] = 
    {
      // Verify keeps its messages and constraints local to go; with both empty, nothing about the
      // output or raised event is checked here.
      def messages: Map[String,String] = Map[String,String]()
      def constraints: Map[String,() => Boolean] = Map[String,() => Boolean]()
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

/*####################################################################################################
                                                                                              OUTPUT
 ####################################################################################################*/  
  case class Output() extends CommandOutput
  {
    def toJson : JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString() : String = {
      "Output(" + ")"
    }
  }
  object Output
  {
    /**
     * Writes an object with no fields, so Output.toJson gives an empty JSON object.
     */
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
      )
    }
  }

/*####################################################################################################
                                                                                        EVENT RAISED
 ####################################################################################################*/  
  object EventRaised 
  {
    /**
     * Tagging sits in its own parameter list with a default, so the payload alone builds an event;
     * the same pattern repeats in the three classes below.
     */
    class TobeAllocated(  val toBeAllocated:TaskToBeAllocatedBySupervisor)(
      val tagging:Tagging = new Tagging()) extends EventRaised
    {
      /**
       * copy swaps the payload but carries over the current tagging, while withTagging keeps the
       * payload and swaps the tag.
       */
      def copy(toBeAllocated:TaskToBeAllocatedBySupervisor = this.toBeAllocated) = new TobeAllocated(toBeAllocated)(tagging)
      def withTagging(tag:Tagging) = new TobeAllocated( toBeAllocated)(tag)
      /**
       * Each variant exposes its single payload as a one-element list.
       */
      val eventList  = List(toBeAllocated)
    }
    class ToBePulled(  val toBePulled:TaskToBePulled)(
      val tagging:Tagging = new Tagging()) extends EventRaised
    {
      def copy(toBePulled:TaskToBePulled = this.toBePulled) = new ToBePulled(toBePulled)(tagging)
      def withTagging(tag:Tagging) = new ToBePulled( toBePulled)(tag)
      val eventList  = List(toBePulled)
    }
    class Allocated(  val allocated:TaskAllocated)(
      val tagging:Tagging = new Tagging()) extends EventRaised
    {
      def copy(allocated:TaskAllocated = this.allocated) = new Allocated(allocated)(tagging)
      def withTagging(tag:Tagging) = new Allocated( allocated)(tag)
      val eventList  = List(allocated)
    }
    class Ru(  val ru:ResourceUnavailble)(
      val tagging:Tagging = new Tagging()) extends EventRaised
    {
      def copy(ru:ResourceUnavailble = this.ru) = new Ru(ru)(tagging)
      def withTagging(tag:Tagging) = new Ru( ru)(tag)
      val eventList  = List(ru)
    }
    /**
     * These helpers build each variant with a fresh default Tagging.
     */
    def tobeAllocated(toBeAllocated:TaskToBeAllocatedBySupervisor) = new TobeAllocated(toBeAllocated )()
    def toBePulled(toBePulled:TaskToBePulled) = new ToBePulled(toBePulled )()
    def allocated(allocated:TaskAllocated) = new Allocated(allocated )()
    def ru(ru:ResourceUnavailble) = new Ru(ru )()
  }

  /**
   * Sealed, so only the four classes in EventRaised can implement it, and the as* helpers cover
   * every case.
   */
  sealed trait EventRaised extends CommandEventRaised
  { def asTobeAllocated : Option[AllocateTaskCommand.EventRaised.TobeAllocated] = Try {this.asInstanceOf[AllocateTaskCommand.EventRaised.TobeAllocated] }.toOption
    def asToBePulled : Option[AllocateTaskCommand.EventRaised.ToBePulled] = Try {this.asInstanceOf[AllocateTaskCommand.EventRaised.ToBePulled] }.toOption
    def asAllocated : Option[AllocateTaskCommand.EventRaised.Allocated] = Try {this.asInstanceOf[AllocateTaskCommand.EventRaised.Allocated] }.toOption
    def asRu : Option[AllocateTaskCommand.EventRaised.Ru] = Try {this.asInstanceOf[AllocateTaskCommand.EventRaised.Ru] }.toOption
}
/*####################################################################################################
                                                                                    COMMAND PROCEDURE
 ####################################################################################################*/
  def prod(input : Input, pre : Pre, domainRef : DomainRef ) : (EventRaised, Output) =
   new TaskInternalAggregateCode(domainRef).allocateTask(input, pre) -> new Output()
  /**
   * Returns its argument as is; it only fixes the function type for code that uses Pre.
   */
  def withPre(f:(Input, Pre) => EventRaised): (Input, Pre) => EventRaised  = f
  /**
   * Adapts a function that ignores Pre into the two-argument shape, dropping the Pre it is given.
   */
  def apply(f:(Input) => EventRaised): (Input, Pre) => EventRaised = 
  (input, pre) => f(input)
  /**
   * Each call asks Smile.grab for a DomainRef rather than building one here.
   */
  def createDomainRef: DomainRef = Smile.grab[DomainRef]
  def createRequire ( input : Input, domainRef : DomainRef) : Require = Require(input, domainRef)
  def createPre ( require : Require) : Pre = new Pre(require)
  def createVerify ( input : Input, domainRef : DomainRef, pre : Pre, output : Output, eventRaised : EventRaised) : Verify =
   new Verify(input, domainRef, pre, output, eventRaised)

}

/**
 * Maps the framework's abstract type names onto this command's nested classes, so
 * Command[AllocateTaskCommandTypes] works with these concrete types.
 */
trait AllocateTaskCommandTypes extends CommandTypes
{
  type Input = AllocateTaskCommand.Input
  type Output = AllocateTaskCommand.Output
  type EventRaised = AllocateTaskCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
  type Require = AllocateTaskCommand.Require
  type Pre = AllocateTaskCommand.Pre
  type Verify = AllocateTaskCommand.Verify
}
