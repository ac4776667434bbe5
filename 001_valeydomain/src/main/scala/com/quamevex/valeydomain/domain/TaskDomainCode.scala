/*
 * Answers yes/no questions about a task id or a flow and task name. It gets each answer by reading
 * the stored task entry, building a TaskContext, looking up flow definitions, or asking the
 * FlowRepo grabbed from Smile. Task-kind checks reuse memoized contexts, while the other checks
 * build a fresh context on each call.
 */
package com.quamevex.valeydomain.domain
import com.iteration3.Smile
import com.iteration3.smile.{Memo, ObjectId}
import com.iteration3.smile.flow.{Flow, Task}
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeydomain.spi.FlowRepo
import com.quamevex.valeymongo.taskentry.TaskEntryQuery
import play.api.libs.json.{JsObject, Json}
import com.quamevex.valeydomain.custom.TaskContext

import scala.util.Try

class TaskDomainCode extends TaskDomain {
  override def getTaskContext(taskId: ObjectId): TaskContext = TaskContext(taskId)

  // Caches task contexts per task id for the task-kind checks below
  private lazy val taskContextByTaskId = new Memo((taskId: ObjectId) => TaskContext(taskId))

  override def taskIdExists(taskId: ObjectId): Boolean = TaskEntryQuery.findById(taskId).isDefined

  /**
   * Throws NoSuchElementException when no task entry has this id, because the Option is unwrapped
   * with get.
   */
  override def state(taskId: ObjectId): TaskState  = TaskEntryQuery.findById(taskId).map(_.state).get

  override def taskNameExists(fqFlowName: String, taskName: String): Boolean = {
    Flow.getFlow(fqFlowName).flatMap(_.getTask(taskName)).isDefined
  }

  /**
   * True only if the given JSON is an object and, merged over the task's current output, converts
   * into the task's output type. Given fields replace same-named existing ones, so {"a":1} merged
   * with {"a":2,"b":3} gives {"a":2,"b":3}. Any parse, cast or conversion error gives false.
   */
  def canMergeOutput(taskId: ObjectId, jsonString: String): Boolean = {
    val taskContext = getTaskContext(taskId)
    val existingOutput = taskContext.outputJson

    Try {
      val givenOutput = Json.parse(jsonString).asInstanceOf[JsObject]
      val jsonOutput = existingOutput ++ givenOutput
      taskContext.task.jsonToTaskOutput(jsonOutput)
    }.isSuccess
  }

  override def allChildrenTasksTerminated(taskId: ObjectId): Boolean = {
    val flowRepo = Smile.grab[FlowRepo]
    flowRepo.allChildrenTasksDone(taskId)
  }

  override def childFlowTerminated(taskId: ObjectId): Boolean = {
    val flowRepo = Smile.grab[FlowRepo]
    flowRepo.childFlowDone(taskId)
  }

  override def isAssigned(taskId: ObjectId): Boolean = getTaskContext(taskId).assignedUserName.isDefined

  override def notSuspended(taskId: ObjectId): Boolean = true

  /**
   * The kind checks below go through the memo, so a context built once for an id is reused on
   * later calls.
   */
  override def isAutoTask(taskId: ObjectId): Boolean = taskContextByTaskId(taskId).isAutoTask

  override def isNopTask(taskId: ObjectId): Boolean = taskContextByTaskId(taskId).isNopTask

  override def isBeingDeferred(taskId: ObjectId): Boolean = taskContextByTaskId(taskId).isNopDeferredTask

  override def isMiTask(taskId: ObjectId): Boolean = taskContextByTaskId(taskId).isMiTask

  override def isFlowTask(taskId: ObjectId): Boolean = taskContextByTaskId(taskId).isFlowTask

  override def isWorkerTask(taskId: ObjectId): Boolean = taskContextByTaskId(taskId).isWorkerTask

  override def isManualTask(taskId: ObjectId): Boolean = taskContextByTaskId(taskId).isManualTask

  /**
   * False when the task has no child flow context.
   */
  override def isChildFlowCompleted(taskId: ObjectId): Boolean = getTaskContext(taskId).childFlowContext.exists(_.isCompleted)

  /**
   * An unknown flow or task name gives false here and in the system-pushed check below.
   */
  override def taskDistributionPulled(fqFlowName: String, taskName: String): Boolean = Task.getTask(fqFlowName, taskName) match {
    case Some(task) => task.isDistributionUser
    case _ => false
  }

  override def taskDistributionSystemPushed(fqFlowName: String, taskName: String): Boolean = Task.getTask(fqFlowName, taskName) match {
    case Some(task) => task.isDistributionSystem
    case _ => false
  }

  override def isAssignedTo(taskId: ObjectId, userName: String): Boolean = getTaskContext(taskId).assignedUserName.contains(userName)
}
