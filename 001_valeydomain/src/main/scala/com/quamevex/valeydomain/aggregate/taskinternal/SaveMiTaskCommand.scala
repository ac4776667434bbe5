/*
 * Defines the save-task-output command: inputs, preconditions, post-checks and raised events.
 * createRequire builds a Require whose lazy checks need the task to be started and all its child
 * tasks terminated. A Pre is built from that Require, and prod then hands both to
 * TaskInternalAggregateCode.saveMiTask. That yields either an Apply event carrying TaskOutputSaved
 * or a ReduceEx event carrying TaskReduceException, paired with an empty Output. createVerify
 * takes the resulting event and Output, so it can only be built after prod.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import scala.util.Try
import play.api.libs.json._
import com.iteration3._
import com.iteration3.smile.{ObjectId, ObjectIdWrites}
import com.iteration3.smile.stream._
import com.iteration3.smile.common._
import com.iteration3.smile.domain.command._
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream.TaskOutputSaved
import com.quamevex.valeystream.stream.TaskReduceException

object SaveMiTaskCommand extends Command[SaveMiTaskCommandTypes] {
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef

  override val fqName = "ValeyDomain::TaskInternal.saveMiTask"

  /**
   * Being lazy and wrapped in Try, the lookup runs on first access, and a lookup failure is kept
   * as a Failure rather than thrown while the object initialises.
   */
  override lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))

  override lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)

  /**
   * A new aggregate-code instance is built over domainRef on each call, so no aggregate state
   * carries between commands.
   */
  override def prod(input: Input, pre: SaveMiTaskCommand.Pre, domainRef: DomainRef): (SaveMiTaskCommand.EventRaised, SaveMiTaskCommand.Output) = {
    new TaskInternalAggregateCode(domainRef).saveMiTask(input, pre) -> new SaveMiTaskCommand.Output()
  }

  /**
   * Returns f unchanged, only fixing its type as a handler that reads both Input and Pre.
   */
  def withPre(f: (SaveMiTaskCommand.Input, SaveMiTaskCommand.Pre) => SaveMiTaskCommand.EventRaised) = f

  /**
   * Adapts a handler that needs only Input to the two-argument shape by ignoring pre.
   */
  def apply(f: SaveMiTaskCommand.Input => SaveMiTaskCommand.EventRaised): (SaveMiTaskCommand.Input, SaveMiTaskCommand.Pre) => SaveMiTaskCommand.EventRaised = { (input, pre) => f(input) }

  override def createDomainRef = Smile.grab[DomainRef]
  
  override def createRequire(input: Input, domainRef: DomainRef) = new SaveMiTaskCommand.Require(input, domainRef)
  
  override def createPre(require: SaveMiTaskCommand.Require) =  new SaveMiTaskCommand.Pre(require)
 
  override def createVerify(input: Input, domainRef: DomainRef, pre: SaveMiTaskCommand.Pre, output: SaveMiTaskCommand.Output, eventRaised: SaveMiTaskCommand.EventRaised) = new SaveMiTaskCommand.Verify(input, domainRef, pre, output, eventRaised)
  
  case class Output() extends CommandOutput {
    /**
     * The cast holds because jsonWrites always builds a JsObject, here the empty object.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "Output()"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
      )
    }
  }

  case class Input(taskId: ObjectId) extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * A null taskId is printed as taskId=null instead of throwing.
     */
    override def toString(): String = "SaveMiTaskCommand.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  object Input {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId)		    )
    }
  }

  case class Require(input: Input, domainRef : DomainRef) extends CommandRequire {
    def forceCompute() {
    }

    lazy val canSaveState: Boolean = {
      domainRef.taskDomain.isInStarted(input.taskId)
    }
    
    // children are only checked once the task itself may be saved
    lazy val allChildrenDone: Boolean = {
      // Example: a task not in started state gives canSaveState false and allChildrenDone true, so
      // allChildrenTasksTerminated is never queried for it.
      if (canSaveState) domainRef.taskDomain.allChildrenTasksTerminated(input.taskId) else true
    }
    
    
    /**
     * Keys must match those in _constraints, since each constraint's failure message is looked up
     * by the same name.
     */
    def _messages: Map[String, String] = Map( 
      "canSaveState" -> s"""failed:canSaveState""",
      "allChildrenDone" -> s"""failed:allChildrenDone""")

    def _constraints: Map[String, () => Boolean] = Map( 
      "canSaveState" -> (() => canSaveState),
      "allChildrenDone" -> (() => allChildrenDone))

    def go(): Map[String, String] = {
      ConstraintsCheker.checkConstraints(_constraints, _messages)
    }

    /**
     * Uses only the constraints, without the message map that go passes.
     */
    def failFirst() = {
      ConstraintsCheker.checkConstraintsFailFirst(_constraints)
    }
  }

  class Pre(require: Require) extends CommandPre {
      
  }

  /**
   * With both maps empty, go has no post-condition to check.
   */
  class Verify(input: Input, domainRef: DomainRef, pre: Pre, output: Output, eventRaised: EventRaised) extends CommandVerify {
    def go(): Map[String, String] = {
      def messages: Map[String, String] = Map(
      )

      def constraints: Map[String, () => Boolean] = Map(
      )

      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

  trait EventRaised extends CommandEventRaised { self =>
    /**
     * A wrong-subtype cast throws ClassCastException, which Try turns into None, so exactly one of
     * asApply and asReduceEx is defined for these two subclasses.
     */
    def asApply = Try(self.asInstanceOf[EventRaised.Apply]).toOption
    def asReduceEx = Try(self.asInstanceOf[EventRaised.ReduceEx]).toOption
  }

  object EventRaised {
    /**
     * Tagging sits in a second parameter list with a fresh default; copy keeps the current
     * tagging, while withTagging replaces it.
     */
    class Apply(val outputSaved: TaskOutputSaved)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(outputSaved: TaskOutputSaved = outputSaved) = new Apply(outputSaved)(tagging)

      val eventList = List(outputSaved)
      
      def withTagging(tag: Tagging) = new Apply(outputSaved)(tag)
    }

    class ReduceEx(val reduceEx: TaskReduceException)(val tagging: Tagging = new Tagging()) extends EventRaised {
      def copy(reduceEx: TaskReduceException = reduceEx) = new ReduceEx(reduceEx)(tagging)

      val eventList = List(reduceEx)
      
      def withTagging(tag: Tagging) = new ReduceEx(reduceEx)(tag)
    }

    def apply(outputSaved: TaskOutputSaved) = new Apply(outputSaved)()

    def reduceEx(reduceEx: TaskReduceException) = new ReduceEx(reduceEx)()
  }
}

/**
 * Binds the framework's abstract command types to the classes nested in SaveMiTaskCommand.
 */
trait SaveMiTaskCommandTypes extends CommandTypes {
  type Input = SaveMiTaskCommand.Input
  type Output = SaveMiTaskCommand.Output
  type EventRaised = SaveMiTaskCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
  type Require = SaveMiTaskCommand.Require
  type Pre = SaveMiTaskCommand.Pre
  type Verify = SaveMiTaskCommand.Verify
}
