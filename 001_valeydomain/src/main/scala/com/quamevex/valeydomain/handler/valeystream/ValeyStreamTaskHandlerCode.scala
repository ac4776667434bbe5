/*
 * Projects task lifecycle events from the stream into task entries and four side collections:
 * deferred entries, tag rows, timeout entries and deallocate entries. Most handlers pair a query
 * on the task id, restricted to states outside TASK_TERMINAL_STATE_LIST, with an update. Once a
 * task is COMPLETED, FORCE_COMPLETED, CANCELLED or RESET, later events therefore leave its entry
 * as it is. TaskCreated is the only handler that inserts a task entry, so the state-changing
 * handlers rely on it having run earlier. Completion and cancellation events also delete the
 * task's deferred entry, and that delete has no state filter.
 */
package com.quamevex.valeydomain.handler.valeystream

import com.quamevex.valeystream.stream.ChildTaskCancelled
import com.quamevex.valeystream.stream.ChildTaskCompleted
import com.quamevex.valeystream.stream.ChildTaskForceCompleted
import com.quamevex.valeystream.stream.ResourceUnavailble
import com.quamevex.valeystream.stream.TaskAllocated
import com.quamevex.valeystream.stream.TaskCancelled
import com.quamevex.valeystream.stream.TaskCompleted
import com.quamevex.valeystream.stream.TaskCreated
import com.quamevex.valeystream.stream.TaskDeallocated
import com.quamevex.valeystream.stream.TaskDeferred
import com.quamevex.valeystream.stream.TaskExecutionException
import com.quamevex.valeystream.stream.TaskExitCheckException
import com.quamevex.valeystream.stream.TaskExitCheckFailed
import com.quamevex.valeystream.stream.TaskForceCompleted
import com.quamevex.valeystream.stream.TaskGenericException
import com.quamevex.valeystream.stream.TaskMapException
import com.quamevex.valeystream.stream.TaskOutputSaved
import com.quamevex.valeystream.stream.TaskPendingCancelled
import com.quamevex.valeystream.stream.TaskPriorityChanged
import com.quamevex.valeystream.stream.TaskReassigned
import com.quamevex.valeystream.stream.TaskReduceException
import com.quamevex.valeystream.stream.TaskReset
import com.quamevex.valeystream.stream.TaskResumed
import com.quamevex.valeystream.stream.TaskStarted
import com.quamevex.valeystream.stream.TaskSuspended
import com.quamevex.valeystream.stream.TaskTagAdded
import com.quamevex.valeystream.stream.TaskTagRemoved
import com.quamevex.valeystream.stream.TaskTagValueRemoved
import com.quamevex.valeystream.stream.TaskTimeoutCancelled
import com.quamevex.valeystream.stream.TaskTimeoutSatisfied
import com.quamevex.valeystream.stream.TaskTimeoutScheduled
import com.quamevex.valeystream.stream.TaskToBeAllocatedBySupervisor
import com.quamevex.valeystream.stream.TaskToBePulled
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeymongo.deferredentry.DeferredEntryQuery
import com.quamevex.valeymongo.deferredentry.DeferredEntryWriter
import com.quamevex.valeymongo.deferredentry.DeferredEntryUpdate
import com.quamevex.valeymongo.taskentry.TaskEntryQuery
import com.quamevex.valeymongo.taskentry.TaskEntryRow
import com.quamevex.valeymongo.taskentry.TaskEntryUpdate
import com.quamevex.valeymongo.tasktag.TaskTagQuery
import com.quamevex.valeymongo.tasktag.TaskTagRow
import com.quamevex.valeymongo.tasktimeoutentry.TaskTimeoutEntryWriter
import org.bson.types.ObjectId
import com.quamevex.valeymongo.taskentry.TaskEntryWriter
import play.api.libs.json.Json
import com.quamevex.valeymongo.tasktag.TaskTagWriter
import play.api.libs.json.JsObject
import com.quamevex.valeymongo.deallocateentry.DeallocateEntryWriter
import com.quamevex.valeymongo.tasktimeoutentry.TaskTimeoutEntryQuery
import com.quamevex.valeymongo.tasktimeoutentry.TaskTimeoutEntryRow
import com.quamevex.valeymongo.deallocateentry.DeallocateEntryRow
import com.iteration3.smile.JsonConverter
import com.iteration3.smile.stream.EventContext

