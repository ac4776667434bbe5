package com.quamevex.valeydomain.aggregate.task

import akka.actor._
import com.iteration3.Smile
import com.iteration3.smile.ObjectId
import com.iteration3.smile.domain.command._
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.stream._
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeydomain.ValeyDomainObject

import com.quamevex.valeystream.stream.TaskAllocated

import play.api.libs.json._

import scala.util.{Success, Failure, Try}

object PullCommand extends Command[PullCommandTypes] {
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  val fqName = "ValeyDomain::Task.pull"

  override def prod(
    input: Input, pre: Pre, domainRef: DomainRef): (EventRaised, Output) = {
    new TaskAggregateCode(domainRef).pull(input, pre)
  }

  /**
   * Try holds a failed lookup instead of throwing; being lazy, the lookup runs once, on first
   * access.
   */
  lazy val streamHandler: Try[DomainStreamHandler] =
      Try(Smile.grabWithNamedAnnotated[DomainStreamHandler]("com.quamevex.valeystream.stream.ValeyStreamEvent") )
    

  lazy val streamWriter: Option[StreamWriter] = Some(ValeyStreamWriter)
  
  // create
  // ======
  def withPre(f: (Input, Pre) => (EventRaised, Output)) = f
  
  /**
   * Adapts a handler that ignores Pre to the (Input, Pre) shape that withPre takes.
   */
  def apply(f: (Input) => (EventRaised, Output)) = 
    (input: Input, pre: Pre) => f(input)

  def createDomainRef = Smile.grab[DomainRef]

  def createRequire(input: Input, domainRef: DomainRef) =
    new Require(input, domainRef)

  def createPre(require: Require) = 
    new Pre(require)

  def createVerify(
    input: Input, domainRef: DomainRef, pre: Pre, 
    output: Output, eventRaised: EventRaised) =
    new Verify(input, domainRef, pre, 
      output, eventRaised)

  case class QMessage(aggregate : TaskAggregate, input : Input)

  trait ActorFragment {
    self: Actor =>
    
    /**
     * Failures go back as Status.Failure, so an ask on this actor completes with the exception
     * instead of succeeding with it.
     */
    def act(actorMessage: QMessage): Unit = {
      Try {
        executeAllTheWay(actorMessage.input, actorMessage.aggregate.domainRef)
      } match {
        case Success(output) => sender() ! output
        case Failure(e) => sender() ! Status.Failure(e)
      }
    }
  }

