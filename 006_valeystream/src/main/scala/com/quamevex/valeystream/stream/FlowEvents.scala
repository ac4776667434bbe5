/*
 * Flow-level event records of the ValeyStream, each a case class paired with a companion whose
 * play-json format is derived from its constructor fields. The derived format uses parameter names
 * as JSON keys, so renaming a field, or adding one that is not an Option, leaves older stored
 * events of that type unreadable. Option fields are left out of the JSON when None and read as
 * None when absent. ObjectId and DateTime fields rely on the reads and writes imported above.
 */
package com.quamevex.valeystream.stream

import com.iteration3.smile.{DateTime, DateTimeWrites, ObjectId, ObjectIdReads, ObjectIdWrites}
import play.api.libs.json.Json

// Flow events: flow creation, stall, tags, connectors, document, priority, ends, errors, timeouts, reset,
// and the requests the flow commands raise for the engine.

case class FlowCreated(flowId: ObjectId, teamCode: Option[String], fqFlowName: String, netName: String, priority: Int, documentData: String, cid: String, displayId: String, parentTaskId: Option[ObjectId], source: Option[String], whoCreated: Option[String]) extends ValeyStreamEvent
/**
 * Of FlowCreated's fields, only teamCode, parentTaskId, source and whoCreated may be missing from
 * stored JSON; every other field must be present for a read to succeed.
 */
object FlowCreated extends ValeyStreamEventCompanion[FlowCreated] { implicit val format = Json.format[FlowCreated] }
/**
 * Has the same fields in the same order as FlowCreated, so both formats write identical JSON and
 * only the stored name tells them apart.
 */
case class FlowStalled(flowId: ObjectId, teamCode: Option[String], fqFlowName: String, netName: String, priority: Int, documentData: String, cid: String, displayId: String, parentTaskId: Option[ObjectId], source: Option[String], whoCreated: Option[String]) extends ValeyStreamEvent
object FlowStalled extends ValeyStreamEventCompanion[FlowStalled] { implicit val format = Json.format[FlowStalled] }
/**
 * Points at a flow by fqFlowName rather than by flowId. A None netName is left out of the JSON.
 */
case class FlowStallSet(fqFlowName: String, netName: Option[String]) extends ValeyStreamEvent
object FlowStallSet extends ValeyStreamEventCompanion[FlowStallSet] { implicit val format = Json.format[FlowStallSet] }
/**
 * Mirror of FlowStallSet with the same two fields.
 */
case class FlowStallUnset(fqFlowName: String, netName: Option[String]) extends ValeyStreamEvent
object FlowStallUnset extends ValeyStreamEventCompanion[FlowStallUnset] { implicit val format = Json.format[FlowStallUnset] }
/**
 * Among the tag events, added and value-removed carry both key and value, while removed carries
 * only the key.
 */
case class FlowTagAdded(flowId: ObjectId, key: String, value: String) extends ValeyStreamEvent
object FlowTagAdded extends ValeyStreamEventCompanion[FlowTagAdded] { implicit val format = Json.format[FlowTagAdded] }
case class FlowTagRemoved(flowId: ObjectId, key: String) extends ValeyStreamEvent
object FlowTagRemoved extends ValeyStreamEventCompanion[FlowTagRemoved] { implicit val format = Json.format[FlowTagRemoved] }
case class FlowTagValueRemoved(flowId: ObjectId, key: String, value: String) extends ValeyStreamEvent
object FlowTagValueRemoved extends ValeyStreamEventCompanion[FlowTagValueRemoved] { implicit val format = Json.format[FlowTagValueRemoved] }
case class CommentAddedToFlow(flowId: ObjectId, userName: String, comment: String) extends ValeyStreamEvent
object CommentAddedToFlow extends ValeyStreamEventCompanion[CommentAddedToFlow] { implicit val format = Json.format[CommentAddedToFlow] }
/**
 * Names the task by taskName on the flow, whereas CommentAddedToTask in the task events uses a
 * taskId.
 */
case class CommentAddedToTaskLater(flowId: ObjectId, taskName: String, userName: String, comment: String) extends ValeyStreamEvent
object CommentAddedToTaskLater extends ValeyStreamEventCompanion[CommentAddedToTaskLater] { implicit val format = Json.format[CommentAddedToTaskLater] }
case class OutboundConnectorEnabled(flowId: ObjectId, taskName: String, connectorName: String) extends ValeyStreamEvent
object OutboundConnectorEnabled extends ValeyStreamEventCompanion[OutboundConnectorEnabled] { implicit val format = Json.format[OutboundConnectorEnabled] }
/**
 * Unlike OutboundConnectorEnabled, this event carries no taskName, only the connector's name on
 * the flow.
 */
case class FlowConnectorFired(flowId: ObjectId, connectorName: String) extends ValeyStreamEvent
object FlowConnectorFired extends ValeyStreamEventCompanion[FlowConnectorFired] { implicit val format = Json.format[FlowConnectorFired] }
/**
 * data is a String, so the document is stored as escaped text inside the JSON, not as a nested
 * object.
 */
