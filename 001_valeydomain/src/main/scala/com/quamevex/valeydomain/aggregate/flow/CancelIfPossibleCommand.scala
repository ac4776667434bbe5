/*
 * Defines the cancel-if-possible command on a flow. An Input carrying a flow id is checked by
 * Require against the flow domain. Then prod asks FlowAggregateCode for the event to raise, either
 * Cancelled or ChildCancelled, and pairs it with an empty Output. The create* factories build
 * Require, Pre and Verify from the same input and DomainRef: Pre is built from a Require, and
 * Verify also receives the produced output and event. Inside an actor, ActorFragment runs the
 * whole command through executeAllTheWay and replies to the sender with the output or a
 * Status.Failure.
 */
package com.quamevex.valeydomain.aggregate.flow

import akka.actor.Status
import com.iteration3.Smile
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.iteration3.smile._
import com.iteration3.smile.common._
import play.api.libs.json._
import com.iteration3.smile.domain.command._
import com.quamevex.valeystream.stream.{ChildFlowCancelled, FlowCancelled}

import scala.util.{Failure, Success, Try}

trait CancelIfPossibleCommandTypes extends CommandTypes {
  type Input = CancelIfPossibleCommand.Input
  type Output = CancelIfPossibleCommand.Output
  type EventRaised = CancelIfPossibleCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
  type Require = CancelIfPossibleCommand.Require
  type Pre = CancelIfPossibleCommand.Pre
  type Verify = CancelIfPossibleCommand.Verify
}

object CancelIfPossibleCommand extends Command[CancelIfPossibleCommandTypes] {

  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef

