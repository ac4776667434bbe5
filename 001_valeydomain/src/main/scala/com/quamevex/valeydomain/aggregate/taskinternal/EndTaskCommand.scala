/*
 * Defines the endTask command of the TaskInternal aggregate as nested types plus factory methods.
 * The factories chain: a DomainRef and the Input give a Require, the Require gives a Pre, and prod
 * turns Input and Pre into the raised event and an Output. A Verify is then built over all of
 * these. The constraint maps in Require and Verify are empty, so neither can report a failure. The
 * raised event wraps a single TaskEnded.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.Smile
import com.iteration3.smile.{ObjectId, ObjectIdWrites}
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.domain.command.{Command, CommandEventRaised, CommandInput, CommandOutput, CommandPre, CommandRequire, CommandTypes, CommandVerify, DomainStreamHandler}
import com.iteration3.smile.stream.{StreamWriter, Tagging}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.TaskEnded
import play.api.libs.json.{JsObject, Json, Writes}

import scala.util.Try

object EndTaskCommand extends Command[EndTaskCommandTypes]{
// user types =========================================================================

case class Input(taskId: ObjectId) extends CommandInput {
  /**
   * Goes through the implicit jsonWrites in the companion, which always builds a JsObject, so the
   * cast holds.
   */
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

  override def toString(): String =
    "EndTaskCommand.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
}

object Input {
  implicit val jsonWrites = new Writes[Input] {
    // ObjectIdWrites is passed explicitly, so no implicit Writes for ObjectId needs to be in
    // scope.
    def writes(me: Input): JsObject = Json.obj("taskId" -> Json.toJson(me.taskId)(ObjectIdWrites))
  }
}

case class Output() extends CommandOutput {
  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

  override def toString(): String = "Output()"
}

object Output {
  implicit val jsonWrites = new Writes[Output] {
    // Output has no fields, so it always serialises to an empty JSON object.
    def writes(me: Output): JsObject = Json.obj()
  }
}

type DomainRef = _root_.com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
val fqName: String = "ValeyDomain::TaskInternal.endTask"
// Can have if streaming is used
lazy val streamHandler: Try[DomainStreamHandler] = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
// Can have if streaming is used
lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

// constraints ========================================================================

case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {

  def forceCompute(): Unit = {
    // Only need to call if at least one constraint & require function doesnt use it
  }

  def _messages: Map[String, String] = Map(
            /* constraint functions messages go here */ 
  )

  def _constraints: Map[String, () => Boolean] = Map(
    /* constraint functions go here */
  )
  def go(): Map[String, String] = {
    // With no constraints or messages defined, there is nothing to report here.
    ConstraintsCheker.checkConstraints(_constraints, _messages)
  }

  def failFirst(): Option[String] =
    ConstraintsCheker.checkConstraintsFailFirst(_constraints)
}

/**
 * The Require is kept only as a constructor argument, so nothing of it is exposed.
 */
class Pre(require: Require) extends CommandPre

def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) =
  // The event comes from endTask on a TaskInternalAggregateCode built around the domain ref, and
  // the Output is always empty.
  new TaskInternalAggregateCode(domainRef).endTask.apply(input, pre) -> new Output()

/**
 * Identity, so a function that does use Pre is passed in the same shape that apply below produces.
 */
def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f
// Adapts a function that does not need the Pre
def apply(f: Input => EventRaised): (Input, Pre) => EventRaised = (input, pre) => f(input)

/**
 * The DomainRef is looked up through Smile.grab rather than constructed here.
 */
def createDomainRef: DomainRef = Smile.grab[DomainRef]

def createRequire(input: Input, domainRef: DomainRef): Require = new Require(input, domainRef)

def createPre(require: Require): Pre = new Pre(require)

def createVerify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised): Verify =
  new Verify(input, domainRef, pre, output, eventRaised)

/**
 * Tagging sits in a second parameter list, so copy keeps the current tagging while withTagging
 * swaps it; both return new instances.
 */
class EventRaised(val ended: TaskEnded)(val tagging: Tagging = new Tagging()) extends CommandEventRaised {
  def copy(ended: TaskEnded = ended) = new EventRaised(ended)(tagging)
  def withTagging(tag: Tagging) = new EventRaised(ended)(tag)

  /**
   * Always holds exactly the one TaskEnded.
   */
  val eventList: List[TaskEnded] = List(ended)
}

object EventRaised {
  /**
   * Uses the default fresh Tagging.
   */
  def apply(ended: TaskEnded) = new EventRaised(ended)()
}

class Verify(input: Input, domainRef: DomainRef, pre: Pre, output:Output, eventRaised: EventRaised) extends CommandVerify {

  def go(): Map[String, String] = {
    def messages: Map[String, String] = Map(
      /* constraint functions messages go here */ 
    )

    def constraints: Map[String, () => Boolean] = Map(
      /* constraint functions go here */
    )
    // Verify receives the input, ref, pre, output and event, so any checks added after prod can
    // inspect all of them.
    ConstraintsCheker.checkConstraints(constraints, messages)
  }

}
}

/**
 * Binds each abstract type of CommandTypes to the classes nested in EndTaskCommand, which is what
 * Command[EndTaskCommandTypes] relies on.
 */
trait EndTaskCommandTypes extends CommandTypes {
  type Input = EndTaskCommand.Input
  type Output = EndTaskCommand.Output
  type EventRaised = EndTaskCommand.EventRaised
  type DomainRef = _root_.com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
  type Require = EndTaskCommand.Require
  type Pre = EndTaskCommand.Pre
  type Verify = EndTaskCommand.Verify
}
