/*
 * Projects task lifecycle events onto stored task documents, with one project overload for each
 * event type. TaskCreated inserts a full TaskRow. Most other events build a TaskQuery by task id
 * and a TaskUpdate that changes state or other fields and stamps updatedTime and updatedDate, then
 * apply it with updateOne. Exception and exit-check events update the task first and then insert a
 * TaskErrorRow, which reads the task back, so the error row records the state just written.
 * Completion and cancellation events mark the task's open error rows as history, and
 * TaskCreationException writes to the flow and its error rows instead of a task.
 */
package com.quamevex.valeyquery.projector.valey

import com.iteration3._
import smile._
import smile.stream._

import com.quamevex.valeystream.stream._
import com.quamevex.valey.enums._
import com.quamevex.valeyreaddata.enums.TaskType

import com.quamevex.valeyreadmongo.task._
import com.quamevex.valeyreadmongo.flow._
import com.quamevex.valeyreadmongo.taskerror._
import com.quamevex.valeyreadmongo.flowerror._

import com.quamevex.valeyquery._
import com.quamevex.valeyquery.query.FlowCtxQuery

object ValeyTaskProjectorCode extends ValeyProjector.TaskGroup {

  override def project(event: TaskCreated, context: EventContext) {
    import context._

    // Compares the raw numeric type id against three TaskType ids; any other type, or an unknown
    // id, yields false.
    val isWorkable =
      event.taskType == TaskType.WORKER.id ||
      event.taskType == TaskType.AUTO.id   ||
      event.taskType == TaskType.MANUAL.id

    // Json.parse throws on malformed inputData, and the cast throws ClassCastException when the
    // JSON is an array or scalar. outputData starts as an empty object so a later TaskOutputSaved
    // merge always has an object to extend. Created and updated fields share the one context
    // timestamp.
    val row = TaskRow(
      _id = event.taskId,
      displayId = event.displayId,
      taskType = TaskType.withId(event.taskType),
      isWorkable = isWorkable.toTrueOption,
      taskName = event.taskName,
      priority = event.priority,
      state = TaskState.CREATED,
      inputData = JsonConverter.toDbObject(play.api.libs.json.Json.parse(event.inputData).asInstanceOf[play.api.libs.json.JsObject]),
      outputData = JsonConverter.toDbObject(play.api.libs.json.Json.obj()),
      sourceFlow_oid = Smile.grab[FlowCtxQuery].getSourceFlowForFlow(event.flowId),
      flow_oid = event.flowId,
      parentTask_oid = event.parentTaskId,
      createdTime = timestamp,
      updatedTime = timestamp,
      createdDate = timestamp.toCalendarDateLocal,
      updatedDate = timestamp.toCalendarDateLocal,
      fqFlowName = event.fqFlowName)

    TaskWriter().insert(row)
  }

  override def project(event: TaskToBeAllocatedBySupervisor, context: EventContext) {
    // Changes only state and the update stamps; assignment, output and error rows are untouched.
    updateState(event.taskId, TaskState.TO_BE_ALLOCATED, context.timestamp)
  }

  override def project(event: ResourceUnavailble, context: EventContext) {
    updateState(event.taskId, TaskState.RESOURCE_UNAVAILABLE, context.timestamp)
  }

  /**
   * State and assignee change in one updateOne, so readers never see ALLOCATED without a user
   * name.
   */
  override def project(event: TaskAllocated, context: EventContext) {
    import context._
    val q = TaskQuery.withId(event.taskId)
    val u = TaskUpdate()
      .state.set(TaskState.ALLOCATED)
      .assignedUserName.set(event.userName)
      .updatedTime.set(timestamp)
      .updatedDate.set(timestamp.toCalendarDateLocal)

    TaskWriter().updateOne(q,u)
  }

  override def project(event: TaskStarted, context: EventContext) {
    import context._
    val q = TaskQuery.withId(event.taskId)
    val u = TaskUpdate()
      .state.set(TaskState.STARTED)
      .updatedTime.set(timestamp)
      .updatedDate.set(timestamp.toCalendarDateLocal)
      .startedTime.set(timestamp)

    TaskWriter().updateOne(q,u)
  }

