/*
 * Defines the createTask command of the TaskInternal aggregate: a JSON-serializable Input, an
 * empty Output, the Require, Pre and Verify stages, and the three event shapes the command can
 * raise. prod builds a TaskInternalAggregateCode from the DomainRef and hands it the Input and
 * Pre; the event it returns is paired with an empty Output. Require and Verify hold empty
 * constraint and message maps. The stream handler is looked up by name on first use, while the
 * stream writer is a fixed object.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.smile.{ObjectId, ObjectIdWrites}
import play.api.libs.json.JsObject
import play.api.libs.json.Json
import play.api.libs.json.Writes
import com.iteration3.smile.domain.command.Command
import com.iteration3.smile.domain.command.DomainStreamHandler
import scala.util.Try
import com.iteration3.Smile
import com.iteration3.smile.domain.command.CommandTypes
import com.iteration3.smile.domain.command.CommandInput
import com.iteration3.smile.domain.command.CommandRequire
import com.iteration3.smile.domain.command.CommandPre
import com.iteration3.smile.domain.command.CommandVerify
import com.iteration3.smile.domain.command.CommandOutput
import com.iteration3.smile.domain.command.CommandEventRaised
import com.iteration3.smile.stream.StreamWriter
import com.iteration3.smile.stream.Tagging

// $COVERAGE-OFF$
trait CreateTaskCommandTypes extends CommandTypes {
  /**
   * These aliases bind the generic stage types of Command to the classes nested in the companion
   * object, so Command[CreateTaskCommandTypes] works with these concrete types.
   */
  type Input = CreateTaskCommand.Input
  type Output = CreateTaskCommand.Output
  type EventRaised = CreateTaskCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
  type Require = CreateTaskCommand.Require
  type Pre = CreateTaskCommand.Pre
  type Verify = CreateTaskCommand.Verify
}
// $COVERAGE-ON$

object CreateTaskCommand extends Command[CreateTaskCommandTypes] {
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef

  /**
   * parentTaskId and source default to None, so callers may omit them.
   */
  case class Input(
    fqFlowName: String,
    flowId: ObjectId,
    taskId: ObjectId,
    index: Int,
    taskName: String,
    taskType: String,
    priority: Int,
    inputData: String,
    parentTaskId: Option[ObjectId] = None,
    source: Option[String] = None
  ) extends CommandInput {
    /**
     * The cast to JsObject holds because Input.jsonWrites builds its result with Json.obj.
     */
    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    /**
     * Each reference field is checked for null first, so a null field prints as "name=null"
     * instead of throwing. index and priority are Ints and cannot be null.
     */
    override def toString(): String = "CreateTaskCommand.Input(" +
      (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      ("index=" + index.toString) + "," +
      (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
      (if (taskType == null) "taskType=null" else "taskType=" + taskType.toString) + "," +
      ("priority=" + priority.toString) + "," +
      (if (inputData == null) "inputData=null" else "inputData=" + inputData.toString) + "," +
      (if (parentTaskId == null) "parentTaskId=null" else "parentTaskId=" + parentTaskId.toString) + "," +
      (if (source == null) "source=null" else "source=" + source.toString) + ")"
  }
  object Input {
    /**
     * Each JSON key is the same as its field name, so toJson output lines up with the constructor
     * parameters.
     */
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj( "fqFlowName" -> Json.toJson(me.fqFlowName), "flowId" -> Json.toJson(me.flowId), "taskId" -> Json.toJson(me.taskId), "index" -> Json.toJson(me.index), "taskName" -> Json.toJson(me.taskName), "taskType" -> Json.toJson(me.taskType), "priority" -> Json.toJson(me.priority), "inputData" -> Json.toJson(me.inputData), "parentTaskId" -> Json.toJson(me.parentTaskId), "source" -> Json.toJson(me.source))
    }
  }

  val fqName: String = "ValeyDomain::TaskInternal.createTask"

  /**
   * The lookup is lazy and wrapped in Try, so a failed lookup appears as a Failure on first access
   * and does not break object initialization.
   */
  lazy val streamHandler: Try[DomainStreamHandler] =
    Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  lazy val streamWriter: Option[StreamWriter] =
    Some(com.quamevex.valeystream.ValeyStreamWriter)

  /**
   * The event comes entirely from the aggregate's createTask; the Output carries no data.
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) =
    new TaskInternalAggregateCode(domainRef).createTask(input, pre) -> Output()

  /**
   * This is the identity function; it exists so a handler that uses Pre has the same shape as one
   * adapted by apply.
   */
  def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f

  // Adapts a handler that ignores the Pre
  def apply(f: Input => EventRaised): (Input, Pre) => EventRaised = (input: Input, pre: Pre) => f(input)

  /**
   * Command's Require
   */
  def createDomainRef: DomainRef = Smile.grab[DomainRef]

  case class Require (
    input: Input,
    domainRef: DomainRef
  ) extends CommandRequire {
    /**
     * Both maps are empty, so go and failFirst have no constraints to evaluate.
     */
    def _messages: Map[String, String] = Map[String, String]()
    def _constraints: Map[String, () => Boolean] = Map[String, () => Boolean]()

    def go(): Map[String, String] = {
      com.iteration3.smile.common.ConstraintsCheker.checkConstraints(_constraints, _messages)
    }

    def failFirst(): Option[String] = com.iteration3.smile.common.ConstraintsCheker.checkConstraintsFailFirst(_constraints)

    /**
     * The body is empty because Require holds no values that need computing early.
     */
    def forceCompute(): Unit = {
      
    }
  }
  def createRequire(input: Input, domainRef: DomainRef): Require = Require(input, domainRef)

  /**
   * Command's Pre
   */
  class Pre(require: Require) extends CommandPre
  /**
   * Pre only wraps the Require and derives nothing from it.
   */
  def createPre(require: Require): Pre = new Pre(require)

  /**
   * Command's Verify
   */
  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {
    def go(): Map[String, String] = {
      // These are defs, so the maps are rebuilt on each go call; both are empty.
      def constraints: Map[String, () => Boolean] = Map[String, () => Boolean]()
      def messages: Map[String, String] = Map[String, String]()

      com.iteration3.smile.common.ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }
  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised): Verify = new Verify(input, domainRef, pre, output, eventRaised)

  /**
   * Command's Output
   */
  case class Output(
  ) extends CommandOutput {
    /**
     * With no fields, Output serializes to an empty JSON object, {}.
     */
    def toJson: JsObject = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj( )
    }
  }