case class FlowDocumentUpdated(flowId: ObjectId, data: String) extends ValeyStreamEvent
object FlowDocumentUpdated extends ValeyStreamEventCompanion[FlowDocumentUpdated] { implicit val format = Json.format[FlowDocumentUpdated] }
/**
 * Records both the old and the new priority, for example from 5 to 8, so a reader has both values
 * from the event alone.
 */
case class FlowPriorityChanged(flowId: ObjectId, from: Int, to: Int) extends ValeyStreamEvent
object FlowPriorityChanged extends ValeyStreamEventCompanion[FlowPriorityChanged] { implicit val format = Json.format[FlowPriorityChanged] }
case class FlowCompleted(flowId: ObjectId) extends ValeyStreamEvent
object FlowCompleted extends ValeyStreamEventCompanion[FlowCompleted] { implicit val format = Json.format[FlowCompleted] }
/**
 * The child variants add parentTaskId. Here it is a required ObjectId, unlike the optional
 * parentTaskId in FlowCreated.
 */
case class ChildFlowCompleted(flowId: ObjectId, parentTaskId: ObjectId) extends ValeyStreamEvent
object ChildFlowCompleted extends ValeyStreamEventCompanion[ChildFlowCompleted] { implicit val format = Json.format[ChildFlowCompleted] }
/**
 * comment is optional and is left out of the JSON when None.
 */
case class FlowForceCompleted(flowId: ObjectId, comment: Option[String]) extends ValeyStreamEvent
object FlowForceCompleted extends ValeyStreamEventCompanion[FlowForceCompleted] { implicit val format = Json.format[FlowForceCompleted] }
case class ChildFlowForceCompleted(flowId: ObjectId, parentTaskId: ObjectId, comment: Option[String]) extends ValeyStreamEvent
object ChildFlowForceCompleted extends ValeyStreamEventCompanion[ChildFlowForceCompleted] { implicit val format = Json.format[ChildFlowForceCompleted] }
/**
 * sourceId is required here and in the cancel events that follow.
 */
case class FlowPendingCancelled(flowId: ObjectId, sourceId: ObjectId) extends ValeyStreamEvent
object FlowPendingCancelled extends ValeyStreamEventCompanion[FlowPendingCancelled] { implicit val format = Json.format[FlowPendingCancelled] }
case class FlowCancelled(flowId: ObjectId, reason: Option[String], sourceId: ObjectId) extends ValeyStreamEvent
object FlowCancelled extends ValeyStreamEventCompanion[FlowCancelled] { implicit val format = Json.format[FlowCancelled] }
case class ChildFlowCancelled(flowId: ObjectId, reason: Option[String], sourceId: ObjectId, parentTaskId: ObjectId) extends ValeyStreamEvent
object ChildFlowCancelled extends ValeyStreamEventCompanion[ChildFlowCancelled] { implicit val format = Json.format[ChildFlowCancelled] }
/**
 * constraintList is only an accessor over classNameList, so the stored key stays classNameList.
 * TaskExitCheckFailed, by contrast, stores a field named constraintList.
 */
case class FlowExitCheckFailed(flowId: ObjectId, classNameList: List[String]) extends ValeyStreamEvent { def constraintList: List[String] = classNameList }
object FlowExitCheckFailed extends ValeyStreamEventCompanion[FlowExitCheckFailed] { implicit val format = Json.format[FlowExitCheckFailed] }
/**
 * summary and details just return message and stackTrace, giving the same accessor names as the
 * other exception events. The stored keys are still message and stackTrace.
 */
case class FlowExitCheckException(flowId: ObjectId, message: String, stackTrace: String) extends ValeyStreamEvent { def summary: String = message; def details: String = stackTrace }
object FlowExitCheckException extends ValeyStreamEventCompanion[FlowExitCheckException] { implicit val format = Json.format[FlowExitCheckException] }
case class FlowConnectorException(flowId: ObjectId, connectorName: String, summary: String, details: String) extends ValeyStreamEvent
object FlowConnectorException extends ValeyStreamEventCompanion[FlowConnectorException] { implicit val format = Json.format[FlowConnectorException] }
/**
 * Stores className, message and stackTrace as required fields; it has no summary or details
 * accessors.
 */
case class FlowTaskInputCreationException(flowId: ObjectId, taskName: String, className: String, message: String, stackTrace: String) extends ValeyStreamEvent
object FlowTaskInputCreationException extends ValeyStreamEventCompanion[FlowTaskInputCreationException] { implicit val format = Json.format[FlowTaskInputCreationException] }
/**
 * messageType and exceptionType are plain strings; the format checks only that they are present.
 */
