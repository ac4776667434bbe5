/*
 * Defines the retryAuto command of the task-internal aggregate as a command object with
 * JSON-writable input and output, constraint checkers and a two-way event result. The framework
 * hooks below build the domain reference, then a Require from the input, then a Pre from that
 * Require, and finally a Verify over input, Pre, output and raised event. prod hands the work to
 * TaskInternalAggregateCode.retryAuto and pairs its event with an empty Output.
 * RetryAutoCommandTypes binds the abstract command types to these nested classes.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.Smile
import com.iteration3.smile.domain.command._
import com.iteration3.smile.{ObjectId, ObjectIdWrites}
import com.iteration3.smile.common.ConstraintsCheker

import play.api.libs.json._
import com.quamevex.valeystream._
import com.iteration3.smile.stream._
import com.quamevex.valeystream.stream._

import scala.util.Try

object RetryAutoCommand extends Command[RetryAutoCommandTypes] {

  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef

  override val fqName: String = "ValeyDomain::TaskInternal.retryAuto"

  /**
   * The lookup is lazy, so it runs only on first access, and wrapped in Try, so a failed lookup is
   * held as a Failure rather than thrown.
   */
  override lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  override lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
  
  override def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
    // Output carries no fields, so the whole result of the command lies in the returned event.
    new TaskInternalAggregateCode(domainRef).retryAuto(input, pre) -> Output()
  }

  /**
   * Returns f unchanged and serves only to give a two-argument function the expected type.
   */
  def withPre(f: (Input, Pre) => EventRaised) = f
  /**
   * Adapts a function that needs only the input by ignoring the Pre argument.
   */
  def apply(f: Input => EventRaised): (Input, Pre) => EventRaised = (input: Input, _: Pre) => f(input)

  // Implementation for abstract methods -------------------------------

  override def createDomainRef: DomainRef = Smile.grab[DomainRef]
  override def createRequire(input: Input, domainRef: DomainRef) = Require(input, domainRef)
  override def createPre(require: Require) = new Pre(require)
  override def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) =
    new Verify(input, domainRef, pre, output, eventRaised)
  

  // Boilerplate -------------------------------------------------------

/**
  * Input for RetryAutoCommand
  */
case class Input(
  taskId: ObjectId
) extends CommandInput {
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

  /**
   * The null check keeps toString from throwing when taskId is null.
   */
  override def toString(): String =
    "RetryAutoCommand.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
}

object Input {
  implicit val jsonWrites = new Writes[Input] {
    def writes(me: Input): JsObject = {
      Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }
  }
}

/**
  * Require for RetryAutoCommand
  */
case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {

  def forceCompute(): Unit = {}

  /**
   * No messages or constraints are registered, so go and failFirst run the checker over empty
   * maps.
   */
  def _messages: Map[String,String] = Map[String,String](
  )
  def _constraints: Map[String, () => Boolean] = Map[String, () => Boolean](
  )

  def go(): Map[String,String] = ConstraintsCheker.checkConstraints(_constraints, _messages)
  def failFirst(): Option[String] = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
}

/**
  * Pre for RetryAutoCommand
  */
class Pre(require: Require) extends CommandPre

/**
  * Output for RetryAutoCommand
  */
case class Output(

) extends CommandOutput {
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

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

/**
  * EventRaised for RetryAutoCommand
  *
  * Polymorphic, can be either EventRaised.Apply or EventRaised.Ex
  */
trait EventRaised extends CommandEventRaised {

  /**
   * A failed cast throws inside Try and becomes None, so exactly one of asApply and asEx is
   * defined for an Apply or an Ex.
   */
  def asApply: Option[EventRaised.Apply] = Try(this.asInstanceOf[EventRaised.Apply]).toOption
  def asEx: Option[EventRaised.Ex] = Try(this.asInstanceOf[EventRaised.Ex]).toOption
}

object EventRaised {

  /**
    * RetryAutoCommand executed successfully and raised 1 event: [[TaskOutputSaved]].
    */
  class Apply(val saved: TaskOutputSaved)
             (val tagging: Tagging = new Tagging())
    extends EventRaised {
    /**
     * copy keeps the current tagging, while withTagging keeps the event and swaps the tagging.
     */
    def copy(saved: TaskOutputSaved = this.saved) = new Apply(saved)(tagging)
    def withTagging(tag: Tagging) = new Apply(saved)(tag)

    /**
     * Holds exactly the one saved event.
     */
    val eventList: List[TaskOutputSaved] = List(saved)
  }

  /**
    * RetryAutoCommand execution failed and raised exception: [[TaskExecutionException]].
    */
  class Ex(val exception: TaskExecutionException)
          (val tagging: Tagging = new Tagging())
    extends EventRaised {
    def copy(exception: TaskExecutionException = this.exception) = new Ex(exception)(tagging)
    def withTagging(tag: Tagging) = new Ex(exception)(tag)

    val eventList: List[TaskExecutionException] = List(exception)
  }

  /**
   * Both factories create the result with a fresh default Tagging.
   */
  def apply(saved: TaskOutputSaved): Apply = new Apply(saved)()

  def ex(exception: TaskExecutionException): Ex = new Ex(exception)()

}

/**
  * Verify for RetryAutoCommand
  */
class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {
  /**
   * Like Require, Verify registers no constraints, so it checks nothing after the event is raised.
   */
  def go(): Map[String, String] = {
    def messages = Map[String,String](
    )
    def constraints = Map[String, () => Boolean](
    )

    ConstraintsCheker.checkConstraints(constraints, messages)
  }
}

}

/**
 * Lets the signatures of Command[RetryAutoCommandTypes] resolve to the nested classes of
 * RetryAutoCommand.
 */
trait RetryAutoCommandTypes extends CommandTypes {
  type Input = RetryAutoCommand.Input
  type Output = RetryAutoCommand.Output
  type EventRaised = RetryAutoCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
  type Require = RetryAutoCommand.Require
  type Pre = RetryAutoCommand.Pre
  type Verify = RetryAutoCommand.Verify
}
