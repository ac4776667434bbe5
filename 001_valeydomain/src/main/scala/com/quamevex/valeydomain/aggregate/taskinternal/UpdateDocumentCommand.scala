/*
 * Defines the updateDocument command for the task-internal aggregate, taking a flow id and a task
 * id and returning an empty output. prod builds a TaskInternalAggregateCode for the domain ref and
 * delegates to its updateDocument, which yields the event wrapper holding one FlowDocumentUpdated.
 * Require and Verify hold empty constraint maps, and Pre keeps the require without adding values.
 * The factory methods follow the signatures' order: require from input and ref, pre from require,
 * then verify once the output and event exist.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.Smile
import com.iteration3.smile.ObjectId
import com.iteration3.smile.`package`.ObjectIdWrites
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.domain.command.{Command, CommandEventRaised, CommandInput, CommandOutput, CommandPre, CommandRequire, CommandTypes, CommandVerify, DomainStreamHandler}
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.stream.FlowDocumentUpdated
import play.api.libs.json.{JsObject, Json, Writes}
import scala.util.Try

object UpdateDocumentCommand extends Command[UpdateDocumentCommandTypes] {
  case class Input(
    flowId: ObjectId, 
    taskId: ObjectId
  ) extends CommandInput {
    /**
     * The cast holds because Input.jsonWrites always builds its result with Json.obj.
     */
    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    /**
     * Null ids print as "flowId=null" or "taskId=null" instead of being dereferenced.
     */
    override def toString(): String =
      "UpdateDocumentCommand.Input(" +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  object Input extends Serializable {
    implicit val jsonWrites =
      new Writes[Input] {
        // Each id is serialized through the implicit ObjectId Writes imported at the top of the
        // file.
        def writes(me: Input): JsObject =
          Json.obj(
            "flowId" -> Json.toJson(me.flowId),
            "taskId" -> Json.toJson(me.taskId)
          )
      }
  }

  case class Output(
  
  ) extends CommandOutput {
    def toJson: JsObject = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output extends Serializable {
    implicit val jsonWrites =
      new Writes[Output] {
        def writes(me: Output): JsObject =
          Json.obj()
      }
  }

  /**
   * Tagging sits in a second parameter list, so copy keeps the current tagging while withTagging
   * swaps it and keeps the event.
   */
  class EventRaised(
    val docUpdated: FlowDocumentUpdated
  )(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
    /**
     * Always holds exactly one element, the event given to the constructor.
     */
    val eventList: List[FlowDocumentUpdated] = List(docUpdated)
    def copy(
      docUpdated: FlowDocumentUpdated = this.docUpdated
    ): EventRaised = new EventRaised(docUpdated)(tagging)
    def withTagging(tag: Tagging): EventRaised = new EventRaised(docUpdated)(tag)
  }
  object EventRaised {
    def apply(
      docUpdated: FlowDocumentUpdated
    ): EventRaised = new EventRaised(docUpdated)()
  }

  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef

  val fqName = "ValeyDomain::TaskInternal.updateDocument"

  /**
   * Lazy and wrapped in Try, so the lookup runs on first use and a failed lookup is held as a
   * Failure instead of throwing while the object initializes.
   */
  lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
    // The pre built from the require is passed through to the aggregate code, and the output
    // carries no data.
    new TaskInternalAggregateCode(domainRef).updateDocument(input, pre) -> Output()
  }

  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
    def forceCompute(): Unit = {}

    // ----------------------------------------------------
    //
    //                     EDIT BELOW
    //
    // ----------------------------------------------------

    def _messages: Map[String, String] = Map[String, String]()
    def _constraints: Map[String, () => Boolean] = Map[String, () => Boolean]()

    /**
     * Both checks evaluate the entries in _constraints; with the maps empty as shown, they have no
     * constraints to run.
     */
    def go(): Map[String, String] = ConstraintsCheker.checkConstraints(_constraints, _messages)
    def failFirst(): Option[String] = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  class Pre(
    require: Require
  ) extends CommandPre {
    // ----------------------------------------------------
    //
    //                     EDIT BELOW
    //
    // ----------------------------------------------------

    // define convenient vals for pre-conditions here
  }

  class Verify(
    input: Input,
    domainRef: DomainRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised
  ) extends CommandVerify{
    def go(): Map[String, String] = {
      // ----------------------------------------------------
      //
      //                     EDIT BELOW
      //
      // ----------------------------------------------------

      def messages: Map[String, String] = Map[String, String]()
      def constraints: Map[String, () => Boolean] = Map[String, () => Boolean]()

      // As in Require, the locally built constraint and message maps are empty, so this check has
      // nothing to evaluate.
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

  /**
   * Returns f unchanged, for handlers that need the pre.
   */
  def withPre(f: (Input, Pre) => UpdateDocumentCommand.EventRaised): (Input, Pre) => UpdateDocumentCommand.EventRaised = f
  /**
   * Adapts an input-only handler by ignoring the pre it is given.
   */
  def apply(f: (Input) => UpdateDocumentCommand.EventRaised): (Input, Pre) => UpdateDocumentCommand.EventRaised = (input: Input, pre: Pre) => f(input)

  /**
   * The domain ref comes from Smile.grab, not from the caller.
   */
  def createDomainRef: DomainRef = Smile.grab[DomainRef]
  def createRequire(input: Input, domainRef: DomainRef): Require = Require(input, domainRef)
  def createPre(require: Require): Pre = new Pre(require)
  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised): Verify = new Verify(input, domainRef, pre, output, eventRaised)
}

/**
 * Binds each type member of CommandTypes to the classes nested in UpdateDocumentCommand, which is
 * what Command[UpdateDocumentCommandTypes] uses.
 */
trait UpdateDocumentCommandTypes extends CommandTypes {
  type Input = UpdateDocumentCommand.Input
  type Output = UpdateDocumentCommand.Output
  type EventRaised = UpdateDocumentCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
  type Require = UpdateDocumentCommand.Require
  type Pre = UpdateDocumentCommand.Pre
  type Verify = UpdateDocumentCommand.Verify
}
