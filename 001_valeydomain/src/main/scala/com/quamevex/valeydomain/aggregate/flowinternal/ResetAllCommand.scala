/*
 * Defines the resetAll command of the flow-internal aggregate, whose input names one flow by its
 * ObjectId. Its constraint sets before and after the run are empty. prod hands the input and Pre
 * to FlowInternalAggregateCode.resetAll, which returns lists of TaskReset and FlowReset events.
 * prod pairs them with an empty Output. The factory signatures chain in order: a DomainRef feeds
 * createRequire, the Require feeds createPre, and all results together feed createVerify.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

import com.iteration3.Smile
import com.iteration3.smile.{ObjectId, ObjectIdWrites}
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.{FlowReset, TaskReset}
import play.api.libs.json.{JsObject, Json, Writes}

import scala.util.Try

/**
 * Binds each abstract command type to the matching class nested in the ResetAllCommand object, so
 * generic command code can name them.
 */
trait ResetAllCommandTypes extends CommandTypes {
  type Input = ResetAllCommand.Input
  type Output = ResetAllCommand.Output
  type EventRaised = ResetAllCommand.EventRaised
  type DomainRef = _root_.com.quamevex.valeydomain.aggregate.flowinternal.DomainRef
  type Require = ResetAllCommand.Require
  type Pre = ResetAllCommand.Pre
  type Verify = ResetAllCommand.Verify
}

object ResetAllCommand extends Command[ResetAllCommandTypes] {
  type DomainRef = _root_.com.quamevex.valeydomain.aggregate.flowinternal.DomainRef

  val fqName = "ValeyDomain::FlowInternal.resetAll"

  /**
   * The handler lookup waits until first use, and a failed lookup is held in the Try instead of
   * being thrown.
   */
  lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  case class Input(flowId: ObjectId) extends CommandInput {
    def toJson = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Checks for a null flowId so toString prints "flowId=null" instead of throwing.
     */
    override def toString = "ResetAllCommand.Input(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[ResetAllCommand.Input] {
      // Produces an object with the single key flowId; toJson on Input finds this Writes
      // implicitly and can safely cast to JsObject.
      def writes(me: ResetAllCommand.Input) = Json.obj("flowId" -> Json.toJson(me.flowId))
    }
  }

  case class Require(input: ResetAllCommand.Input, domainRef: DomainRef) extends CommandRequire {

    def forceCompute() {
      // todo: force all lazy vals to compute so exceptions are thrown.
    }

    /**
     * Both maps are empty, so go and failFirst have no constraint that can fail.
     */
    def _messages: Map[String, String] = Map()
    def _constraints: Map[String, () => Boolean] = Map()
    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  class Pre(require: ResetAllCommand.Require) extends CommandPre

  case class Output() extends CommandOutput {
    def toJson = Json.toJson(this).asInstanceOf[JsObject]

    override def toString = "Output()"
  }

  object Output {
    /**
     * An Output always serializes to {}.
     */
    implicit val jsonWrites = new Writes[ResetAllCommand.Output] {
      def writes(me: ResetAllCommand.Output) =
        Json.obj()
    }
  }

  /**
   * Tagging sits in a second parameter list, so copy keeps the current tagging while withTagging
   * swaps it without touching the event lists.
   */
  class EventRaised(
    val taskResetList: List[TaskReset] = Nil,
    val flowResetList: List[FlowReset] = Nil
  )(
    val tagging:       Tagging         = new Tagging()
  ) extends CommandEventRaised {

    /**
     * Groups the two lists in a fixed order: task resets first, then flow resets.
     */
    val eventList = List(taskResetList, flowResetList)

    def copy(
      taskResetList: List[TaskReset] = taskResetList,
      flowResetList: List[FlowReset] = flowResetList
    ) = {
      new ResetAllCommand.EventRaised(taskResetList, flowResetList)(tagging)
    }

    def withTagging(tag: Tagging) = new ResetAllCommand.EventRaised(taskResetList, flowResetList)(tag)
  }

  object EventRaised {
    /**
     * Builds the event with a new default Tagging.
     */
    def apply(
      taskResetList: List[TaskReset] = Nil,
      flowResetList: List[FlowReset] = Nil
    ) = new ResetAllCommand.EventRaised(taskResetList, flowResetList)()
  }

  class Verify(
      input:       ResetAllCommand.Input,
      domainRef:   DomainRef,
      pre:         ResetAllCommand.Pre,
      output:      ResetAllCommand.Output,
      eventRaised: ResetAllCommand.EventRaised
  ) extends CommandVerify {

    def go() = {

      // Empty again, so this check has nothing to reject after the run.
      def messages: Map[String, String] = Map()
      def constraints: Map[String, () => Boolean] = Map()

      // todo: return list of strings
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

  def prod(
    input:     ResetAllCommand.Input,
    pre:       ResetAllCommand.Pre,
    domainRef: DomainRef
  ): (ResetAllCommand.EventRaised, ResetAllCommand.Output) = {
    // The event lists come from the aggregate code; the Output carries no data.
    new FlowInternalAggregateCode(domainRef).resetAll(input, pre) -> new ResetAllCommand.Output()
  }

  /**
   * Returns f unchanged; it only fixes the two-argument function type.
   */
  def withPre(f: (ResetAllCommand.Input, ResetAllCommand.Pre) => EventRaised): (ResetAllCommand.Input, ResetAllCommand.Pre) => EventRaised = f

  /**
   * Wraps an input-only function into the two-argument shape and ignores the Pre.
   */
  def apply(f: (ResetAllCommand.Input) => EventRaised): (ResetAllCommand.Input, ResetAllCommand.Pre) => EventRaised = {
    (input: ResetAllCommand.Input, pre: ResetAllCommand.Pre) => f(input)
  }

  def createDomainRef: DomainRef = {
    Smile.grab[DomainRef]
  }

  def createRequire(
    input:     ResetAllCommand.Input,
    domainRef: DomainRef
  ): ResetAllCommand.Require = {
    new ResetAllCommand.Require(input, domainRef)
  }

  def createPre(require: ResetAllCommand.Require): ResetAllCommand.Pre = {
    new ResetAllCommand.Pre(require)
  }

  def createVerify(
    input:       ResetAllCommand.Input,
    domainRef:   DomainRef,
    pre:         ResetAllCommand.Pre,
    output:      ResetAllCommand.Output,
    eventRaised: ResetAllCommand.EventRaised
  ): ResetAllCommand.Verify = {
    new ResetAllCommand.Verify(input, domainRef, pre, output, eventRaised)
  }
}