  // models
  // ======
  case class Input(teamCode: String, fqFlowName: String, taskName: String, userName: String) extends CommandInput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String =
      "PullCommand.Input(" +
        (if (teamCode == null) "teamCode=null" else "teamCode=" + teamCode.toString) + "," +
        (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
        (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
        (if (userName == null) "userName=null" else "userName=" + userName.toString) + ")"
  }
  
  object Input { 
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
          "teamCode" -> me.teamCode,
          "fqFlowName" -> me.fqFlowName,
          "taskName" -> me.taskName,
          "userName" -> me.userName
      )
    }
  }

  case class Output(taskId: Option[ObjectId] = None) 
      extends CommandOutput {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * taskId is an Option; the null check only covers an explicit null passed to the constructor.
     */
    override def toString(): String =
      "Output(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }
  
  object Output {
    import com.iteration3.smile.ObjectIdWrites

    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
          "taskId" -> me.taskId
      )
    }
  }

  
  class EventRaised(
      val allocated: Option[TaskAllocated] = None)(
      val tagging: Tagging = new Tagging())
        extends CommandEventRaised {

    def copy(
        allocated: Option[TaskAllocated] = allocated) =
      // Keeps the current tagging; only withTagging replaces it.
      new EventRaised(allocated)(tagging)

    def withTagging(tag: Tagging) =
      new EventRaised(allocated = allocated)(tag)

    /**
     * Holds the Option itself, so the list has one element, None when nothing was allocated.
     */
    val eventList = List(allocated)
  }
  object EventRaised {
        def apply(
          allocated: Option[TaskAllocated] = None) =
      new EventRaised(allocated)()
  }


  case class Require(input: Input, domainRef: DomainRef) 
      extends CommandRequire {

    import input._

    lazy val maxQSizeForUser = 
        // 0 when no distribution role is found for the flow and task; lazy, so the lookup runs
        // only on first use.
        ValeyDomainObject.getDistributionRole(fqFlowName, taskName).map(
          domainRef.flowConnector.getMaxTaskSizeByRoleName(userName, teamCode, _)).getOrElse(0)
    
    lazy val usersTaskSize = 
        domainRef.userDomain.getNoOfActiveTasks(userName)
    
    /**
      * Forces the lazy values to be computed.
      * Use this method to load the require with all the data it needs
      * If a value is already computed, it will not be recomputed.
      */
    def forceCompute(): Unit = {
      maxQSizeForUser
      usersTaskSize
    }

    // constraints
    // ===========
    
    /**
      * Flow name should exists
      */
    lazy val flowNameExists: Boolean =
      domainRef.flowDomain.flowNameExists(fqFlowName)

    /**
      * Task name should exists
      */
    lazy val taskNameExists: Boolean = {
      if (flowNameExists)
        domainRef.taskDomain.taskNameExists(fqFlowName, taskName)
      else
        // Passes when the flow is missing, so only flowNameExists reports the failure; each check
        // below likewise passes when the one it depends on fails.
        true
    }

    /**
      * Task Name should be in pulled state
      */
    lazy val taskNameDistribution: Boolean = {
      if (taskNameExists)
        domainRef.taskDomain.taskDistributionPulled(fqFlowName, taskName)
      else
        true
    }

    /**
      * Team code for the task name should match
      */
    lazy val flowTeamCodeMatch: Boolean =
      domainRef.flowConnector.teamCodeExistForFlowName(teamCode, fqFlowName)

    /**
      * The user can only work on pre defined q names
      */
    lazy val userCanPull: Boolean =
      domainRef.flowConnector.userCanWorkOnTask(teamCode, fqFlowName, taskName, userName)
    
    /**
      * The user can only work on till his max limit
      */
    lazy val userMaxLimit: Boolean = {
      if (taskNameExists && taskNameDistribution)
        // Strictly greater: with a max of 5, a user holding 4 active tasks may pull but one
        // holding 5 may not.
        maxQSizeForUser > usersTaskSize
      else
        // Skipped (passes) unless the task exists and is distributed by pull, so the role-based
        // limit applies only to pulled tasks.
        true
    }
    
    /**
     * Keys must match those in _constraints. Building this map interpolates maxQSizeForUser, so
     * calling go() runs that lookup even when earlier constraints fail.
     */
    def _messages = Map(
      "flowNameExists" -> s"failed:flowNameExists",
      "taskNameExists" -> s"failed:taskNameExists",
      "taskNameDistribution" -> s"failed:taskNameDistribution",
      "flowTeamCodeMatch" -> s"failed:flowTeamCodeMatch",
      "userCanPull" -> s"failed:userCanPull",
      "userMaxLimit" -> s"you have reached the max q of $maxQSizeForUser"
    )

    def _constraints = Map(
      "flowNameExists" -> (() => flowNameExists),
      "taskNameExists" -> (() => taskNameExists),
      "taskNameDistribution" -> (() => taskNameDistribution),
      "flowTeamCodeMatch" -> (() => flowTeamCodeMatch),
      "userCanPull" -> (() => userCanPull),
      "userMaxLimit" -> (() => userMaxLimit)
    )

    def go(): Map[String, String] = 
      ConstraintsCheker.checkConstraints(_constraints, _messages)

    def failFirst(): Option[String] = 
      ConstraintsCheker.checkConstraintsFailFirst(_constraints)
  }

  /**
    * The private state that is used by the entity to 
    * take decisions. This is normally the result of 
    * some queries on the domains
    * @see Require
    */
  class Pre(
    require: Require) extends CommandPre {
    
    /**
     * Reads the Require's cached value, so the domain query runs at most once per command.
     */
    lazy val maxQSizeForUser: Int = 
      require.maxQSizeForUser

    lazy val usersTaskSize: Int = 
      require.usersTaskSize

  }

  /**
    * Holds the logic to verify the command.
    * checks for the input and output
    */ 
  class Verify(
    input: Input, domainRef: DomainRef, pre: Pre, 
    output: Output, eventRaised: EventRaised) extends CommandVerify {

    def go(): Map[String, String] = {
      def messages = Map[String, String](
      )

      // No post-conditions are declared for this command.
      def constraints = Map[String, () => Boolean](
      )

      ConstraintsCheker.checkConstraints(constraints, messages)
    }
  }

}

trait PullCommandTypes extends CommandTypes {
  type Input = com.quamevex.valeydomain.aggregate.task.PullCommand.Input
  type Output = com.quamevex.valeydomain.aggregate.task.PullCommand.Output
  type EventRaised = com.quamevex.valeydomain.aggregate.task.PullCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  type Require = com.quamevex.valeydomain.aggregate.task.PullCommand.Require 
  type Pre = com.quamevex.valeydomain.aggregate.task.PullCommand.Pre 
  type Verify = com.quamevex.valeydomain.aggregate.task.PullCommand.Verify 
}
