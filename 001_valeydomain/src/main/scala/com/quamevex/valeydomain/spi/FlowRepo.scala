package com.quamevex.valeydomain.spi

import com.iteration3.smile.{DateTime, ObjectId}
import com.quamevex.valey.enums.{FlowState, TaskState}
import play.api.libs.json.JsObject

/** A flow as the write model holds it: `initData` is its init document, `data` its current document. */
case class FlowSummary(flowId: ObjectId, fqName: String, netName: String, teamCode: Option[String], priority: Int,
                       state: FlowState, parentTaskId: Option[ObjectId], source: Option[String], cid: String,
                       initData: JsObject, data: JsObject)

/** A task as the write model holds it; `timestamp` is when it was created. */
case class TaskSummary(taskId: ObjectId, flowId: ObjectId, fqFlowName: String, taskName: String, taskType: String,
                       priority: Int, state: TaskState, parentTaskId: Option[ObjectId], source: Option[String],
                       assignedUserName: Option[String], input: JsObject, output: JsObject, timestamp: DateTime)

/**
 * What the domain reads from the write model, which the stream handlers keep in step with every appended
 * event. "Done" and "terminal" mean COMPLETED, FORCE_COMPLETED, CANCELLED or RESET; "active" means any
 * state from CREATED to EXIT_Q.
 */
trait FlowRepo {
  def readFlowSummary(flowId: ObjectId): Option[FlowSummary]

  def readTaskSummary(taskId: ObjectId): Option[TaskSummary]

  /** every task of the flow, sub-tasks included, oldest first */
  def readTaskSummaryList(flowId: ObjectId): List[TaskSummary]

  /** the tasks whose parent task is taskId, oldest first */
  def readChildrenTaskSummaryList(taskId: ObjectId): List[TaskSummary]

  /** the flow whose parent task is taskId */
  def readChildFlowSummary(taskId: ObjectId): Option[FlowSummary]

  def getFlowListByCid(fqFlowName: String, cid: String): List[FlowSummary]

  /** every task of the flow is terminal */
  def allContainingTasksDone(flowId: ObjectId): Boolean

  /** every task whose parent task is taskId is terminal */
  def allChildrenTasksDone(taskId: ObjectId): Boolean

  /** the flow whose parent task is taskId is terminal */
  def childFlowDone(taskId: ObjectId): Boolean

  /** active tasks assigned to the user */
  def getNoOfActiveTasks(userName: String): Int

  /** active tasks assigned to the user */
  def readUserTaskSummaryList(userName: String): List[TaskSummary]

  /**
   * The TO_BE_PULLED task to pull first from any of the (teamCode, taskName) queues, a task's team being its
   * flow's teamCode: highest priority, then oldest.
   */
  def readTopTaskIdToBePulled(queueList: List[(String, String)]): Option[ObjectId]

  /** as above for one queue, leaving out tasks the user has given back (deallocated) */
  def readTopTaskIdToBePulled(teamCode: String, taskName: String, userName: String): Option[ObjectId]
}
