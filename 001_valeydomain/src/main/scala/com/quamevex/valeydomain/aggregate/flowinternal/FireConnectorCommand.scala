/*
 * Defines the fireConnector command for a flow aggregate: its input is a flow id and connector
 * name, and its single precondition asks the flow domain whether that connector can be fired. Its
 * output is empty, and its result is one of seven event variants. Each variant pairs a
 * FlowConnectorFired with either one outcome event or, for Apply, three task lists. prod hands the
 * input and Pre to FlowInternalAggregateCode.fireConnector. The create methods build each stage
 * from the previous stage's values: Require from input and domain ref, Pre from Require, and
 * Verify from everything, including the output and raised event.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.domain.command._
import com.iteration3.smile.common._
import com.iteration3.smile.stream.{StreamWriter, Tagging}

import play.api.libs.json._

import com.quamevex.valeystream.stream._

import scala.util.Try

/**
 * Binds the abstract types expected by CommandTypes to the nested types of FireConnectorCommand,
 * so generic command code can name them.
 */
trait FireConnectorCommandTypes extends CommandTypes {
  type Input = FireConnectorCommand.Input
  type Output = FireConnectorCommand.Output
  type EventRaised = FireConnectorCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.flowinternal.DomainRef
  type Require = FireConnectorCommand.Require
  type Pre = FireConnectorCommand.Pre
  type Verify = FireConnectorCommand.Verify
}

object FireConnectorCommand extends Command[FireConnectorCommandTypes] {
  val fqName = "ValeyDomain::FlowInternal.fireConnector"
  /**
   * Lazy and wrapped in Try, so a failed lookup is held as a Failure on first access instead of
   * being thrown while the object initialises.
   */
  lazy val streamHandler = Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent"))
  /**
   * Always Some, pointing at the single ValeyStreamWriter object.
   */
  lazy val streamWriter: Option[StreamWriter] = Some(com.quamevex.valeystream.ValeyStreamWriter)
  type DomainRef = com.quamevex.valeydomain.aggregate.flowinternal.DomainRef
  
  case class Input(flowId: ObjectId, connectorName: String) extends CommandInput {
    /**
     * True only for the exact name "END"; a null name gives false because Scala's == tolerates
     * null.
     */
    lazy val isEndConnector = connectorName == "END"
    /**
     * Uses the companion's jsonWrites; the cast holds because that Writes always builds a
     * Json.obj.
     */
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * Guards each field against null, e.g. Input(null, "END") prints
     * "FireConnectorCommand.Input(flowId=null,connectorName=END)".
     */
    override def toString = "FireConnectorCommand.Input(" + {if (flowId==null) "flowId=null" else "flowId=" + flowId.toString} + "," + {if (connectorName==null) "connectorName=null" else "connectorName=" + connectorName.toString} + ")"
  }
  
