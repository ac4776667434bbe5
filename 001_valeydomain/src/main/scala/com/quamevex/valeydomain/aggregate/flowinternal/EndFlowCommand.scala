/*
 * Defines the command that ends a flow. prod builds a FlowInternalAggregateCode over the domain
 * reference and lets its endFlow turn the input and precondition object into an EventRaised. That
 * event carries one FlowEnded, and prod pairs it with an empty Output. Require and Verify both
 * hand empty constraint and message maps to ConstraintsCheker. The create methods build each stage
 * from the values of the stage before it.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

import play.api.libs.json._
import com.iteration3.Smile._
import com.iteration3.smile._
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream._

import com.quamevex.valeystream.stream.FlowEnded

trait EndFlowCommandTypes extends CommandTypes {
  type Input = EndFlowCommand.Input
  type Output = EndFlowCommand.Output
  type EventRaised = EndFlowCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.flowinternal.DomainRef
  type Require = EndFlowCommand.Require
  type Pre = EndFlowCommand.Pre
  type Verify = EndFlowCommand.Verify
}

object EndFlowCommand extends Command[EndFlowCommandTypes] {
 
  type DomainRef = com.quamevex.valeydomain.aggregate.flowinternal.DomainRef

  /**
   * Returns the function unchanged, so a handler that reads Pre has the same type as one built by
   * apply.
   */
  def withPre(f: (Input, Pre) => EventRaised) = f
  /**
   * Lifts an input-only handler into the (Input, Pre) shape by ignoring pre.
   */
  def apply(f: Input => EventRaised) = (input:Input, pre:Pre) => f(input)

  /**
   * Output carries no fields, so the result of ending a flow reaches callers only through the
   * raised event.
   */
  override def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = { 
    val domImpl = new FlowInternalAggregateCode(domainRef)
    (domImpl.endFlow(input, pre) -> Output())
  }

  
  case class Input (
    flowId: ObjectId
  ) extends CommandInput {

    /**
     * The cast holds because jsonWrites below always builds a JsObject.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * The null check keeps toString from throwing when flowId is null.
     */
    override def toString(): String =
      "EndFlowCommand.Input(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + ")"
    
  }

  object Input {

    
    implicit val jsonWrites: Writes[Input] = new Writes[Input] {
      override def writes(me:Input): JsObject = {
        Json.obj(
          "flowId" -> Json.toJson(me.flowId)
        )
      }
    }
    
  }

  case class Require (
    input: Input, 
    domainRef: DomainRef
  ) extends CommandRequire {

    def forceCompute() = {

    }

    

    def _messages: Map[String, String] = Map(

    )

    /**
     * No preconditions are checked for ending a flow, since this map is empty.
     */
    def _constraints: Map[String, () => Boolean] = Map(

    )

    def go(): Map[String, String] = {
      ConstraintsCheker.checkConstraints(
        _constraints, _messages
      )
    }

    def failFirst(): Option[String] = ConstraintsCheker.checkConstraintsFailFirst(
      _constraints
    )
  }

  /**
   * Keeps nothing from require.
   */
  class Pre (require:Require) extends CommandPre {
  }

  case class Output () extends CommandOutput {

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {

    
    implicit val jsonWrites: Writes[Output] = new Writes[Output] {
      override def writes(me:Output): JsObject = {
        Json.obj(
          
        )
      }
    }
    
  }

  /**
   * tagging sits in a second parameter list. copy keeps the current tagging and withTagging
   * replaces it, and both return a new instance.
   */
  class EventRaised (
    
      val ended : FlowEnded
  )(val tagging: Tagging = new Tagging()
  ) extends CommandEventRaised {
    
    def copy(
      ended : FlowEnded = this.ended
      ) = new EventRaised(
        ended
      )(tagging
      )
    
    def withTagging(tag:Tagging) = new EventRaised(
        ended
    )(tag
    )
  
    /**
     * Holds exactly the one ended event.
     */
    val eventList: List[FlowEnded] = List(

      ended

    )

  }

  object EventRaised {
  
  
    /**
     * Starts with a fresh default Tagging.
     */
    def apply(
        ended : FlowEnded
    ): EventRaised = new EventRaised(
      ended
    )()
  
  }

  override val fqName =  "ValeyDomain::FlowInternal.endFlow"

  override def createDomainRef = grab[DomainRef]

  override def createRequire(input: Input, domainRef: DomainRef) = Require(input, domainRef)

  override def createPre(require: Require) = new Pre(require)

  override def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) = new Verify(input, domainRef, pre, output, eventRaised)

  class Verify (
    input: Input, 
    domainRef: DomainRef,
    pre: Pre,
    output: Output, 
    eventRaised: EventRaised
  ) extends CommandVerify {
    def go(): Map[String, String] = {

      def constraints: Map[String, () => Boolean] = Map(

      )

      def messages: Map[String, String] = Map(

      )

      ConstraintsCheker.checkConstraints(
        constraints, messages
      )
    }
  }

  /**
   * The lazy Try defers the lookup to first use and holds a failed lookup as a Failure.
   */
  lazy val streamHandler: scala.util.Try[DomainStreamHandler] = scala.util.Try(
    grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent")
  )

  lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

}