/**
 * Each handle overload receives one event type. The only context field read anywhere is the
 * timestamp, in the TaskCreated handler.
 */
object ValeyStreamTaskHandlerCode extends ValeyStream.TaskGroup {

  // states after which a task entry is no longer updated
  val TASK_TERMINAL_STATE_LIST = List(TaskState.COMPLETED, TaskState.FORCE_COMPLETED, TaskState.CANCELLED, TaskState.RESET)

  override def handle(event: TaskCreated, context: EventContext) {
    // Builds the initial row with state CREATED and an empty output object, which TaskOutputSaved
    // later merges into. The input string must parse as JSON and be an object, or the parse or the
    // asInstanceOf cast throws before anything is written.
    val row = TaskEntryRow(event.taskId).copy(
      fqFlowName = event.fqFlowName,
      taskName = event.taskName,
      taskType = event.taskType,
      priority = event.priority,
      state = TaskState.CREATED,
      inputData = JsonConverter.toDbObject(Json.parse(event.inputData).asInstanceOf[JsObject]),
      outputData = JsonConverter.toDbObject(Json.obj()),
      flowEntry_oid = event.flowId,
      parentTaskId = event.parentTaskId,
      timestamp = context.timestamp,
      source = event.source)

    TaskEntryWriter().insert(row)
  }

  override def handle(event: TaskToBeAllocatedBySupervisor, context: EventContext) {
    // If the task is already in a terminal state, or does not exist, the filter matches no entry
    // and the state is not changed.
    val q = TaskEntryQuery
      .withId(event.taskId)
      .state.notIn(TASK_TERMINAL_STATE_LIST)

    val u = TaskEntryUpdate()
      .state.set(TaskState.TO_BE_ALLOCATED)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskToBePulled, context: EventContext) {
    val q = TaskEntryQuery
      .withId(event.taskId)
      .state.notIn(TASK_TERMINAL_STATE_LIST)

    val u = TaskEntryUpdate()
      .state.set(TaskState.TO_BE_PULLED)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskAllocated, context: EventContext) {
    val q = TaskEntryQuery
      .withId(event.taskId)
      .state.notIn(TASK_TERMINAL_STATE_LIST)

    // Allocation records both the new state and the user, and TaskDeallocated later reads that
    // user back.
    val u = TaskEntryUpdate()
      .state.set(TaskState.ALLOCATED)
      .assignedUserName.set(event.userName)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: ResourceUnavailble, context: EventContext) {
    val q = TaskEntryQuery
      .withId(event.taskId)
      .state.notIn(TASK_TERMINAL_STATE_LIST)

    val u = TaskEntryUpdate()
      .state.set(TaskState.RESOURCE_UNAVAILABLE)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskStarted, context: EventContext) {
    val q = TaskEntryQuery
      .withId(event.taskId)
      .state.notIn(TASK_TERMINAL_STATE_LIST)

    val u = TaskEntryUpdate()
      .state.set(TaskState.STARTED)

    TaskEntryWriter().updateOne(q, u)
  }

  /**
   * RESET is itself in the terminal list, so after this update no other task-entry handler here
   * changes the entry.
   */
  override def handle(event: TaskReset, context: EventContext) {
    val q = TaskEntryQuery
      .withId(event.taskId)
      .state.notIn(TASK_TERMINAL_STATE_LIST)

    val u = TaskEntryUpdate()
      .state.set(TaskState.RESET)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskOutputSaved, context: EventContext) {
    // we do incremental merge
    val taskRow = TaskEntryQuery.findById(event.taskId).get
    val existingOutput = JsonConverter.fromDbObject(taskRow.outputData)
    val givenOutput = Json.parse(event.output).asInstanceOf[JsObject]
    // Shallow merge in which keys from the event win. Existing {"a":1,"b":2} plus given
    // {"b":3,"c":4} gives {"a":1,"b":3,"c":4}. Nested objects are replaced whole, not merged.
    val merged = existingOutput ++ givenOutput

    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)

