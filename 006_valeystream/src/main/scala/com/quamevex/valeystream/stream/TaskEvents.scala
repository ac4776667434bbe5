/*
 * Task-level event records of the ValeyStream, built like the flow events: each case class has a
 * companion holding a play-json format derived from its fields. JSON keys are the parameter names,
 * and a read needs every field that is not an Option. Most events name the task by taskId, many
 * also carry flowId, and the creation events add fqFlowName and an Int index. The position of
 * taskId relative to flowId differs between events, which matters for positional construction but
 * not for the JSON.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.{DateTime, DateTimeWrites, ObjectId, ObjectIdReads, ObjectIdWrites}
import play.api.libs.json.Json

// Task events: creation, tags, allocation, work, ends, errors, timeouts, reset, and the requests the
// task commands raise for the engine.

case class TaskCreated(fqFlowName: String, flowId: ObjectId, taskId: ObjectId, index: Int, taskName: String, taskType: String, priority: Int, inputData: String, displayId: String, parentTaskId: Option[ObjectId], source: Option[String]) extends ValeyStreamEvent
/**
 * TaskCreated differs from TaskCreateRequested below only by its displayId field; both keep
 * inputData as a String.
 */
object TaskCreated extends ValeyStreamEventCompanion[TaskCreated] { implicit val format = Json.format[TaskCreated] }
case class TaskCreateRequested(fqFlowName: String, flowId: ObjectId, taskId: ObjectId, index: Int, taskName: String, taskType: String, priority: Int, inputData: String, parentTaskId: Option[ObjectId], source: Option[String]) extends ValeyStreamEvent
/**
 * The format reads parentTaskId and source as optional; every other field, including index, is
 * required.
 */
object TaskCreateRequested extends ValeyStreamEventCompanion[TaskCreateRequested] { implicit val format = Json.format[TaskCreateRequested] }
/**
 * reason is a required String here, unlike the optional reasons on the cancel and suspend events.
 */
case class TaskDropped(fqFlowName: String, flowId: ObjectId, taskName: String, taskId: ObjectId, reason: String) extends ValeyStreamEvent
object TaskDropped extends ValeyStreamEventCompanion[TaskDropped] { implicit val format = Json.format[TaskDropped] }
/**
 * Carries className, summary, details and an optional parentTaskId, but no taskId.
 */
case class TaskCreationException(flowId: ObjectId, taskName: String, parentTaskId: Option[ObjectId], className: String, summary: String, details: String) extends ValeyStreamEvent
object TaskCreationException extends ValeyStreamEventCompanion[TaskCreationException] { implicit val format = Json.format[TaskCreationException] }
/**
 * Holds only taskId.
 */
case class NoChildFound(taskId: ObjectId) extends ValeyStreamEvent
object NoChildFound extends ValeyStreamEventCompanion[NoChildFound] { implicit val format = Json.format[NoChildFound] }
/**
 * Follows the pattern of the flow tag events with taskId added: added and value-removed carry key
 * and value, while removed carries only the key.
 */
case class TaskTagAdded(flowId: ObjectId, taskId: ObjectId, key: String, value: String) extends ValeyStreamEvent
object TaskTagAdded extends ValeyStreamEventCompanion[TaskTagAdded] { implicit val format = Json.format[TaskTagAdded] }
case class TaskTagRemoved(flowId: ObjectId, taskId: ObjectId, key: String) extends ValeyStreamEvent
object TaskTagRemoved extends ValeyStreamEventCompanion[TaskTagRemoved] { implicit val format = Json.format[TaskTagRemoved] }
case class TaskTagValueRemoved(flowId: ObjectId, taskId: ObjectId, key: String, value: String) extends ValeyStreamEvent
object TaskTagValueRemoved extends ValeyStreamEventCompanion[TaskTagValueRemoved] { implicit val format = Json.format[TaskTagValueRemoved] }
case class CommentAddedToTask(flowId: ObjectId, taskId: ObjectId, userName: String, comment: String) extends ValeyStreamEvent
object CommentAddedToTask extends ValeyStreamEventCompanion[CommentAddedToTask] { implicit val format = Json.format[CommentAddedToTask] }
/**
 * This event and TaskToBePulled each hold only taskId.
 */
