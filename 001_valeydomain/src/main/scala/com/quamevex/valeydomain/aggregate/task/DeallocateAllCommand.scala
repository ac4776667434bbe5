/*
 * Defines the deallocate-all command for the task aggregate as nested types that the command
 * framework drives. The input serializes to JSON and is wrapped with a domain reference in
 * Require, which then feeds Pre. prod passes the input and Pre to the aggregate code's
 * deallocateAll to get the raised events, pairing them with an empty Output. Verify receives every
 * piece afterwards, and both Require and Verify hold empty constraint and message maps. The
 * trailing trait binds the framework's abstract type members to these nested classes.
 */
package com.quamevex.valeydomain.aggregate.task

import play.api.libs.json._

import com.quamevex.valeystream.ValeyStreamWriter
import com.iteration3._
import com.iteration3.smile.common.ConstraintsCheker

import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.StreamWriter
import com.iteration3.smile.stream.Tagging

object DeallocateAllCommand extends Command[DeallocateAllCommandTypes] {

   type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  val fqName = "ValeyDomain::Task.deallocateAll"

  
  /**
   * Being lazy, the lookup runs only on first access, and Try turns a failed lookup into a Failure
   * instead of throwing while the object initializes.
   */
  lazy val streamHandler = scala.util.Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  
    case class Input (userName: String, whoDidItUserName: Option[String] = None)
  extends CommandInput {
  
    // Json.toJson picks up the implicit jsonWrites from the companion, and the cast holds because
    // that Writes always builds a Json.obj.
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    // Each field is checked for null first so a null prints as "field=null" instead of calling
    // toString on it.
    override def toString(): String =
      "DeallocateAllCommand.Input(" +
        (if (userName == null) "userName=null" else "userName=" + userName.toString) + "," +
        (if (whoDidItUserName == null) "whoDidItUserName=null" else "whoDidItUserName=" + whoDidItUserName.toString) + ")"
  }
  
  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "userName" -> Json.toJson(me.userName),
        "whoDidItUserName" -> Json.toJson(me.whoDidItUserName)
      )
    }    
  }
  
   
  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
    
    def _messages: Map[String, String] = Map(
    )
    
    def _constraints: Map[String, () => Boolean] = Map(
    )
    
    def forceCompute(): Unit = {
    }
    
    /**
     * go hands both the constraints and their messages to the checker, while failFirst passes only
     * the constraints.
     */
    def go(): Map[String, String] = ConstraintsCheker.checkConstraints(_constraints, _messages)

    def failFirst(): Option[String] = 
      ConstraintsCheker.checkConstraintsFailFirst(_constraints)      
  }

  class Pre(require: Require) extends CommandPre
  
  case class Output () extends CommandOutput {

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }
  
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
        
      )
    }    
  }
  
  
  /**
   * tagging sits in a second parameter list, so copy can carry the current tagging forward while
   * withTagging swaps it, and the companion apply fills in a fresh Tagging.
   */
  class EventRaised
  (
    val deallocatedList: List[com.quamevex.valeystream.stream.TaskDeallocated] = List()
  )
  (
    val tagging: Tagging = new Tagging()
  )
  extends CommandEventRaised {
  
    /**
     * This holds exactly one element, the deallocated list itself, which may be empty.
     */
    val eventList = List(
      deallocatedList
    )
    
    def copy
    (
      deallocatedList: List[com.quamevex.valeystream.stream.TaskDeallocated] = this.deallocatedList
    ): EventRaised = 
      new EventRaised(
        deallocatedList
      )(tagging)
    
    def withTagging(tag: Tagging): EventRaised = new EventRaised(deallocatedList)(tag)
  }

  object EventRaised {
    def apply(deallocatedList: List[com.quamevex.valeystream.stream.TaskDeallocated] = List()): EventRaised =
      new EventRaised(deallocatedList)()
  }
  
  
  /**
   * A new TaskAggregateCode is built for each call from domainRef, and deallocateAll returns a
   * function that is then applied to input and pre.
   */
  def prod(input: DeallocateAllCommand.Input, pre: Pre, domainRef: DomainRef): (DeallocateAllCommand.EventRaised, DeallocateAllCommand.Output) = {

    val events = (new com.quamevex.valeydomain.aggregate.task.TaskAggregateCode(domainRef).deallocateAll)(input, pre)

    val output = Output()

    events -> output
  }

  /**
   * Returns f unchanged; apply below adapts a one-argument function by discarding the Pre.
   */
  def withPre(f: ((DeallocateAllCommand.Input, Pre) => DeallocateAllCommand.EventRaised)): ((DeallocateAllCommand.Input, Pre) => DeallocateAllCommand.EventRaised) =
    
    f
  
  /**
    * Short form that ignores the preconditions.
    */
  def apply(f: (DeallocateAllCommand.Input => DeallocateAllCommand.EventRaised)): ((DeallocateAllCommand.Input, Pre) => DeallocateAllCommand.EventRaised) = {
    (input: DeallocateAllCommand.Input, pre: Pre) => f(input)
  }

  def createDomainRef: DomainRef = {
    
    val dref = Smile.grab[DeallocateAllCommand.DomainRef]

    dref
  }
  
  def createRequire(input: DeallocateAllCommand.Input, domainRef: DomainRef) = Require(input: DeallocateAllCommand.Input, domainRef: DomainRef)
  
  def createPre(require: Require) = new Pre(require)

  class Verify(

    input: DeallocateAllCommand.Input,
    domainRef: DomainRef,

    pre: Pre,

    output: DeallocateAllCommand.Output,

    eventRaised: DeallocateAllCommand.EventRaised
  ) extends CommandVerify{

    def go(): Map[String, String] = {

      // Declared as defs, so both maps are rebuilt on each go call; both are currently empty.
      def messages = Map[String, String](
      )

      def constraints  = Map[String, Function0[Boolean]](
      )

     ConstraintsCheker.checkConstraints(constraints, messages)
   }    
  }

  def createVerify
  (

    input: DeallocateAllCommand.Input,
    domainRef: DomainRef,

    pre: Pre,

    output: DeallocateAllCommand.Output,

    eventRaised: DeallocateAllCommand.EventRaised

    ) = 
    
    new Verify(

      input: DeallocateAllCommand.Input,
      domainRef: DomainRef,

      pre: Pre,

      output: DeallocateAllCommand.Output,

      eventRaised: DeallocateAllCommand.EventRaised
    )    
}

/**
 * Each alias points the framework's type member at the matching nested type of
 * DeallocateAllCommand, and DomainRef at the package's DomainRef.
 */
trait DeallocateAllCommandTypes extends CommandTypes {
  type Input = DeallocateAllCommand.Input
  type Output = DeallocateAllCommand.Output
  type EventRaised = DeallocateAllCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  type Require = DeallocateAllCommand.Require
  type Pre = DeallocateAllCommand.Pre
  
  type Verify = DeallocateAllCommand.Verify
}