  /**
   * Clears the assignee but leaves state as it was, so a deallocated task keeps its last state
   * value.
   */
  override def project(event: TaskDeallocated, context: EventContext) {
    import context._
    val q = TaskQuery.withId(event.taskId)
    val u = TaskUpdate()
      .assignedUserName.unset()
      .updatedTime.set(timestamp)
      .updatedDate.set(timestamp.toCalendarDateLocal)

    TaskWriter().updateOne(q,u)
  }

  /**
   * Replaces the assignee in place and does not change state.
   */
  override def project(event: TaskReassigned, context: EventContext) {
    import context._
    val q = TaskQuery.withId(event.taskId)
    val u = TaskUpdate()
      .assignedUserName.set(event.toUserName)
      .updatedTime.set(timestamp)
      .updatedDate.set(timestamp.toCalendarDateLocal)

    TaskWriter().updateOne(q,u)
  }

  override def project(event: TaskPriorityChanged, context: EventContext) {
    import context._
    val q = TaskQuery.withId(event.taskId)
    val u = TaskUpdate()
      .priority.set(event.to)
      .updatedTime.set(timestamp)
      .updatedDate.set(timestamp.toCalendarDateLocal)

    TaskWriter().updateOne(q,u)
  }

  /**
   * Suspension is a separate flag rather than a TaskState, so the lifecycle state is kept while
   * suspended.
   */
  override def project(event: TaskSuspended, context: EventContext) {
    import context._
    val q = TaskQuery.withId(event.taskId)
    val u = TaskUpdate()
      .suspended.set(true)
      .updatedTime.set(timestamp)
      .updatedDate.set(timestamp.toCalendarDateLocal)

    TaskWriter().updateOne(q,u)
  }

  /**
   * Removes the flag instead of writing false, so a resumed task looks the same as one never
   * suspended.
   */
  override def project(event: TaskResumed, context: EventContext) {
    import context._
    val q = TaskQuery.withId(event.taskId)
    val u = TaskUpdate()
      .suspended.unset
      .updatedTime.set(timestamp)
      .updatedDate.set(timestamp.toCalendarDateLocal)

    TaskWriter().updateOne(q,u)
  }

  override def project(event: TaskMapException, context: EventContext) {
    import context._
    val q = TaskQuery.withId(event.taskId)

    val u = TaskUpdate()
      .state.set(TaskState.EXCEPTION_Q)
      .updatedTime.set(timestamp)
      .updatedDate.set(timestamp.toCalendarDateLocal)

    // This update must run before createExRow, which reads the task again and copies its state,
    // here EXCEPTION_Q, into the error row.
    TaskWriter().updateOne(q,u)

    // The runtime class name becomes errorType, so this handler records "TaskMapException".
    createExRow(q, event.getClass.getSimpleName, event.summary, event.details, timestamp)
  }

  override def project(event: TaskReduceException, context: EventContext) {
    import context._
    val q = TaskQuery.withId(event.taskId)

    val u = TaskUpdate()
      .state.set(TaskState.EXCEPTION_Q)
      .updatedTime.set(timestamp)
      .updatedDate.set(timestamp.toCalendarDateLocal)

    TaskWriter().updateOne(q,u)
    createExRow(q, event.getClass.getSimpleName, event.summary, event.details, timestamp)
  }

  override def project(event: TaskExecutionException, context: EventContext) {
    import context._
    val q = TaskQuery.withId(event.taskId)

    val u = TaskUpdate()
      .state.set(TaskState.EXCEPTION_Q)
      .updatedTime.set(timestamp)
      .updatedDate.set(timestamp.toCalendarDateLocal)

    TaskWriter().updateOne(q,u)
    createExRow(q, event.getClass.getSimpleName, event.summary, event.details, timestamp)
  }

  override def project(event: TaskGenericException, context: EventContext) {
    import context._
    val q = TaskQuery.withId(event.taskId)

    val u = TaskUpdate()
      .state.set(TaskState.EXCEPTION_Q)
      .updatedTime.set(timestamp)
      .updatedDate.set(timestamp.toCalendarDateLocal)

    TaskWriter().updateOne(q,u)
    // Packs three fields into the summary slot: messageType "A", exceptionType "B" and summary "C"
    // give "A | B | C".
    val exceptionName = s"${event.messageType} | ${event.exceptionType} | ${event.summary}"
    createExRow(q, event.getClass.getSimpleName, exceptionName, event.details, timestamp)
  }