case class TaskToBeAllocatedBySupervisor(taskId: ObjectId) extends ValeyStreamEvent
object TaskToBeAllocatedBySupervisor extends ValeyStreamEventCompanion[TaskToBeAllocatedBySupervisor] { implicit val format = Json.format[TaskToBeAllocatedBySupervisor] }
case class TaskToBePulled(taskId: ObjectId) extends ValeyStreamEvent
object TaskToBePulled extends ValeyStreamEventCompanion[TaskToBePulled] { implicit val format = Json.format[TaskToBePulled] }
/**
 * A missing whoDidIt key reads as None because the field is an Option. The writer test round-trips
 * TaskAllocated(taskId, bob, Some(SYSTEM)).
 */
case class TaskAllocated(taskId: ObjectId, userName: String, whoDidIt: Option[String] = None) extends ValeyStreamEvent
object TaskAllocated extends ValeyStreamEventCompanion[TaskAllocated] { implicit val format = Json.format[TaskAllocated] }
/**
 * Stored under the name ResourceUnavailble. Changing the class name would leave events already
 * stored under it unreadable.
 */
case class ResourceUnavailble(taskId: ObjectId) extends ValeyStreamEvent
object ResourceUnavailble extends ValeyStreamEventCompanion[ResourceUnavailble] { implicit val format = Json.format[ResourceUnavailble] }
/**
 * userName is required and whoDidItUserName is optional; TaskReassigned below carries fromUserName
 * and toUserName instead.
 */
case class TaskDeallocated(flowId: ObjectId, taskId: ObjectId, userName: String, whoDidItUserName: Option[String]) extends ValeyStreamEvent
object TaskDeallocated extends ValeyStreamEventCompanion[TaskDeallocated] { implicit val format = Json.format[TaskDeallocated] }
case class TaskReassigned(flowId: ObjectId, taskId: ObjectId, fromUserName: String, toUserName: String, whoDidItUserName: Option[String]) extends ValeyStreamEvent
object TaskReassigned extends ValeyStreamEventCompanion[TaskReassigned] { implicit val format = Json.format[TaskReassigned] }
/**
 * taskId comes before flowId here, the reverse of the order in TaskDeallocated.
 */
case class TaskStarted(taskId: ObjectId, flowId: ObjectId, taskName: String) extends ValeyStreamEvent
object TaskStarted extends ValeyStreamEventCompanion[TaskStarted] { implicit val format = Json.format[TaskStarted] }
/**
 * output is a String, so it is stored as text.
 */
case class TaskOutputSaved(taskId: ObjectId, output: String) extends ValeyStreamEvent
object TaskOutputSaved extends ValeyStreamEventCompanion[TaskOutputSaved] { implicit val format = Json.format[TaskOutputSaved] }
/**
 * Records both the from and the to priority, for example 3 to 7, next to flowId and taskId.
 */
case class TaskPriorityChanged(flowId: ObjectId, taskId: ObjectId, from: Int, to: Int) extends ValeyStreamEvent
object TaskPriorityChanged extends ValeyStreamEventCompanion[TaskPriorityChanged] { implicit val format = Json.format[TaskPriorityChanged] }
/**
 * reason is optional and is left out of the JSON when None.
 */
case class TaskSuspended(taskId: ObjectId, reason: Option[String]) extends ValeyStreamEvent
object TaskSuspended extends ValeyStreamEventCompanion[TaskSuspended] { implicit val format = Json.format[TaskSuspended] }
case class TaskResumed(taskId: ObjectId) extends ValeyStreamEvent
object TaskResumed extends ValeyStreamEventCompanion[TaskResumed] { implicit val format = Json.format[TaskResumed] }
/**
 * counter and checkAgain are required, and till is a DateTime. The writer test writes counter 2,
 * checkAgain true and till built from 1700000000123L, and reads back an equal event.
 */
case class TaskDeferred(flowName: String, taskName: String, flowId: ObjectId, taskId: ObjectId, counter: Int, checkAgain: Boolean, till: DateTime) extends ValeyStreamEvent
object TaskDeferred extends ValeyStreamEventCompanion[TaskDeferred] { implicit val format = Json.format[TaskDeferred] }
/**
 * Carries taskName, taskId and flowId; ChildTaskCompleted below carries only taskId and
 * parentTaskId.
 */