  case class QMessage(aggregate:FlowAggregate, input:Input)
  trait ActorFragment { this: akka.actor.Actor =>
    /**
     * Any exception from executeAllTheWay is caught by Try and sent back as an akka
     * Status.Failure, so a caller using ask gets a failed future rather than no reply.
     */
    def act(actorMessage:QMessage):Unit = {
      Try {
        executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)
      } match {
        case Success(output) =>
          sender ! output
        case Failure(e) => sender ! (Status.Failure(e))
      }
    }
  }

  case class Input(flowId:ObjectId) extends CommandInput {
    def toJson: JsObject = {
      Json.toJson(this).asInstanceOf[JsObject]
    }

    /**
     * The null guard keeps printing an Input from throwing when flowId is null.
     */
    override def toString(): String = {
      "CancelIfPossibleCommand.Input(" +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) +
        ")"
    }
  }

  object Input {
    /**
     * Serializes flowId under the key "flowId"; the cast in Input.toJson holds because this writer
     * always returns a JsObject.
     */
    implicit val jsonWrites = new Writes[Input] {
      def writes(me:Input):JsObject = {
        Json.obj(
          "flowId" -> Json.toJson(me.flowId)
        )
      }
    }
  }

  val fqName = "ValeyDomain::Flow.cancelIfPossible"
  /**
   * Being lazy, the lookup runs on first access, and Try keeps a failed lookup as a Failure value
   * instead of throwing to the reader.
   */
  lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[com.iteration3.smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

  /**
   * Output has no fields, so the second element of the pair is always an empty Output and the
   * result lies entirely in the event.
   */
  def prod(input:Input, pre:Pre, domainRef: DomainRef): (EventRaised, Output) = {
    new FlowAggregateCode(domainRef).cancelIfPossible(input, pre) -> Output()
  }

  /**
   * Returns f unchanged; it exists so rules that use pre state read the same way as those built
   * with apply.
   */
  def withPre( f: (Input, Pre) => EventRaised ):((Input, Pre) => EventRaised) = f

  // for a rule with out pre state
  def apply( f: (Input) => EventRaised ):((Input, Pre) => EventRaised) = (input:Input, pre:Pre) => f(input)

  //
  // Override these as needed. However, if you have to override any, ask yourself
  // if you are doing the right thing!
  //
  def createDomainRef = Smile.grab[com.quamevex.valeydomain.aggregate.flow.DomainRef]()
  def createRequire(input: Input, domainRef: DomainRef):Require = Require(input, domainRef)
  def createPre(require:Require):Pre = new Pre(require)

  def createVerify(input: Input,
                   domainRef: DomainRef,
                   pre:Pre,
                   output: Output,
                   eventRaised: EventRaised):Verify = new Verify(input, domainRef, pre, output, eventRaised)

  trait EventRaised extends CommandEventRaised {

    /**
     * A mismatched cast throws ClassCastException, which Try turns into None, so a ChildCancelled
     * yields None here and Some only for a Cancelled.
     */
    def asCancelled = Try(this.asInstanceOf[EventRaised.Cancelled]).toOption
    def asChildCancelled = Try(this.asInstanceOf[EventRaised.ChildCancelled]).toOption
  }

  /*
    .---------------------------------------------------------------'
   (                  EVENT HERE!                                    )
    )                                                               ('()'-,,_
   (    ___                                                          )     ```'-.,
    )   ___)                                                        (
   (   ___)     All  events  must be  named  in past tense and must)
    )  ___)      be expressed in the vocabulary of the domain.    ('
   (   ___)                                                        )
    )  __)______________________________________________________ ('
    '""""""""""""""""""""""""""""""""""""""""""""""""""""""""-

  */
  object EventRaised {

    class Cancelled(val cancelled:FlowCancelled)(

    override val tagging:Tagging = Tagging()
    ) extends EventRaised {

      /**
       * Holds the single stream event this variant carries.
       */
      val eventList = List (

      cancelled

      )

      /**
       * copy keeps the current tagging while replacing the payload; withTagging below does the
       * opposite, and both return new instances.
       */
      def copy(cancelled:FlowCancelled = this.cancelled) = new Cancelled(cancelled)(tagging)

      def withTagging(tag:Tagging) = {
        new Cancelled(cancelled)(tag)
      }
    }


    class ChildCancelled(val childCancelled:ChildFlowCancelled)(

      override val tagging:Tagging = Tagging()
    ) extends EventRaised {

      val eventList = List (

        childCancelled

      )

      def copy(childCancelled:ChildFlowCancelled = this.childCancelled) = new ChildCancelled(childCancelled)(tagging)

      def withTagging(tag:Tagging) = {
        new ChildCancelled(childCancelled)(tag)
      }
    }

    /**
     * Both factories start the event with a default Tagging(); attach tags afterwards with
     * withTagging.
     */
    def cancelled(cancelled:FlowCancelled) = new Cancelled(cancelled)()

    def childCancelled(childCancelled:ChildFlowCancelled) = new ChildCancelled(childCancelled)()

  }

  case class Output(
                   ) extends CommandOutput {
    def toJson: JsObject = {
      // Yields an empty JSON object, since the writer below builds Json.obj() with no fields.
      Json.toJson(this).asInstanceOf[JsObject]
    }

    override def toString(): String = "Output()"
  }

  object Output {

    implicit val jsonWrites = new Writes[Output] {
      def writes(me:Output):JsObject = {
        Json.obj(
        )
      }
    }

  }

  /**
   * Pre keeps the Require only as a constructor parameter and adds no members.
   */
  class Pre(require: Require) extends CommandPre {

  }

  case class Require(input: CancelIfPossibleCommand.Input, domainRef: DomainRef) extends CommandRequire {

    /**
     * Lazy, so the flow-domain query runs at most once per Require and its result is reused by the
     * two checks below.
     */
    lazy val flowIdExists:Boolean = {

      domainRef.flowDomain.flowIdExists(input.flowId)

    }

    /**
     * For an unknown flow id this returns true, so a missing flow fails only flowIdExists instead
     * of producing three failures.
     */
    lazy val flowPendingCancelled:Boolean = {

      if (flowIdExists) {

        domainRef.flowDomain.isInPendingCancelled(input.flowId)

      } else
        true
    }

    lazy val allContainingTasksTerminated:Boolean = {

      if (flowIdExists) {

        domainRef.flowDomain.allContainingTasksTerminated(input.flowId)

      } else
        true
    }

    def forceCompute():Unit = {

    }

    def _messages = Map(
    "flowIdExists" -> s"failed:flowIdExists",
    "flowPendingCancelled" -> s"failed:flowPendingCancelled",
    "allContainingTasksTerminated" -> s"failed:allContainingTasksTerminated"

    )
    /**
     * Each "_" turns a lazy val into a thunk, so no domain query runs until the checker calls it;
     * the keys are the same as in _messages.
     */
    def _constraints:Map[String, (() => Boolean)] = {
      Map(
        "flowIdExists"->flowIdExists _,
        "flowPendingCancelled"->flowPendingCancelled _,
        "allContainingTasksTerminated"->allContainingTasksTerminated _

      )
    }

    def go() = {
      ConstraintsCheker.checkConstraints(_constraints, _messages)
    }

    // checks constraints, returning the first failure.
    def failFirst():Option[String] = {
      ConstraintsCheker.checkConstraintsFailFirst(_constraints)
    }
  }

  class Verify(input: CancelIfPossibleCommand.Input,
               domainRef: DomainRef,
               pre: CancelIfPossibleCommand.Pre,
               output: Output,
               eventRaised: EventRaised) extends CommandVerify {

    /**
     * Both maps are empty, so this check tests nothing about the output or the raised event.
     */
    def go() = {
      def messages = Map[String, String](
      )

      def constraints:Map[String, (() => Boolean)] = {
        Map(
        )
      }

      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

}