case class FlowGenericException(flowId: ObjectId, messageType: String, exceptionType: String, summary: String, details: String) extends ValeyStreamEvent
object FlowGenericException extends ValeyStreamEventCompanion[FlowGenericException] { implicit val format = Json.format[FlowGenericException] }
case class FlowListenerExceptionOccurred(flowId: ObjectId, summary: String, details: String) extends ValeyStreamEvent
object FlowListenerExceptionOccurred extends ValeyStreamEventCompanion[FlowListenerExceptionOccurred] { implicit val format = Json.format[FlowListenerExceptionOccurred] }
/**
 * Scheduling carries flowName and the DateTime at. The cancelled and satisfied events that follow
 * carry only flowId and state.
 */
case class FlowTimeoutScheduled(flowId: ObjectId, flowName: String, state: String, at: DateTime) extends ValeyStreamEvent
object FlowTimeoutScheduled extends ValeyStreamEventCompanion[FlowTimeoutScheduled] { implicit val format = Json.format[FlowTimeoutScheduled] }
case class FlowTimeoutCancelled(flowId: ObjectId, state: String) extends ValeyStreamEvent
object FlowTimeoutCancelled extends ValeyStreamEventCompanion[FlowTimeoutCancelled] { implicit val format = Json.format[FlowTimeoutCancelled] }
case class FlowTimeoutSatisfied(flowId: ObjectId, state: String) extends ValeyStreamEvent
object FlowTimeoutSatisfied extends ValeyStreamEventCompanion[FlowTimeoutSatisfied] { implicit val format = Json.format[FlowTimeoutSatisfied] }
/**
 * Each reset event pairs flowId with a second flow's ObjectId: resetFlowId here, and newFlowId in
 * FlowResetLinked and FlowResetRequested.
 */
case class FlowReset(flowId: ObjectId, resetFlowId: ObjectId) extends ValeyStreamEvent
object FlowReset extends ValeyStreamEventCompanion[FlowReset] { implicit val format = Json.format[FlowReset] }
case class FlowResetLinked(flowId: ObjectId, newFlowId: ObjectId) extends ValeyStreamEvent
object FlowResetLinked extends ValeyStreamEventCompanion[FlowResetLinked] { implicit val format = Json.format[FlowResetLinked] }
case class FlowEnded(flowId: ObjectId) extends ValeyStreamEvent
object FlowEnded extends ValeyStreamEventCompanion[FlowEnded] { implicit val format = Json.format[FlowEnded] }
/**
 * Request form of flow creation. It uses flowName, flowType and initDocument where FlowCreated has
 * fqFlowName, netName and documentData, and it has no cid, displayId or whoCreated.
 */
case class FlowCreateRequested(flowId: ObjectId, teamCode: Option[String], flowName: String, flowType: String, priority: Int, initDocument: String, parentTaskId: Option[ObjectId], source: Option[String]) extends ValeyStreamEvent
object FlowCreateRequested extends ValeyStreamEventCompanion[FlowCreateRequested] { implicit val format = Json.format[FlowCreateRequested] }
/**
 * Has the same fields as FlowCancelled but is stored under its own name.
 */
case class FlowCancelRequested(flowId: ObjectId, reason: Option[String], sourceId: ObjectId) extends ValeyStreamEvent
object FlowCancelRequested extends ValeyStreamEventCompanion[FlowCancelRequested] { implicit val format = Json.format[FlowCancelRequested] }
case class FlowPriorityChangeRequested(flowId: ObjectId, priority: Int) extends ValeyStreamEvent
object FlowPriorityChangeRequested extends ValeyStreamEventCompanion[FlowPriorityChangeRequested] { implicit val format = Json.format[FlowPriorityChangeRequested] }
case class FlowResetRequested(flowId: ObjectId, newFlowId: ObjectId) extends ValeyStreamEvent
object FlowResetRequested extends ValeyStreamEventCompanion[FlowResetRequested] { implicit val format = Json.format[FlowResetRequested] }
/**
 * Same fields as FlowConnectorFired, kept apart only by the stored name.
 */
case class FireConnectorRequested(flowId: ObjectId, connectorName: String) extends ValeyStreamEvent
object FireConnectorRequested extends ValeyStreamEventCompanion[FireConnectorRequested] { implicit val format = Json.format[FireConnectorRequested] }
case class FlowAlreadyTerminated(flowId: ObjectId) extends ValeyStreamEvent
object FlowAlreadyTerminated extends ValeyStreamEventCompanion[FlowAlreadyTerminated] { implicit val format = Json.format[FlowAlreadyTerminated] }
/**
 * NopTaskFound and SkippedTaskFound are flow events that name a task only by taskName.
 */
case class NopTaskFound(flowId: ObjectId, taskName: String) extends ValeyStreamEvent
object NopTaskFound extends ValeyStreamEventCompanion[NopTaskFound] { implicit val format = Json.format[NopTaskFound] }
/**
 * reasonTaskNameList is written as a JSON array, so an empty list writes [] and a missing key
 * fails the read. The writer test round-trips List(T, T1).
 */
case class SkippedTaskFound(flowId: ObjectId, taskName: String, reasonTaskNameList: List[String]) extends ValeyStreamEvent
object SkippedTaskFound extends ValeyStreamEventCompanion[SkippedTaskFound] { implicit val format = Json.format[SkippedTaskFound] }