case class TaskCompleted(taskName: String, taskId: ObjectId, flowId: ObjectId) extends ValeyStreamEvent
object TaskCompleted extends ValeyStreamEventCompanion[TaskCompleted] { implicit val format = Json.format[TaskCompleted] }
case class ChildTaskCompleted(taskId: ObjectId, parentTaskId: ObjectId) extends ValeyStreamEvent
object ChildTaskCompleted extends ValeyStreamEventCompanion[ChildTaskCompleted] { implicit val format = Json.format[ChildTaskCompleted] }
/**
 * The force-completion variants add an optional comment.
 */
case class TaskForceCompleted(taskName: String, taskId: ObjectId, flowId: ObjectId, comment: Option[String]) extends ValeyStreamEvent
object TaskForceCompleted extends ValeyStreamEventCompanion[TaskForceCompleted] { implicit val format = Json.format[TaskForceCompleted] }
case class ChildTaskForceCompleted(taskId: ObjectId, parentTaskId: ObjectId, comment: Option[String]) extends ValeyStreamEvent
object ChildTaskForceCompleted extends ValeyStreamEventCompanion[ChildTaskForceCompleted] { implicit val format = Json.format[ChildTaskForceCompleted] }
/**
 * Holds only taskId, while TaskCancelled below carries the name, the ids, an optional reason and a
 * required sourceId.
 */
case class TaskPendingCancelled(taskId: ObjectId) extends ValeyStreamEvent
object TaskPendingCancelled extends ValeyStreamEventCompanion[TaskPendingCancelled] { implicit val format = Json.format[TaskPendingCancelled] }
case class TaskCancelled(taskName: String, taskId: ObjectId, flowId: ObjectId, reason: Option[String], sourceId: ObjectId) extends ValeyStreamEvent
object TaskCancelled extends ValeyStreamEventCompanion[TaskCancelled] { implicit val format = Json.format[TaskCancelled] }
case class ChildTaskCancelled(taskId: ObjectId, parentTaskId: ObjectId, reason: Option[String], sourceId: ObjectId) extends ValeyStreamEvent
object ChildTaskCancelled extends ValeyStreamEventCompanion[ChildTaskCancelled] { implicit val format = Json.format[ChildTaskCancelled] }
/**
 * Carries taskId and flowId, in that order.
 */
case class TaskAlreadyTerminated(taskId: ObjectId, flowId: ObjectId) extends ValeyStreamEvent
object TaskAlreadyTerminated extends ValeyStreamEventCompanion[TaskAlreadyTerminated] { implicit val format = Json.format[TaskAlreadyTerminated] }
case class TaskEnded(taskId: ObjectId) extends ValeyStreamEvent
object TaskEnded extends ValeyStreamEventCompanion[TaskEnded] { implicit val format = Json.format[TaskEnded] }
/**
 * Here constraintList is a real field, so the stored key is constraintList, whereas
 * FlowExitCheckFailed stores classNameList.
 */
case class TaskExitCheckFailed(taskId: ObjectId, constraintList: List[String]) extends ValeyStreamEvent
object TaskExitCheckFailed extends ValeyStreamEventCompanion[TaskExitCheckFailed] { implicit val format = Json.format[TaskExitCheckFailed] }
/**
 * The exit-check, execution, map and reduce exceptions share the fields flowId, taskId, summary
 * and details; only the stored name tells them apart.
 */
case class TaskExitCheckException(flowId: ObjectId, taskId: ObjectId, summary: String, details: String) extends ValeyStreamEvent
object TaskExitCheckException extends ValeyStreamEventCompanion[TaskExitCheckException] { implicit val format = Json.format[TaskExitCheckException] }
case class TaskExecutionException(flowId: ObjectId, taskId: ObjectId, summary: String, details: String) extends ValeyStreamEvent
object TaskExecutionException extends ValeyStreamEventCompanion[TaskExecutionException] { implicit val format = Json.format[TaskExecutionException] }
case class TaskMapException(flowId: ObjectId, taskId: ObjectId, summary: String, details: String) extends ValeyStreamEvent
object TaskMapException extends ValeyStreamEventCompanion[TaskMapException] { implicit val format = Json.format[TaskMapException] }
case class TaskReduceException(flowId: ObjectId, taskId: ObjectId, summary: String, details: String) extends ValeyStreamEvent
object TaskReduceException extends ValeyStreamEventCompanion[TaskReduceException] { implicit val format = Json.format[TaskReduceException] }
/**
 * Adds messageType and exceptionType to those four shared fields.
 */
