/*
 * Defines the command that asks the task-internal aggregate to create child tasks for the task
 * named by Input.taskId. prod hands the input and Pre to
 * TaskInternalAggregateCode.createChildrenTask, and returns that event together with an empty
 * Output. The EventRaised result has three variants: a mapping exception, a list of child task
 * create requests, or a no-child-found notice, each carrying a Tagging. Require and Verify hold no
 * constraints, and Output has no fields. The stream handler and writer connect the command to the
 * valeystream side.
 */
package com.quamevex.valeydomain.aggregate.taskinternal
import com.iteration3._
import smile.domain.command._
import scalaz._
import Scalaz._

import smile.common.ConstraintsCheker
import smile.stream.Tagging
import play.api.libs.json._
import play.api.libs.json.Json._
import smile.ObjectIdWrites._

object CreateChildrenTaskCommand extends smile.domain.command.Command[CreateChildrenTaskCommandTypes] {

  override val fqName = "ValeyDomain::TaskInternal.createChildrenTask"

  /**
   * Lazy and wrapped in Try, so the named lookup runs only on first access, and a lookup failure
   * is kept as a Failure instead of being thrown while the object initializes.
   */
  override lazy val streamHandler = scala.util.Try(Smile.grabWithNamedAnnotated[smile.domain.command.DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

  override lazy val streamWriter: Option[smile.stream.StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)

  /**
   * A new TaskInternalAggregateCode is built around the given domainRef on each call, and the
   * Output paired with its event is always empty.
   */
  override def prod(input: Input, pre: Pre, domainRef: DomainRef) = {
    (new TaskInternalAggregateCode(domainRef).createChildrenTask(input, pre), Output())
  }

  /**
   * Returns f unchanged, letting a caller pass a handler that reads Pre as well as Input.
   */
  def withPre(f: (Input, Pre) => EventRaised) = f
  /**
   * Adapts a handler that needs only Input into the (Input, Pre) shape by ignoring pre.
   */
  def apply(f: Input => EventRaised): (Input, Pre) => EventRaised = { (input, pre) => f(input) }

  def createDomainRef: DomainRef = {
    // Fetches a DomainRef from Smile on each call instead of caching one.
    return Smile.grab[DomainRef]
  }
  def createRequire(input: Input, domainRef: DomainRef) = Require(input, domainRef)
  def createPre(require: Require) = new Pre(require)
  def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) = new Verify(input, domainRef, pre, output, eventRaised)

  case class Output() extends smile.domain.command.CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(
      )
    }
  }

  case class Input(

    taskId: smile.ObjectId
) extends smile.domain.command.CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String =
      "CreateChildrenTaskCommand.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
          "taskId" -> me.taskId
      )
    }
  }

  class Pre(require: Require) extends smile.domain.command.CommandPre {
  }

  case class Require(
    input: Input,
    domainRef: DomainRef
  ) extends smile.domain.command.CommandRequire {

    def forceCompute() = {
    }

    def _messages: Map[String, String] = Map()

    def _constraints: Map[String, () => Boolean] = Map()

    /**
     * Both maps are empty, so the checker has no constraint to evaluate for this command.
     */
    def go(): Map[String, String] = {
      return ConstraintsCheker.checkConstraints(_constraints, _messages)
    }

    def failFirst(): Option[String] = {
      ConstraintsCheker.checkConstraintsFailFirst(_constraints)
    }

  }

  class Verify(
    input: Input,
    domainRef: DomainRef,
    pre: Pre,
    output: Output,
    eventRaised: EventRaised
  ) extends smile.domain.command.CommandVerify {

    def go() = {
      def _messages: Map[String, String] = Map()

      def _constraints: Map[String, () => Boolean] = Map()

      ConstraintsCheker.checkConstraints(_constraints, _messages)
    }
  }

  trait EventRaised extends smile.domain.command.CommandEventRaised {
    /**
     * The Try turns a failed cast into None, so only the as-method that matches the event's
     * runtime class yields Some.
     */
    def asMapEx = scala.util.Try(this.asInstanceOf[EventRaised.MapEx]).toOption
    def asApply = scala.util.Try(this.asInstanceOf[EventRaised.Apply]).toOption
    def asNoChildFound = scala.util.Try(this.asInstanceOf[EventRaised.NoChildFound]).toOption
  }
  object EventRaised {

    class MapEx(
      val mapEx: com.quamevex.valeystream.stream.TaskMapException
    )(
      val tagging: Tagging = Tagging()
    ) extends EventRaised {

      /**
       * Replaces the payload but keeps the current tagging; withTagging does the reverse.
       */
      def copy(
        mapEx: com.quamevex.valeystream.stream.TaskMapException = this.mapEx
      ): MapEx = new MapEx(mapEx)(tagging)

      def withTagging(tag: Tagging) = new MapEx(mapEx)(tagging = tag)

      val eventList = List(mapEx)

    }

    class Apply(
      val childTaskRequestList: List[com.quamevex.valeystream.stream.TaskCreateRequested] = List()
    )(
      val tagging: Tagging = Tagging()
    ) extends EventRaised {

      def copy(
        childTaskRequestList: List[com.quamevex.valeystream.stream.TaskCreateRequested] = this.childTaskRequestList
      ): Apply = new Apply(childTaskRequestList)(tagging)

      def withTagging(tag: Tagging) = new Apply(childTaskRequestList)(tagging = tag)

      val eventList = List(childTaskRequestList)

    }

    class NoChildFound(
      val notFound: com.quamevex.valeystream.stream.NoChildFound
    )(
      val tagging: Tagging = Tagging()
    ) extends EventRaised {

      def copy(
        notFound: com.quamevex.valeystream.stream.NoChildFound = this.notFound
      ): NoChildFound = new NoChildFound(notFound)(tagging)

      def withTagging(tag: Tagging) = new NoChildFound(notFound)(tagging = tag)

      val eventList = List(notFound)

    }

  /**
   * Each factory builds its variant with a default Tagging(), and tags are attached afterwards
   * through withTagging.
   */
  def mapEx(
      mapEx: com.quamevex.valeystream.stream.TaskMapException
    ) = new MapEx(mapEx)()

    def apply(
      childTaskRequestList: List[com.quamevex.valeystream.stream.TaskCreateRequested] = List()
    ) = new Apply(childTaskRequestList)()

    def noChildFound(
      notFound: com.quamevex.valeystream.stream.NoChildFound
    ) = new NoChildFound(notFound)()

  }
}