  override def project(event: TaskOutputSaved, context: EventContext) {
    import context._

    // Reads the current output before writing; the get throws NoSuchElementException if no task
    // has this id.
    val taskRow = TaskQuery.findById(event.taskId).get
    val existingOutput = JsonConverter.fromDbObject(taskRow.outputData)
    val givenOutput = play.api.libs.json.Json.parse(event.output).asInstanceOf[play.api.libs.json.JsObject]
    // JsObject ++ keeps keys from both sides and the right side wins on clashes: {"a":1,"b":2} ++
    // {"b":3} gives {"a":1,"b":3}.
    val merged = existingOutput ++ givenOutput

    val q = TaskQuery.withId(event.taskId)
    val u = TaskUpdate()
      .state.set(TaskState.PARTIALLY_COMPLETED)
      .outputData.set(JsonConverter.toDbObject(merged))
      .updatedTime.set(timestamp)
      .updatedDate.set(timestamp.toCalendarDateLocal)

    TaskWriter().updateOne(q,u)
  }

  /**
   * A failed exit check moves the task to EXIT_Q, not EXCEPTION_Q, and logs the failed constraints
   * together with a snapshot of the output.
   */
  override def project(event: TaskExitCheckFailed, context: EventContext) {
    import context._

    val q = TaskQuery.withId(event.taskId)
    val u = TaskUpdate()
      .state.set(TaskState.EXIT_Q)
      .updatedTime.set(timestamp)
      .updatedDate.set(timestamp.toCalendarDateLocal)

    TaskWriter().updateOne(q,u)
    createErrorRow(q, event.getClass.getSimpleName, event.constraintList, timestamp)
  }

  override def project(event: TaskExitCheckException, context: EventContext) {
    import context._
    val q = TaskQuery.withId(event.taskId)

    val u = TaskUpdate()
      .state.set(TaskState.EXCEPTION_Q)
      .updatedTime.set(timestamp)
      .updatedDate.set(timestamp.toCalendarDateLocal)

    TaskWriter().updateOne(q,u)
    createExRow(q, event.getClass.getSimpleName, event.summary, event.details, timestamp)
  }

  override def project(event: CommentAddedToTask, context: EventContext) {
    import context._
    val q = TaskQuery.withId(event.taskId)

    val u = TaskUpdate()
      .commentList.push(event.comment)
      .updatedTime.set(timestamp)
      .updatedDate.set(timestamp.toCalendarDateLocal)

    TaskWriter().updateOne(q,u)
  }

  /**
   * The terminal state is written first; marking errors as history then closes any open error rows
   * left from earlier failures.
   */
  override def project(event: ChildTaskCompleted, context: EventContext) {
    updateState(event.taskId, TaskState.COMPLETED, context.timestamp)
    markErrorAsHistory(event.taskId)
  }

  override def project(event: ChildTaskForceCompleted, context: EventContext) {
    updateState(event.taskId, TaskState.FORCE_COMPLETED, context.timestamp)
    markErrorAsHistory(event.taskId)
  }

  override def project(event: TaskForceCompleted, context: EventContext) {
    updateState(event.taskId, TaskState.FORCE_COMPLETED, context.timestamp)
    markErrorAsHistory(event.taskId)
  }

  override def project(event: ChildTaskCancelled, context: EventContext) {
    updateState(event.taskId, TaskState.CANCELLED, context.timestamp)
    markErrorAsHistory(event.taskId)
  }

  override def project(event: TaskPendingCancelled, context: EventContext) {
    // Pending cancellation leaves error rows open; only the final TaskCancelled marks them as
    // history.
    updateState(event.taskId, TaskState.PENDING_CANCELLED, context.timestamp)
  }

  override def project(event: TaskCancelled, context: EventContext) {
    updateState(event.taskId, TaskState.CANCELLED, context.timestamp)
    markErrorAsHistory(event.taskId)
  }

  override def project(event: TaskListenerExceptionOccurred, context: EventContext) {
    import context._
    val q = TaskQuery.withId(event.taskId)

    // Only the timestamps change, so the error row written next records whatever state the task
    // already had.
    val u = TaskUpdate()
      .updatedTime.set(timestamp)
      .updatedDate.set(timestamp.toCalendarDateLocal)

    TaskWriter().updateOne(q,u)
    createExRow(q, event.getClass.getSimpleName, event.summary, event.details, timestamp)
  }