case class TaskGenericException(flowId: ObjectId, taskId: ObjectId, messageType: String, exceptionType: String, summary: String, details: String) extends ValeyStreamEvent
object TaskGenericException extends ValeyStreamEventCompanion[TaskGenericException] { implicit val format = Json.format[TaskGenericException] }
/**
 * Names the task by taskId only, without a flowId.
 */
case class TaskListenerExceptionOccurred(taskId: ObjectId, summary: String, details: String) extends ValeyStreamEvent
object TaskListenerExceptionOccurred extends ValeyStreamEventCompanion[TaskListenerExceptionOccurred] { implicit val format = Json.format[TaskListenerExceptionOccurred] }
/**
 * taskFqName is a String and at is a DateTime, like TaskDeferred's till. The cancelled and
 * satisfied events that follow leave out taskFqName and at.
 */
case class TaskTimeoutScheduled(flowId: ObjectId, taskId: ObjectId, taskFqName: String, state: String, at: DateTime) extends ValeyStreamEvent
object TaskTimeoutScheduled extends ValeyStreamEventCompanion[TaskTimeoutScheduled] { implicit val format = Json.format[TaskTimeoutScheduled] }
case class TaskTimeoutCancelled(flowId: ObjectId, taskId: ObjectId, state: String) extends ValeyStreamEvent
object TaskTimeoutCancelled extends ValeyStreamEventCompanion[TaskTimeoutCancelled] { implicit val format = Json.format[TaskTimeoutCancelled] }
case class TaskTimeoutSatisfied(flowId: ObjectId, taskId: ObjectId, state: String) extends ValeyStreamEvent
object TaskTimeoutSatisfied extends ValeyStreamEventCompanion[TaskTimeoutSatisfied] { implicit val format = Json.format[TaskTimeoutSatisfied] }
/**
 * Holds taskId and flowId, with taskId first.
 */
case class TaskReset(taskId: ObjectId, flowId: ObjectId) extends ValeyStreamEvent
object TaskReset extends ValeyStreamEventCompanion[TaskReset] { implicit val format = Json.format[TaskReset] }
/**
 * Has the same shape as FlowCancelRequested, but is keyed by taskId.
 */
case class TaskCancelRequested(taskId: ObjectId, reason: Option[String], sourceId: ObjectId) extends ValeyStreamEvent
object TaskCancelRequested extends ValeyStreamEventCompanion[TaskCancelRequested] { implicit val format = Json.format[TaskCancelRequested] }
case class TaskPriorityChangeRequested(taskId: ObjectId, priority: Int) extends ValeyStreamEvent
object TaskPriorityChangeRequested extends ValeyStreamEventCompanion[TaskPriorityChangeRequested] { implicit val format = Json.format[TaskPriorityChangeRequested] }
/**
 * Carries both flowId and taskId, whereas the other task requests carry taskId alone.
 */
case class TaskProceedRequested(flowId: ObjectId, taskId: ObjectId) extends ValeyStreamEvent
object TaskProceedRequested extends ValeyStreamEventCompanion[TaskProceedRequested] { implicit val format = Json.format[TaskProceedRequested] }
case class TaskRequestToCompleteIfPossible(taskId: ObjectId) extends ValeyStreamEvent
object TaskRequestToCompleteIfPossible extends ValeyStreamEventCompanion[TaskRequestToCompleteIfPossible] { implicit val format = Json.format[TaskRequestToCompleteIfPossible] }
/**
 * outputJson is a String, so the JSON it holds is stored as escaped text rather than as a nested
 * object.
 */
case class TaskRescueRequested(taskId: ObjectId, outputJson: String) extends ValeyStreamEvent
object TaskRescueRequested extends ValeyStreamEventCompanion[TaskRescueRequested] { implicit val format = Json.format[TaskRescueRequested] }
case class TaskRetryRequested(taskId: ObjectId) extends ValeyStreamEvent
object TaskRetryRequested extends ValeyStreamEventCompanion[TaskRetryRequested] { implicit val format = Json.format[TaskRetryRequested] }
