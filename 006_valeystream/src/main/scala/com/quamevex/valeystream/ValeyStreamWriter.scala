/*
 * Turns ValeyStream events into JSON and back through a map of play-json formats keyed by each
 * event class's simple name. The map is built once from the companion list; eventToJson picks a
 * format by the event's runtime class, and eventFromJson picks one by the stored name. An event
 * class can be written or read only if its companion is in that list. The append and readAfter
 * calls used in the tests are inherited from StreamWriter.
 */
package com.quamevex.valeystream

import com.iteration3.smile.stream.{Event, StreamWriter}
import com.quamevex.valeystream.stream._
import play.api.libs.json.{Format, JsObject, JsValue}

/**
 * The ValeyStream: every command appends its events here, the domain's handlers apply them and the
 * projectors replay them. Events are stored by simple class name with the JSON of their Format.
 */
object ValeyStreamWriter extends StreamWriter {
  type StreamEvent = ValeyStreamEvent

  val streamName = "ValeyStream"

  val appendIndicator = ValeyStreamEventAppendIndicator

  /**
   * Each companion's name is its class's simple name, so renaming a class changes the key it is
   * stored under, and events already stored under the old name stop reading. The cast to
   * Format[ValeyStreamEvent] lets one map hold every event type, and each lookup pairs a format
   * with its own class. If two companions had the same name, only the last would stay in the map.
   */
  private val formats: Map[String, Format[ValeyStreamEvent]] = List[ValeyStreamEventCompanion[_ <: ValeyStreamEvent]](
    FlowCreated, FlowStalled, FlowStallSet, FlowStallUnset, FlowTagAdded, FlowTagRemoved,
    FlowTagValueRemoved, CommentAddedToFlow, CommentAddedToTaskLater, OutboundConnectorEnabled,
    FlowConnectorFired, FlowDocumentUpdated, FlowPriorityChanged, FlowCompleted, ChildFlowCompleted,
    FlowForceCompleted, ChildFlowForceCompleted, FlowPendingCancelled, FlowCancelled, ChildFlowCancelled,
    FlowExitCheckFailed, FlowExitCheckException, FlowConnectorException, FlowTaskInputCreationException,
    FlowGenericException, FlowListenerExceptionOccurred, FlowTimeoutScheduled, FlowTimeoutCancelled,
    FlowTimeoutSatisfied, FlowReset, FlowResetLinked, FlowEnded, FlowCreateRequested, FlowCancelRequested,
    FlowPriorityChangeRequested, FlowResetRequested, FireConnectorRequested, FlowAlreadyTerminated,
    NopTaskFound, SkippedTaskFound, TaskCreated, TaskCreateRequested, TaskDropped, TaskCreationException,
    NoChildFound, TaskTagAdded, TaskTagRemoved, TaskTagValueRemoved, CommentAddedToTask,
    TaskToBeAllocatedBySupervisor, TaskToBePulled, TaskAllocated, ResourceUnavailble, TaskDeallocated,
    TaskReassigned, TaskStarted, TaskOutputSaved, TaskPriorityChanged, TaskSuspended, TaskResumed,
    TaskDeferred, TaskCompleted, ChildTaskCompleted, TaskForceCompleted, ChildTaskForceCompleted,
    TaskPendingCancelled, TaskCancelled, ChildTaskCancelled, TaskAlreadyTerminated, TaskEnded,
    TaskExitCheckFailed, TaskExitCheckException, TaskExecutionException, TaskMapException,
    TaskReduceException, TaskGenericException, TaskListenerExceptionOccurred, TaskTimeoutScheduled,
    TaskTimeoutCancelled, TaskTimeoutSatisfied, TaskReset, TaskCancelRequested, TaskPriorityChangeRequested,
    TaskProceedRequested, TaskRequestToCompleteIfPossible, TaskRescueRequested, TaskRetryRequested
  ).map(c => c.name -> c.format.asInstanceOf[Format[ValeyStreamEvent]]).toMap

  /**
   * The map lookup throws NoSuchElementException for an event whose class is not in formats. A
   * format derived for a case class writes a JSON object, so as[JsObject] holds.
   */
  def eventToJson(event: Event): JsObject = formats(event.getClass.getSimpleName).writes(event.asInstanceOf[ValeyStreamEvent]).as[JsObject]

  /**
   * Returns None for an unknown name or for JSON the format cannot read. The writer test shows
   * readAfter then yielding PastEvent for such a stored document.
   */
  def eventFromJson(name: String, json: JsValue): Option[Event] = formats.get(name).flatMap(_.reads(json).asOpt)
}