  object Input {
    /**
     * Serialising flowId relies on an implicit Writes for ObjectId brought in by the wildcard
     * imports.
     */
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "connectorName" -> Json.toJson(me.connectorName))
    }
  }
  
  case class Require(input: Input, domainRef: DomainRef) extends CommandRequire {
    /**
     * Lazy, so connectorCanBeFired runs at most once per Require, on the first constraint
     * evaluation that reads it.
     */
    lazy val canBeFired = domainRef.flowDomain.connectorCanBeFired(
        input.flowId,
        input.connectorName)
    def forceCompute() = {

    }
    
    /**
     * Keys must match those in _constraints so that a failing constraint can be paired with its
     * message.
     */
    def _messages = Map(
      "canBeFired" -> s"failed:canBeFired")
    
    def _constraints = Map(
      "canBeFired" -> (() => canBeFired))
    
    /**
     * go passes both maps, while failFirst passes only the constraints and so reports no messages.
     */
    def go() = ConstraintsCheker.checkConstraints(_constraints, _messages)
    
    def failFirst() = ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }
  
  /**
   * Carries the Require but adds no members of its own.
   */
  class Pre(require: Require) extends CommandPre
  
  /**
   * No fields, so toJson always yields an empty JSON object.
   */
  case class Output() extends CommandOutput {
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
    override def toString = "Output()"
  }
  
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(
      )
    }

  }
  
  /**
   * Each as* helper returns Some when this event is that variant and None otherwise, since Try
   * catches the ClassCastException; e.g. an Apply event gives None from asCompleted.
   */
  trait EventRaised extends CommandEventRaised {
    def asConnectorEx = Try(this.asInstanceOf[EventRaised.ConnectorEx]).toOption
    def asApply = Try(this.asInstanceOf[EventRaised.Apply]).toOption
    def asTaskcreationEx = Try(this.asInstanceOf[EventRaised.TaskcreationEx]).toOption
    def asExitEx = Try(this.asInstanceOf[EventRaised.ExitEx]).toOption
    def asExitCheck = Try(this.asInstanceOf[EventRaised.ExitCheck]).toOption
    def asCompleted = Try(this.asInstanceOf[EventRaised.Completed]).toOption
    def asChildCompleted = Try(this.asInstanceOf[EventRaised.ChildCompleted]).toOption
  }

  object EventRaised {
    /**
     * Fired event plus a connector exception; tagging sits in a second parameter list and defaults
     * to a new Tagging.
     */
    class ConnectorEx(
    		val fired: FlowConnectorFired,
    		val connectorException: FlowConnectorException)(val tagging: Tagging = new Tagging()) extends EventRaised {
    	/**
    	 * copy keeps the current tagging, while withTagging changes only the tagging.
    	 */
    	def copy(
    			fired: FlowConnectorFired = this.fired,
    			connectorException: FlowConnectorException = this.connectorException) = {
    		new ConnectorEx(
    				fired = fired,
    				connectorException = connectorException)(tagging)
    	}
    	
    	def withTagging(tag: Tagging) = {
    		new ConnectorEx(
    				fired = this.fired,
    				connectorException = this.connectorException)(tag)
    	}
    	
    	/**
    	 * Lists the fired event first, followed by the outcome event.
    	 */
    	val eventList = List(
    			fired,
    			connectorException)
    }

    /**
     * Successful firing: the fired event plus the tasks to create, the nop tasks and the skipped
     * tasks, each list empty by default.
     */
    class Apply(
    		val fired: FlowConnectorFired,
    		val taskCreateRequestedList: List[TaskCreateRequested] = List(),
    		val nopTaskList: List[NopTaskFound] = List(),
    		val skippedTaskList: List[SkippedTaskFound] = List())(val tagging: Tagging = new Tagging()) extends EventRaised {
    	def copy(
    			fired: FlowConnectorFired = this.fired,
    			taskCreateRequestedList: List[TaskCreateRequested] = this.taskCreateRequestedList,
    			nopTaskList: List[NopTaskFound] = this.nopTaskList,
    			skippedTaskList: List[SkippedTaskFound] = this.skippedTaskList) = {
    		new Apply(
    				fired = fired,
    				taskCreateRequestedList = taskCreateRequestedList,
    				nopTaskList = nopTaskList,
    				skippedTaskList = skippedTaskList)(tagging)
    	}
    	
    	def withTagging(tag: Tagging) = {
    		new Apply(
    				fired = this.fired,
    				taskCreateRequestedList = this.taskCreateRequestedList,
    				nopTaskList = this.nopTaskList,
    				skippedTaskList = this.skippedTaskList)(tag)
    	}
    	
    	/**
    	 * The three task lists are kept as nested list elements rather than flattened; with the
    	 * defaults this is List(fired, List(), List(), List()), which has four elements.
    	 */
    	val eventList = List(
    			fired,
    			taskCreateRequestedList,
    			nopTaskList,
    			skippedTaskList)
    }

    class TaskcreationEx(
    		val fired: FlowConnectorFired,
    		val taskCreationEx: FlowTaskInputCreationException)(val tagging: Tagging = new Tagging()) extends EventRaised {
    	def copy(
    			fired: FlowConnectorFired = this.fired,
    			taskCreationEx: FlowTaskInputCreationException = this.taskCreationEx) = {
    		new TaskcreationEx(
    				fired = fired,
    				taskCreationEx = taskCreationEx)(tagging)
    	}
    	
    	def withTagging(tag: Tagging) = {
    		new TaskcreationEx(
    				fired = this.fired,
    				taskCreationEx = this.taskCreationEx)(tag)
    	}
    	
    	val eventList = List(
    			fired,
    			taskCreationEx)
    }

    class ExitEx(
    		val fired: FlowConnectorFired,
    		val exitCheckException: FlowExitCheckException)(val tagging: Tagging = new Tagging()) extends EventRaised {
    	def copy(
    			fired: FlowConnectorFired = this.fired,
    			exitCheckException: FlowExitCheckException = this.exitCheckException) = {
    		new ExitEx(
    				fired = fired,
    				exitCheckException = exitCheckException)(tagging)
    	}
    	
    	def withTagging(tag: Tagging) = {
    		new ExitEx(
    				fired = this.fired,
    				exitCheckException = this.exitCheckException)(tag)
    	}
    	
    	val eventList = List(
    			fired,
    			exitCheckException)
    }

    class ExitCheck(
    		val fired: FlowConnectorFired,
    		val flowExitCheck: FlowExitCheckFailed)(val tagging: Tagging = new Tagging()) extends EventRaised {
    	def copy(
    			fired: FlowConnectorFired = this.fired,
    			flowExitCheck: FlowExitCheckFailed = this.flowExitCheck) = {
    		new ExitCheck(
    				fired = fired,
    				flowExitCheck = flowExitCheck)(tagging)
    	}
    	
    	def withTagging(tag: Tagging) = {
    		new ExitCheck(
    				fired = this.fired,
    				flowExitCheck = this.flowExitCheck)(tag)
    	}
    	
    	val eventList = List(
    			fired,
    			flowExitCheck)
    }

    class Completed(
    		val fired: FlowConnectorFired,
    		val flowCompleted: FlowCompleted)(val tagging: Tagging = new Tagging()) extends EventRaised {
    	def copy(
    			fired: FlowConnectorFired = this.fired,
    			flowCompleted: FlowCompleted = this.flowCompleted) = {
    		new Completed(
    				fired = fired,
    				flowCompleted = flowCompleted)(tagging)
    	}
    	
    	def withTagging(tag: Tagging) = {
    		new Completed(
    				fired = this.fired,
    				flowCompleted = this.flowCompleted)(tag)
    	}
    	
    	val eventList = List(
    			fired,
    			flowCompleted)
    }

    class ChildCompleted(
    		val fired: FlowConnectorFired,
    		val childFlowCompleted: ChildFlowCompleted)(val tagging: Tagging = new Tagging()) extends EventRaised {
    	def copy(
    			fired: FlowConnectorFired = this.fired,
    			childFlowCompleted: ChildFlowCompleted = this.childFlowCompleted) = {
    		new ChildCompleted(
    				fired = fired,
    				childFlowCompleted = childFlowCompleted)(tagging)
    	}
    	
    	def withTagging(tag: Tagging) = {
    		new ChildCompleted(
    				fired = this.fired,
    				childFlowCompleted = this.childFlowCompleted)(tag)
    	}
    	
    	val eventList = List(
    			fired,
    			childFlowCompleted)
    }

    /**
     * Each factory builds its variant through the empty second argument list, which gives it a
     * fresh default Tagging.
     */
    def connectorEx(
    		fired: FlowConnectorFired,
    		connectorException: FlowConnectorException) = {
    	new ConnectorEx(
    			fired = fired,
    			connectorException = connectorException)()
    }

    /**
     * Named apply, so EventRaised(fired, ...) builds an Apply variant.
     */
    def apply(
    		fired: FlowConnectorFired,
    		taskCreateRequestedList: List[TaskCreateRequested] = List(),
    		nopTaskList: List[NopTaskFound] = List(),
    		skippedTaskList: List[SkippedTaskFound] = List()) = {
    	new Apply(
    			fired = fired,
    			taskCreateRequestedList = taskCreateRequestedList,
    			nopTaskList = nopTaskList,
    			skippedTaskList = skippedTaskList)()
    }

    def taskcreationEx(
    		fired: FlowConnectorFired,
    		taskCreationEx: FlowTaskInputCreationException) = {
    	new TaskcreationEx(
    			fired = fired,
    			taskCreationEx = taskCreationEx)()
    }

    def exitEx(
    		fired: FlowConnectorFired,
    		exitCheckException: FlowExitCheckException) = {
    	new ExitEx(
    			fired = fired,
    			exitCheckException = exitCheckException)()
    }

    def exitCheck(
    		fired: FlowConnectorFired,
    		flowExitCheck: FlowExitCheckFailed) = {
    	new ExitCheck(
    			fired = fired,
    			flowExitCheck = flowExitCheck)()
    }

    def completed(
    		fired: FlowConnectorFired,
    		flowCompleted: FlowCompleted) = {
    	new Completed(
    			fired = fired,
    			flowCompleted = flowCompleted)()
    }

    def childCompleted(
    		fired: FlowConnectorFired,
    		childFlowCompleted: ChildFlowCompleted) = {
    	new ChildCompleted(
    			fired = fired,
    			childFlowCompleted = childFlowCompleted)()
    }

  }
  
  /**
   * Both maps are empty, so go checks no post-conditions on the output or raised event.
   */
  class Verify(
      input: Input,
      domainRef:DomainRef,
      pre: Pre,
      output: Output,
      eventRaised: EventRaised) extends CommandVerify {
    def go() = {
      def messages() = Map(
        
      )
      
      def constraints() = Map(
        
      )
      
      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }
  
  /**
   * Builds a new FlowInternalAggregateCode for each call; the Output paired with the event is
   * always empty.
   */
  def prod(input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
    (new FlowInternalAggregateCode(domainRef).fireConnector(input, pre),
      Output())
  }
  
  /**
   * Returns f unchanged; it only fixes the function's type as taking both the input and the Pre.
   */
  def withPre(f: (Input, Pre) => EventRaised): (Input, Pre) => EventRaised = f

  /**
   * Adapts an input-only function to the (Input, Pre) shape by ignoring the Pre.
   */
  def apply(f: Input => EventRaised) = (input: Input, pre: Pre) => f(input)
  
  /**
   * A def, so Smile.grab is called again on every call.
   */
  def createDomainRef = Smile.grab[DomainRef]
  
  /**
   * The Pre is built from this Require, so it must be created first.
   */
  def createRequire(input: Input, domainRef: DomainRef) = new Require(input, domainRef)
  def createPre(require: Require) = new Pre(require)
  def createVerify(
      input: Input,
      domainRef: DomainRef,
      pre: Pre,
      output: Output,
      eventRaised: EventRaised) = new Verify(
          input,
          domainRef,
          pre,
          output,
          eventRaised)
}
