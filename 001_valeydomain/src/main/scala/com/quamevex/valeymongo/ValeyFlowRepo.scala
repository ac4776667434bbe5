package com.quamevex.valeymongo

import com.iteration3.smile.{JsonConverter, ObjectId}
import com.quamevex.valey.enums.{FlowState, TaskState}
import com.quamevex.valeydomain.spi.{FlowRepo, FlowSummary, TaskSummary}
import com.quamevex.valeymongo.deallocateentry.DeallocateEntryQuery
import com.quamevex.valeymongo.flowentry.{FlowEntryQuery, FlowEntryRow}
import com.quamevex.valeymongo.taskentry.{TaskEntryQuery, TaskEntryRow}

/** The domain's reads of the write model, which the stream handlers keep in step with every appended event. */
class ValeyFlowRepo extends FlowRepo {
  import TaskState._
  private val taskDone = List(COMPLETED, FORCE_COMPLETED, CANCELLED, RESET)
  private val taskActive = List(CREATED, TO_BE_ALLOCATED, TO_BE_PULLED, RESOURCE_UNAVAILABLE, ALLOCATED, STARTED,
    PARTIALLY_COMPLETED, EXCEPTION_Q, EXIT_Q)
  private val flowDone = List(FlowState.COMPLETED, FlowState.FORCE_COMPLETED, FlowState.CANCELLED, FlowState.RESET)

  private def flow(r: FlowEntryRow) = FlowSummary(r._id, r.fqFlowName, r.netName, r.teamCode, r.priority, r.state,
    r.parentTaskEntry_oid, r.source, r.cid, JsonConverter.fromDbObject(r.document), JsonConverter.fromDbObject(r.data))
  private def task(r: TaskEntryRow) = TaskSummary(r._id, r.flowEntry_oid, r.fqFlowName, r.taskName, r.taskType,
    r.priority, r.state, r.parentTaskId, r.source, r.assignedUserName, JsonConverter.fromDbObject(r.inputData),
    JsonConverter.fromDbObject(r.outputData), r.timestamp)
  private def oldestFirst(rows: List[TaskEntryRow]) = rows.sortBy(_.timestamp.millis).map(task)

  def readFlowSummary(flowId: ObjectId): Option[FlowSummary] = FlowEntryQuery.findById(flowId).map(flow)
  def readTaskSummary(taskId: ObjectId): Option[TaskSummary] = TaskEntryQuery.findById(taskId).map(task)
  def readTaskSummaryList(flowId: ObjectId): List[TaskSummary] = oldestFirst(TaskEntryQuery().flowEntry_oid.is(flowId).find())
  def readChildrenTaskSummaryList(taskId: ObjectId): List[TaskSummary] = oldestFirst(TaskEntryQuery().parentTaskId.is(taskId).find())
  def readChildFlowSummary(taskId: ObjectId): Option[FlowSummary] = FlowEntryQuery().parentTaskEntry_oid.is(taskId).findOne().map(flow)
  def getFlowListByCid(fqFlowName: String, cid: String): List[FlowSummary] =
    FlowEntryQuery().fqFlowName.is(fqFlowName).cid.is(cid).find().map(flow)

  def allContainingTasksDone(flowId: ObjectId): Boolean = TaskEntryQuery().flowEntry_oid.is(flowId).state.notIn(taskDone).notExists()
  def allChildrenTasksDone(taskId: ObjectId): Boolean = TaskEntryQuery().parentTaskId.is(taskId).state.notIn(taskDone).notExists()
  def childFlowDone(taskId: ObjectId): Boolean = FlowEntryQuery().parentTaskEntry_oid.is(taskId).state.in(flowDone).exists()

  def getNoOfActiveTasks(userName: String): Int = TaskEntryQuery().assignedUserName.is(userName).state.in(taskActive).count().toInt
  def readUserTaskSummaryList(userName: String): List[TaskSummary] =
    oldestFirst(TaskEntryQuery().assignedUserName.is(userName).state.in(taskActive).find())

  private def toBePulled(teamCode: String, taskName: String) = TaskEntryQuery().taskName.is(taskName).state.is(TO_BE_PULLED).find()
    .filter(r => FlowEntryQuery.findById(r.flowEntry_oid).exists(_.teamCode.contains(teamCode)))
  private def top(rows: List[TaskEntryRow]) = rows.sortBy(r => (-r.priority, r.timestamp.millis)).headOption.map(_._id)

  def readTopTaskIdToBePulled(queueList: List[(String, String)]): Option[ObjectId] =
    top(queueList.flatMap { case (teamCode, taskName) => toBePulled(teamCode, taskName) })
  def readTopTaskIdToBePulled(teamCode: String, taskName: String, userName: String): Option[ObjectId] =
    top(toBePulled(teamCode, taskName).filter(r => DeallocateEntryQuery().taskId.is(r._id).assignedUserName.is(userName).notExists()))
}
