/*
 * Answers the domain's FlowRepo reads from the flow-entry, task-entry and deallocate-entry
 * collections and maps each row to a summary through flow and task. Reads that promise oldest
 * first load every match and then sort in memory by timestamp. The done checks look for rows
 * outside the terminal states. Pulling gathers TO_BE_PULLED rows per queue, keeps those whose flow
 * has the queue's teamCode, and ranks them in top.
 */
package com.quamevex.valeydomain.spi

import com.iteration3.smile.{JsonConverter, ObjectId}
import com.quamevex.valey.enums.{FlowState, TaskState}
import com.quamevex.valeymongo.deallocateentry.DeallocateEntryQuery
import com.quamevex.valeymongo.flowentry.{FlowEntryQuery, FlowEntryRow}
import com.quamevex.valeymongo.taskentry.{TaskEntryQuery, TaskEntryRow}

/** FlowRepo over the write model (valeymongo), which the stream handlers update as each event is appended. */
class FlowRepoCode extends FlowRepo {
  import TaskState._
  /**
   * Matched with state.in, so a task assigned to a user counts as active only while in one of
   * these nine states.
   */
  private val activeTaskStates = List(CREATED, TO_BE_ALLOCATED, TO_BE_PULLED, RESOURCE_UNAVAILABLE, ALLOCATED, STARTED,
    PARTIALLY_COMPLETED, EXCEPTION_Q, EXIT_Q)
  private val terminalTaskStates = List(COMPLETED, FORCE_COMPLETED, CANCELLED, RESET)
  private val terminalFlowStates = List(FlowState.COMPLETED, FlowState.FORCE_COMPLETED, FlowState.CANCELLED, FlowState.RESET)

  private def flow(r: FlowEntryRow) = FlowSummary(r._id, r.fqFlowName, r.netName, r.teamCode, r.priority, r.state,
    r.parentTaskEntry_oid, r.source, r.cid, JsonConverter.fromDbObject(r.document), JsonConverter.fromDbObject(r.data))
  private def task(r: TaskEntryRow) = TaskSummary(r._id, r.flowEntry_oid, r.fqFlowName, r.taskName, r.taskType, r.priority,
    r.state, r.parentTaskId, r.source, r.assignedUserName, JsonConverter.fromDbObject(r.inputData),
    JsonConverter.fromDbObject(r.outputData), r.timestamp)

  def readFlowSummary(flowId: ObjectId) = FlowEntryQuery.findById(flowId).map(flow)
  def readTaskSummary(taskId: ObjectId) = TaskEntryQuery.findById(taskId).map(task)
  /**
   * All matching rows are loaded first and then sorted; sortBy is stable, so rows with equal
   * timestamps keep the order find returned them in.
   */
  def readTaskSummaryList(flowId: ObjectId) = TaskEntryQuery().flowEntry_oid.is(flowId).find().map(task).sortBy(_.timestamp)
  def readChildrenTaskSummaryList(taskId: ObjectId) = TaskEntryQuery().parentTaskId.is(taskId).find().map(task).sortBy(_.timestamp)
  def readChildFlowSummary(taskId: ObjectId) = FlowEntryQuery().parentTaskEntry_oid.is(taskId).findOne().map(flow)
  def getFlowListByCid(fqFlowName: String, cid: String) = FlowEntryQuery().fqFlowName.is(fqFlowName).cid.is(cid).find().map(flow)
  /**
   * Asks whether any task of the flow is outside the terminal states, so a flow with no tasks at
   * all reports true.
   */
  def allContainingTasksDone(flowId: ObjectId) = TaskEntryQuery().flowEntry_oid.is(flowId).state.notIn(terminalTaskStates).notExists()
  def allChildrenTasksDone(taskId: ObjectId) = TaskEntryQuery().parentTaskId.is(taskId).state.notIn(terminalTaskStates).notExists()
  /**
   * Needs a child flow in a terminal state to exist, so a task with no child flow at all gives
   * false.
   */
  def childFlowDone(taskId: ObjectId) = FlowEntryQuery().parentTaskEntry_oid.is(taskId).state.in(terminalFlowStates).exists()
  def getNoOfActiveTasks(userName: String) = TaskEntryQuery().assignedUserName.is(userName).state.in(activeTaskStates).count().toInt
  def readUserTaskSummaryList(userName: String) =
    TaskEntryQuery().assignedUserName.is(userName).state.in(activeTaskStates).find().map(task)

  /** TO_BE_PULLED tasks of that name whose flow belongs to the team */
  private def pullable(teamCode: String, taskName: String) = TaskEntryQuery().taskName.is(taskName).state.is(TO_BE_PULLED).find()
    .filter(r => FlowEntryQuery.findById(r.flowEntry_oid).exists(_.teamCode == Some(teamCode)))
  /**
   * Ranks by priority descending, then by creation millis ascending. For example, rows (p5,
   * t=200), (p7, t=300) and (p5, t=100) rank the p7 first, then the p5 at t=100. An empty list
   * gives None.
   */
  private def top(rows: List[TaskEntryRow]) = rows.sortBy(r => (-r.priority, r.timestamp.millis)).headOption.map(_._id)

  /**
   * Each queue is searched on its own and the rows are pooled before ranking, so the winner is the
   * best across all queues. An empty queueList yields None.
   */
  def readTopTaskIdToBePulled(queueList: List[(String, String)]) = top(queueList.flatMap { case (t, n) => pullable(t, n) })
  /**
   * Each candidate costs one deallocate-entry count. A task is dropped only if this user has a
   * deallocation row for it; give-backs by other users do not matter.
   */
  def readTopTaskIdToBePulled(teamCode: String, taskName: String, userName: String) = top(pullable(teamCode, taskName)
    .filter(r => DeallocateEntryQuery().taskId.is(r._id).assignedUserName.is(userName).notExists()))
}