    // Saving output also moves the state to PARTIALLY_COMPLETED, so each partial save overwrites
    // any non-terminal state, including an exception state.
    val u = TaskEntryUpdate()
      .outputData.set(JsonConverter.toDbObject(merged))
      .state.set(TaskState.PARTIALLY_COMPLETED)

    TaskEntryWriter().updateOne(q, u)
  }

  /**
   * The execution, exit-check, map, reduce and generic exception events all set the same
   * EXCEPTION_Q state. Which kind of exception occurred is not kept on the entry.
   */
  override def handle(event: TaskExecutionException, context: EventContext) {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(TaskState.EXCEPTION_Q)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskExitCheckException, context: EventContext) {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(TaskState.EXCEPTION_Q)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskMapException, context: EventContext) {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(TaskState.EXCEPTION_Q)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskReduceException, context: EventContext) {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(TaskState.EXCEPTION_Q)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskGenericException, context: EventContext) {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(TaskState.EXCEPTION_Q)

    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskPendingCancelled, context: EventContext) {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(TaskState.PENDING_CANCELLED)

    TaskEntryWriter().updateOne(q, u)
  }

  /**
   * A failed exit check goes to EXIT_Q, not EXCEPTION_Q, through the same terminal-guarded update
   * as the handlers below.
   */
  override def handle(event: TaskExitCheckFailed, context: EventContext) {
    updateState(event.taskId, TaskState.EXIT_Q)
  }

  /**
   * Setting the state first and then removing the deferred entry means a completed task no longer
   * has a pending deferred check. The removal runs even when the state update matched nothing.
   */
  override def handle(event: TaskCompleted, context: EventContext) {
    updateState(event.taskId, TaskState.COMPLETED)
    val q = DeferredEntryQuery().taskId.is(event.taskId)
    DeferredEntryWriter().remove(q)
  }

  override def handle(event: ChildTaskCompleted, context: EventContext) {
    updateState(event.taskId, TaskState.COMPLETED)
    val q = DeferredEntryQuery().taskId.is(event.taskId)
    DeferredEntryWriter().remove(q)
  }

  override def handle(event: TaskCancelled, context: EventContext) {
    updateState(event.taskId, TaskState.CANCELLED)
    val q = DeferredEntryQuery().taskId.is(event.taskId)
    DeferredEntryWriter().remove(q)
  }

  /**
   * Upsert keyed only by task id keeps at most one deferred entry per task, and each deferral
   * overwrites the previous counter and time. The task entry's state is not touched here.
   */
  override def handle(event: TaskDeferred, context: EventContext) {
    val q = DeferredEntryQuery().taskId.is(event.taskId)
    val u = DeferredEntryUpdate()
      .flowId.set(event.flowId)
      .counter.set(event.counter)
      .checkAgain.set(event.checkAgain)
      .fqTaskName.set(event.flowName + "." + event.taskName)
      .timestamp.set(event.till)

    DeferredEntryWriter().upsertOne(q, u)
  }

  override def handle(event: ChildTaskCancelled, context: EventContext) {
    updateState(event.taskId, TaskState.CANCELLED)
    val q = DeferredEntryQuery().taskId.is(event.taskId)
    DeferredEntryWriter().remove(q)
  }

  override def handle(event: TaskForceCompleted, context: EventContext) {
    updateState(event.taskId, TaskState.FORCE_COMPLETED)
    val q = DeferredEntryQuery().taskId.is(event.taskId)
    DeferredEntryWriter().remove(q)
  }

  override def handle(event: ChildTaskForceCompleted, context: EventContext) {
    updateState(event.taskId, TaskState.FORCE_COMPLETED)
    val q = DeferredEntryQuery().taskId.is(event.taskId)
    DeferredEntryWriter().remove(q)
  }

  /**
   * Shared by the handlers whose only task-entry change is the state. It applies the same terminal
   * filter as the inline versions.
   */
  private def updateState(taskId: ObjectId, taskState: TaskState) {
    val q = TaskEntryQuery.withId(taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().state.set(taskState)
    TaskEntryWriter().updateOne(q, u)
  }

  /**
   * Only the priority is overwritten. The event's target value event.to is stored as given, and
   * state is unaffected.
   */
  override def handle(event: TaskPriorityChanged, context: EventContext) {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().priority.set(event.to)
    TaskEntryWriter().updateOne(q, u)
  }

  /**
   * Suspension is a separate flag, so the state held before suspending remains and TaskResumed
   * only clears the flag.
   */
  override def handle(event: TaskSuspended, context: EventContext) {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().suspended.set(true)
    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskResumed, context: EventContext) {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    val u = TaskEntryUpdate().suspended.set(false)
    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskDeallocated, context: EventContext) {
    // The entry is read before the update below unsets the user, so that the user name is still
    // available. No deallocate entry is written when the task is missing or has no assigned user.
    TaskEntryQuery.findById(event.taskId) foreach { taskRow =>
      taskRow.assignedUserName foreach { userName =>
        // create DeallocateEntryRow
        val row = new DeallocateEntryRow(
          flowEntry_oid = taskRow.flowEntry_oid,
          taskId = event.taskId,
          assignedUserName = userName)
        // This write ignores the terminal filter, so a deallocate entry can be saved for a
        // terminal task even though the update that follows changes nothing.
        DeallocateEntryWriter().save(row)
      }
    }
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    // Deallocation clears the assignment and discards any output merged so far, so a later
    // TaskOutputSaved starts again from an empty object.
    val u = TaskEntryUpdate()
      .assignedUserName.unset
      .outputData.set(JsonConverter.toDbObject(Json.obj()))
    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskReassigned, context: EventContext) {
    val q = TaskEntryQuery.withId(event.taskId).state.notIn(TASK_TERMINAL_STATE_LIST)
    // Reassignment replaces the user directly and, unlike deallocation, records no deallocate
    // entry for the previous user.
    val u = TaskEntryUpdate().assignedUserName.set(event.toUserName)
    TaskEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskTagAdded, context: EventContext) {
    val q = TaskTagQuery()
      .taskEntry_oid.is(event.taskId)
      .key.is(event.key)
      .value.is(event.value)

    // The existence check stops a duplicate row for the same task, key and value. The same key
    // with a different value adds a second row, so one key can hold several values.
    if (q.notExists) {
      val row = TaskTagRow(
        flowId = event.flowId,
        taskEntry_oid = event.taskId,
        key = event.key,
        value = event.value)

      TaskTagWriter().save(row)
    }
  }

  /**
   * Without a value condition this removes every row for the key, whatever its value.
   */
  override def handle(event: TaskTagRemoved, context: EventContext) {
    val q = TaskTagQuery()
      .taskEntry_oid.is(event.taskId)
      .key.is(event.key)

    TaskTagWriter().remove(q)
  }

  /**
   * Removes only the row with this exact key and value, and leaves other values under the key in
   * place.
   */
  override def handle(event: TaskTagValueRemoved, context: EventContext) {
    val q = TaskTagQuery()
      .taskEntry_oid.is(event.taskId)
      .key.is(event.key)
      .value.is(event.value)

    TaskTagWriter().remove(q)
  }

  /**
   * The state arrives as an id and is converted with TaskState.withId. The cancel and satisfy
   * handlers convert it the same way to match rows.
   */
  override def handle(event: TaskTimeoutScheduled, context: EventContext) {
    val row = TaskTimeoutEntryRow(
      flowId = event.flowId,
      taskEntry_oid = event.taskId,
      taskFqName = event.taskFqName,
      taskState = TaskState.withId(event.state),
      at = event.at)

    // Plain insert, so scheduling twice for the same task and state leaves two rows.
    TaskTimeoutEntryWriter().insert(row)
  }

  /**
   * Removes every timeout entry for this task and state, including duplicates from repeated
   * scheduling.
   */
  override def handle(event: TaskTimeoutCancelled, context: EventContext) {
    val q = TaskTimeoutEntryQuery()
      .taskEntry_oid.is(event.taskId)
      .taskState.is(TaskState.withId(event.state))

    TaskTimeoutEntryWriter().remove(q)
  }

  /**
   * Clears the same rows as a cancellation, so a timeout that was satisfied and one that was
   * cancelled leave the same result.
   */
  override def handle(event: TaskTimeoutSatisfied, context: EventContext) {
    val q = TaskTimeoutEntryQuery()
      .taskEntry_oid.is(event.taskId)
      .taskState.is(TaskState.withId(event.state))

    TaskTimeoutEntryWriter().remove(q)
  }

}
