/*
 * Defines one domain command that takes a task id and raises a single TaskOutputSaved event with
 * an empty Output. prod hands the input and Pre to TaskInternalAggregateCode for the DomainRef,
 * and pairs the returned event with a fresh Output. The factory methods chain by their parameters:
 * a DomainRef and Input build the Require, the Require builds the Pre, and the Verify needs the
 * Output and EventRaised that prod returns. Neither Require nor Verify declares any constraint,
 * and events go to the stream through the handler and writer set here.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.quamevex.valeystream.stream._

import com.iteration3._
import com.iteration3.smile._
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}

import play.api.libs.json._
;

trait CopyInputDocumentOutputFlowTaskCommandTypes extends CommandTypes {
  type Input = CopyInputDocumentOutputFlowTaskCommand.Input
  type Output = CopyInputDocumentOutputFlowTaskCommand.Output
  type EventRaised = CopyInputDocumentOutputFlowTaskCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
  type Require = CopyInputDocumentOutputFlowTaskCommand.Require
  type Pre = CopyInputDocumentOutputFlowTaskCommand.Pre
  type Verify = CopyInputDocumentOutputFlowTaskCommand.Verify

}

object CopyInputDocumentOutputFlowTaskCommand extends Command[CopyInputDocumentOutputFlowTaskCommandTypes] {
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef

  val fqName = "ValeyDomain::TaskInternal.copyInputDocumentOutputFlowTask"

  /**
   * Being lazy, the annotated lookup runs on first access, and Try turns a lookup that throws into
   * a Failure.
   */
  override lazy val streamHandler = scala.util.Try { Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") }
  override lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

  case class Input(
    taskId: ObjectId) extends CommandInput {
    def toJson: JsObject = {
      Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
    }
    override def toString(): String =
      "CopyInputDocumentOutputFlowTaskCommand.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = {
        Json.obj(
          "taskId" -> Json.toJson(me.taskId))
      }
    }
  }

  case class Require(
      input: Input, domainRef: DomainRef) extends CommandRequire {
    def forceCompute(): Unit = {
    }


    /**
     * The message and constraint maps are empty, so go and failFirst have no constraint to
     * evaluate for this command.
     */
    def _messages: Map[String, String] = Map()
    def _constraints: Map[String, () => Boolean] = Map()
    def go(): Map[String, String] = ConstraintsCheker.checkConstraints(_constraints, _messages)
    def failFirst(): Option[String] = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  class Pre(
      require: Require) extends CommandPre {
  }

  case class Output() extends CommandOutput {
    def toJson: JsObject = {
      Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
    }
    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = {
        Json.obj(
          )
      }
    }
  }

  class Verify(
    input: Input,
    domainRef: DomainRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised) extends CommandVerify {

    def go(): Map[String, String] = {
      // Like Require, Verify checks no postcondition, since both maps are empty.
      def messages: Map[String, String] = Map()

      def constraints: Map[String, () => Boolean] = Map()

      ConstraintsCheker.checkConstraints(constraints, messages)
    }

  }

  class EventRaised(
      val outputSaved: TaskOutputSaved)(
      val tagging: Tagging = new Tagging()) extends CommandEventRaised {
    /**
     * Only outputSaved can be replaced here, and the current tagging is carried over, so a copy
     * keeps its tags.
     */
    def copy(
        outputSaved: TaskOutputSaved = this.outputSaved): EventRaised = {
      new EventRaised(outputSaved = outputSaved)(tagging = tagging)
    }
    /**
     * Builds a new event with the same outputSaved and the given tagging in place of the current
     * one.
     */
    def withTagging(tag: Tagging) = {
      new EventRaised(outputSaved = outputSaved)(tagging = tag)
    }
    /**
     * Always one element, the single TaskOutputSaved this command raises.
     */
    val eventList: List[TaskOutputSaved] = List(outputSaved)
  }

  object EventRaised {
    def apply(outputSaved: TaskOutputSaved): EventRaised = {
      // Leaves the second parameter list empty, so the event gets a new default Tagging.
      new EventRaised(outputSaved = outputSaved)()
    }
  }

  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
    (new TaskInternalAggregateCode(domainRef).copyInputDocumentOutputFlowTask(input, pre), new Output())
  }

  def withPre(f: ((Input, Pre) => EventRaised)) = f
  /**
   * Wraps a function of Input alone as the (Input, Pre) form, which ignores the Pre.
   */
  def apply(f: ((Input) => EventRaised)): (Input, Pre) => EventRaised = {
    (input: Input, pre: Pre) => f(input)
  }

  def createDomainRef = {
      Smile.grab[DomainRef]
   }
  def createRequire(input: Input, domainRef: DomainRef): Require = {
    new Require(input, domainRef)
  }
  def createPre(require: Require): Pre = {
    new Pre(require)
  }
  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised): Verify = {
    new Verify(input, domainRef, pre, output, eventRaised)
  }
}
