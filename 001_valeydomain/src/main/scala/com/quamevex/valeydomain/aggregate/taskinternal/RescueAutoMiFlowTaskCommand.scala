package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.Smile

// ConstraintsCheker evaluates the constraints of Require & Verify
import com.iteration3.smile.common.ConstraintsCheker

import com.iteration3.smile.domain.command._

import com.iteration3.smile.stream.{Tagging, StreamWriter}

import com.iteration3.smile.{ObjectId, ObjectIdWrites}
import com.quamevex.valeystream.stream.TaskOutputSaved
import play.api.libs.json.{JsObject, Json}

import scala.util.Try


// ############################################################
// Command Public Interface

object RescueAutoMiFlowTaskCommand extends Command[RescueAutoMiFlowTaskCommandTypes] {

  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef

  val fqName = "ValeyDomain::TaskInternal.rescueAutoMiFlowTask"

  /**
   * Output is always empty here; the command's whole effect travels in the returned EventRaised.
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {

    // # pure code

    val res = new TaskInternalAggregateCode(domainRef)
      .rescueAutoMiFlowTask(input, pre)

    (
      res,
      Output()
    )
  }

  // ### force FP
  def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f

  /**
   * Lifts a handler that ignores Pre into the (Input, Pre) shape, so both kinds of handler can be
   * passed where the two-argument form is expected.
   */
  def apply(f: (Input) => EventRaised): (Input, Pre) => EventRaised = (input, pre) => f(input)

  def createDomainRef: DomainRef = com.iteration3.Smile.grab[DomainRef]
  def createRequire(input: Input, domainRef: DomainRef): Require = Require(input, domainRef)
  def createPre(require: Require): Pre = {
    new Pre(require)
  }
  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised): Verify = {
    new Verify(input, domainRef, pre, output, eventRaised)
  }

  // ### Handler Boilerplate
  lazy val streamHandler: Try[DomainStreamHandler] = {
    // Lazy and wrapped in Try, so a failed lookup becomes a Failure on first use instead of an
    // exception while the object initialises; the result, success or failure, is then kept.
    Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  }

  lazy val streamWriter: Option[StreamWriter] = Some (
    com.quamevex.valeystream.ValeyStreamWriter
  )

  // ### JSON Boilerplate
  case class Input(
    taskId: ObjectId,
    outputJson: String
  ) extends CommandInput {
    /**
     * The cast holds because jsonWrites below always builds its result with Json.obj.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Null fields are checked first because calling toString on a null taskId or outputJson would
     * throw.
     */
    override def toString(): String =
      "RescueAutoMiFlowTaskCommand.Input(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
        (if (outputJson == null) "outputJson=null" else "outputJson=" + outputJson.toString) + ")"
  }
  object Input {
    // Serializer
    implicit val jsonWrites = new play.api.libs.json.Writes[Input] {
      def writes(me: Input): JsObject =
        play.api.libs.json.Json.obj(
          "taskId" -> play.api.libs.json.Json.toJson(me.taskId),
          "outputJson" -> play.api.libs.json.Json.toJson(me.outputJson)
        )
    }
  }

  // ### Require Boilerplate
  // Note: for "before command is issued" validations
  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {

    def forceCompute(): Unit = {
      
    }

    //the compiler should figure out the return type
    def _messages = Map[String, String](    )

    // ### constraint checks
    // Map[messageKey, check]
    // messageKey: key of the message shown when the check fails
    def _constraints:Map[String, () => Boolean] = Map[String, () => Boolean](
        
    )

    // ### ALL validation, returns all validation messages
    // returns Map[String, String]
    //  - the key is reference accessor
    //  - the value is the associated validation message
    def go(): Map[String, String] = {
      ConstraintsCheker.checkConstraints(_constraints, _messages)
    }

    // ### fail-first validation
    // returns first failed validation message
    def failFirst(): Option[String] = {
      ConstraintsCheker.checkConstraintsFailFirst(_constraints)
    }
  }

  // ### Pre Boilerplate
  // Note: for anything that is needed during `verify` and `prod` stage
  class Pre(require: Require) extends CommandPre

  // ### Output Boilerplate
  // Note: outputs for users of this command
  case class Output(
    
  ) extends CommandOutput {
    /**
     * Yields an empty JsObject, since Output has no fields and its writer adds none.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }
  object Output {
    // Serializer
    implicit val jsonWrites = new play.api.libs.json.Writes[Output] {
      def writes(me: Output): JsObject =
        play.api.libs.json.Json.obj(
          
        )
    }
  }

  // ### Event Boilerplate
  class EventRaised(
    val saved: TaskOutputSaved
  )(
    val tagging: Tagging = new Tagging()
  ) extends CommandEventRaised {
    /**
     * Passes the current tagging on explicitly; relying on the default would swap it for a fresh
     * Tagging and lose any tags set through withTagging.
     */
    def copy(saved: TaskOutputSaved = this.saved): EventRaised = new EventRaised(saved)(tagging)

    def withTagging(tag: Tagging): EventRaised = new EventRaised(saved)(tag)

    /**
     * Always exactly one element, the saved event, so this command records one event per run.
     */
    val eventList = List(
      saved
    )
  }
  object EventRaised {
    /**
     * Starts with a fresh Tagging; use withTagging afterwards to attach tags.
     */
    def apply(saved: TaskOutputSaved): EventRaised = new EventRaised(saved)()
  }

  // ### Verify Boilerplate
  // Note: for "after we do the calculation, but before save" validations
  class Verify(
      input: Input,
      domainRef: DomainRef,
      pre: Pre,
      output: Output,
      eventRaised: EventRaised
  ) extends CommandVerify {

    // ### ALL validation, returns all validation messages
    // returns Map[String, String]
    //  - the key is reference accessor
    //  - the value is the associated validation message
    def go(): Map[String, String] = {
      // ### human readable validation failure messages
      // Map[messageKey, Messsage]
      def messages = Map[String, String](
      
      )

      // ### constraint checks
      // Map[messageKey, check]
      def constraints  = Map[String, () => Boolean](
      
      )

      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }
}

trait RescueAutoMiFlowTaskCommandTypes extends CommandTypes {
  type Input = RescueAutoMiFlowTaskCommand.Input
  type Output = RescueAutoMiFlowTaskCommand.Output
  type EventRaised = RescueAutoMiFlowTaskCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
  type Require = RescueAutoMiFlowTaskCommand.Require
  type Pre = RescueAutoMiFlowTaskCommand.Pre
  type Verify = RescueAutoMiFlowTaskCommand.Verify
}