  /**
   * A task that could not be created has no task document, so the error is recorded on the flow
   * instead.
   */
  override def project(event: TaskCreationException, context: EventContext) {
    import context._
    val state = FlowState.EXCEPTION_Q
    val q = FlowQuery.withId(event.flowId)

    // Loaded before the update so documentData can be copied; the get throws if the flow id is
    // unknown.
    val flow = FlowQuery.findById(event.flowId).get

    val u = FlowUpdate()
      .state.set(state)
      .updatedTime.set(timestamp)
      .updatedDate.set(timestamp.toCalendarDateLocal)

    FlowWriter().updateOne(q,u)
    // Open error rows for this flow become history before the new row is inserted, so the new row
    // is left as the open one.
    FlowErrorWriter().updateMulti(FlowErrorQuery().flow_oid.is(event.flowId).isHistory.notExists, FlowErrorUpdate().isHistory.set(true))

    // Insert Flow Error Row
    val flowErrRow = FlowErrorRow(
      flow_oid = event.flowId,
      sourceFlowId = q.findOne().flatMap(_.sourceFlow_oid),
      state = state,
      errorType = event.getClass.getSimpleName,
      summary = event.summary.option,
      details = event.details.option,
      createdTime = timestamp,
      createdDate = timestamp.toCalendarDateLocal,
      documentData = flow.documentData.option)

    FlowErrorWriter().insert(flowErrRow)
  }

  override def project(event: TaskCompleted, context: EventContext) {
    updateState(event.taskId, TaskState.COMPLETED, context.timestamp)
    markErrorAsHistory(event.taskId)
  }

  /**
   * Builds an exception row from the task's current fields, so callers must update the task's
   * state before calling.
   */
  private def createExRow(q: TaskQuery,
                          errorType: String,
                          summary: String,
                          details: String,
                          ts: DateTime): Integer =
  {
    val taskRow = q.findOne().get
    // Earlier open rows for this task are flagged before the insert, so the new row stays
    // unflagged and open.
    markErrorAsHistory(taskRow._id)
    val errorRow = TaskErrorRow(
      task_oid = taskRow._id,
      sourceFlowId = taskRow.sourceFlow_oid,
      flowId = taskRow.flow_oid,
      parentTaskId = taskRow.parentTask_oid,
      state = taskRow.state,
      errorType = errorType,
      summary = Some(summary),
      details = Some(details),
      createdTime = ts,
      createdDate = ts.toCalendarDateLocal)

    TaskErrorWriter().insert(errorRow)
  }

  /**
   * Same flow as createExRow, but stores the constraint list and the task's current output in
   * place of summary and details.
   */
  private def createErrorRow(q: TaskQuery,
                          errorType: String,
                          constraintList: List[String],
                          ts: DateTime): Integer =
  {
    val taskRow = q.findOne().get
    markErrorAsHistory(taskRow._id)
    val errorRow = TaskErrorRow(
      task_oid = taskRow._id,
      sourceFlowId = taskRow.sourceFlow_oid,
      flowId = taskRow.flow_oid,
      parentTaskId = taskRow.parentTask_oid,
      state = taskRow.state,
      errorType = errorType,
      constraintList = constraintList,
      outputData = taskRow.outputData.option,
      createdTime = ts,
      createdDate = ts.toCalendarDateLocal)

    TaskErrorWriter().insert(errorRow)
  }

  /**
   * Matches only this task's rows where isHistory is absent, so rows already flagged are left
   * alone. It returns the count from updateMulti, which is zero when there are no open errors.
   */
  private def markErrorAsHistory(taskId: ObjectId): Int = {
    val errorQry = TaskErrorQuery()
      .task_oid.is(taskId)
      .isHistory.notExists

    val errUpd = TaskErrorUpdate()
      .isHistory.set(true)

    TaskErrorWriter().updateMulti(errorQry, errUpd)
  }

  /**
   * Shared by the handlers that change only the state; it does not touch error rows, so callers
   * that end the task call markErrorAsHistory themselves.
   */
  private def updateState(taskId: ObjectId,
                          state: TaskState,
                          ts: DateTime): Int = {
    val q = TaskQuery.withId(taskId)
    val u = TaskUpdate()
      .state.set(state)
      .updatedTime.set(ts)
      .updatedDate.set(ts.toCalendarDateLocal)

    TaskWriter().updateOne(q,u)
  }

  override def project(event: TaskReset, context: EventContext) {
    // Reset changes only the state; existing error rows stay open.
    updateState(event.taskId, TaskState.RESET, context.timestamp)
  }

}
