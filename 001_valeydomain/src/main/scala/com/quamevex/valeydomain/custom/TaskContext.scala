/*
 * Wraps one task's stored summary for the domain's rules. Plain accessors read the summary, and
 * lazy values load the definition, typed input and output, the flow and any child flow or children
 * once per instance. A context is therefore a snapshot; read a new one to see later changes.
 */
package com.quamevex.valeydomain.custom

import com.iteration3.Smile
import com.iteration3.smile.{DateTime, ObjectId}
import com.iteration3.smile.flow._
import com.quamevex.valey.enums.{TaskState, TaskType}
import com.quamevex.valey.enums.TaskState._
import com.quamevex.valeydomain.spi.{FlowRepo, TaskSummary}
import play.api.libs.json.{JsObject, Json}

import scala.util.Try

/** A task as the write model holds it, with its definition; an unknown id is in no state and has no data. */
class TaskContext(val taskId: ObjectId, found: Option[TaskSummary]) {
  def this(summary: TaskSummary) = this(summary.taskId, Some(summary))

  /**
   * flowId through outputJson, and task, input, output and flowContext, throw
   * NoSuchElementException for an unknown id.
   */
  private def summary = found.getOrElse(throw new NoSuchElementException(s"no task $taskId"))
  private def repo = Smile.grab[FlowRepo]

  def flowId: ObjectId = summary.flowId
  def parentTaskId: Option[ObjectId] = summary.parentTaskId
  /** the task name */
  def name: String = summary.taskName
  /**
   * For flow Shop::Order and task Review this gives Shop::Order.Review, the queue form the
   * directory matches against.
   */
  def fqName: String = s"${summary.fqFlowName}.${summary.taskName}"
  def taskType: TaskType = TaskType.withId(summary.taskType)
  def priority: Int = summary.priority
  def source: Option[String] = summary.source
  def assignedUserName: Option[String] = summary.assignedUserName
  def creationTime: DateTime = summary.timestamp
  def inputJson: JsObject = summary.input
  def outputJson: JsObject = summary.output

  /**
   * Throws when the flow defines no such task; the exit checks and the type checks below all go
   * through it.
   */
  lazy val task: Task = Task.getTask(summary.fqFlowName, name).getOrElse(throw new NoSuchElementException(s"no task definition $fqName"))
  lazy val input: TaskInput = task.jsonToTaskInput(inputJson)
  lazy val output: TaskOutput = task.jsonToTaskOutput(outputJson)
  lazy val flowContext: FlowContext = FlowContext(flowId)
  lazy val childFlowContext: Option[FlowContext] = repo.readChildFlowSummary(taskId).map(new FlowContext(_))
  lazy val childrenTaskContextList: List[TaskContext] = repo.readChildrenTaskSummaryList(taskId).map(new TaskContext(_))

  /** the exit checks the stored output fails, by code */
  def exitCheck(): Try[collection.Map[String, String]] = Try(task.exitCheck(input, output))

  /** the exit checks the stored output updated with the given one fails */
  def exitCheck(outputJson: String): Try[collection.Map[String, String]] =
    // this.outputJson is the stored output, since the parameter shadows it. Given keys replace
    // stored ones, so stored {a:1,b:2} with {b:3} checks {a:1,b:3}; JSON that is not an object
    // ends as a Failure.
    Try(task.exitCheck(input, task.jsonToTaskOutput(this.outputJson ++ Json.parse(outputJson).as[JsObject])))

  /**
   * With an unknown id isActive, isCompleted, inTerminalState and belongsToUser are false, and
   * nonTerminalState is true.
   */
  private def in(states: TaskState*) = found.exists(t => states.contains(t.state))
  def isActive: Boolean = in(CREATED, TO_BE_ALLOCATED, TO_BE_PULLED, RESOURCE_UNAVAILABLE, ALLOCATED, STARTED,
    PARTIALLY_COMPLETED, EXCEPTION_Q, EXIT_Q)
  def isCompleted: Boolean = in(COMPLETED, FORCE_COMPLETED)
  def inTerminalState: Boolean = in(COMPLETED, FORCE_COMPLETED, CANCELLED, RESET)
  def nonTerminalState: Boolean = !inTerminalState
  /** still active and assigned to the user it was read for */
  def belongsToUser: Boolean = isActive && assignedUserName.isDefined

  def isAutoTask: Boolean = task.isInstanceOf[AutoTask]
  def isNopTask: Boolean = task.isInstanceOf[NopTask]
  def isNopDeferredTask: Boolean = task match { case t: NopTask => t.deferred; case _ => false }
  def isMiTask: Boolean = task.isInstanceOf[MiTask]
  def isFlowTask: Boolean = task.isInstanceOf[FlowTask]
  def isWorkerTask: Boolean = task.isInstanceOf[WorkerTask]
  def isManualTask: Boolean = task.isInstanceOf[ManualTask]
}

object TaskContext {
  /**
   * Reads the summary by id; a missing task yields a context, not an error, until a summary
   * accessor is used.
   */
  def apply(taskId: ObjectId): TaskContext = new TaskContext(taskId, Smile.grab[FlowRepo].readTaskSummary(taskId))
}