  /**
   * Command's EventRaised
   */
  sealed trait EventRaised extends CommandEventRaised {
    /**
     * The Try turns a failed cast into None, so exactly one of the three accessors returns Some.
     * For example, a Dropped gives None from asApply and Some from asDropped.
     */
    def asApply: Option[EventRaised.Apply] = Try { this.asInstanceOf[EventRaised.Apply] }.toOption
    def asDropped: Option[EventRaised.Dropped] = Try { this.asInstanceOf[EventRaised.Dropped] }.toOption
    def asEx: Option[EventRaised.Ex] = Try { this.asInstanceOf[EventRaised.Ex] }.toOption
  }
  object EventRaised {

    /**
     * The second parameter list is left out, so the new Apply gets a fresh default Tagging.
     */
    def apply(taskCreated: com.quamevex.valeystream.stream.TaskCreated): Apply = new Apply(taskCreated = taskCreated)()
    class Apply(
      val taskCreated: com.quamevex.valeystream.stream.TaskCreated)(
      val tagging: Tagging = new Tagging()
    ) extends EventRaised {
      /**
       * Apply is not a case class, so copy is written out by hand; it swaps the event and keeps
       * the existing tagging.
       */
      def copy(
        taskCreated: com.quamevex.valeystream.stream.TaskCreated = this.taskCreated
      ): Apply = new Apply(
        taskCreated = taskCreated)(
        tagging = this.tagging
      )

		  /**
		   * This keeps the event and replaces only the tagging; Dropped and Ex have the same pair
		   * of methods.
		   */
		  def withTagging(tag: Tagging): Apply = new Apply(
        taskCreated = this.taskCreated)(
		    tagging = tag)

      // The list holds the single TaskCreated event this variant carries.
      val eventList = List(taskCreated)
    }
    /**
     * This builds the variant for a dropped task, again with a fresh default Tagging.
     */
    def dropped(taskDropped: com.quamevex.valeystream.stream.TaskDropped): Dropped = new Dropped(taskDropped = taskDropped)()
    class Dropped(
      val taskDropped: com.quamevex.valeystream.stream.TaskDropped)(
      val tagging: Tagging = new Tagging()
    ) extends EventRaised {
      def copy(
        taskDropped: com.quamevex.valeystream.stream.TaskDropped = this.taskDropped
      ): Dropped = new Dropped(
        taskDropped = taskDropped)(
        tagging = this.tagging
      )

		  def withTagging(tag: Tagging): Dropped = new Dropped(
        taskDropped = this.taskDropped)(
		    tagging = tag)

      // The list holds the single TaskDropped event this variant carries.
      val eventList = List(taskDropped)
    }
    /**
     * This builds the failure variant, carrying a TaskCreationException with a fresh Tagging.
     */
    def ex(exception: com.quamevex.valeystream.stream.TaskCreationException): Ex = new Ex(exception = exception)()
    class Ex(
      val exception: com.quamevex.valeystream.stream.TaskCreationException)(
      val tagging: Tagging = new Tagging()
    ) extends EventRaised {
      def copy(
        exception: com.quamevex.valeystream.stream.TaskCreationException = this.exception
      ): Ex = new Ex(
        exception = exception)(
        tagging = this.tagging
      )

		  def withTagging(tag: Tagging): Ex = new Ex(
        exception = this.exception)(
		    tagging = tag)

      // The exception itself is the only entry in the event list.
      val eventList = List(exception)
    }
  }
}
