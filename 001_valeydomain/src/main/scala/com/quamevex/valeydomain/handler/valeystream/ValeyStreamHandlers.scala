/*
 * Supplies the concrete ValeyStream.Handlers. Each handle overload forwards its event and context
 * unchanged to ValeyStreamFlowHandlerCode or ValeyStreamTaskHandlerCode, and handleException
 * forwards failures to ValeyStreamExceptionHandler. An incoming Event enters through the inherited
 * handleGeneric, which picks the overload by type. Any exception thrown by the flow or task
 * handler code is therefore caught there and reaches ValeyStreamExceptionHandler with the same
 * event. appendAndApplyEvent and appendAndApplyEventList pass one event or a list, plus optional
 * tagging and a MongoDB write concern, to the inherited applyEvent and applyEventListSuper.
 */
package com.quamevex.valeydomain.handler.valeystream

import com.quamevex.valeystream.stream._
import com.mongodb.WriteConcern

/**
 * As a singleton, it gives every caller one shared handler instance and one inherited streamWriter
 * reference.
 */
object ValeyStreamHandlers extends ValeyStream.Handlers {

  /**
   * With the defaults, a caller that supplies only an event gets no tagging and
   * WriteConcern.ACKNOWLEDGED, the MongoDB level at which the server confirms each write.
   */
  def appendAndApplyEvent(
    event: com.quamevex.valeystream.ValeyStreamWriter.StreamEvent,
    tagging: Option[com.iteration3.smile.stream.Tagging] = None,
    writeConcern: WriteConcern = WriteConcern.ACKNOWLEDGED
  ): Unit =
    // All three arguments pass unchanged to the inherited applyEvent; this method adds nothing
    // before or after the call.
    applyEvent(event, tagging, writeConcern)

  def appendAndApplyEventList(
    eventList: List[com.quamevex.valeystream.ValeyStreamWriter.StreamEvent],
    tagging: Option[com.iteration3.smile.stream.Tagging] = None,
    writeConcern: WriteConcern = WriteConcern.ACKNOWLEDGED
  ): Unit =
    // The list variant delegates to applyEventListSuper with the same defaults; an empty list is
    // passed on as is, with no check here.
    applyEventListSuper(eventList, tagging, writeConcern)

  /**
   * handleGeneric calls this after a handler throws. Whatever ValeyStreamExceptionHandler does,
   * handleGeneric still returns false afterwards, unless this call itself throws.
   */
  override def handleException(event: ValeyStreamEvent, context: com.iteration3.smile.stream.EventContext,
    throwable: Throwable): Unit = ValeyStreamExceptionHandler.handleException(event, context, throwable)

  // Flow

  override def handle(event: FlowCreated, context: com.iteration3.smile.stream.EventContext): Unit =
    // The flow overloads below each delegate to ValeyStreamFlowHandlerCode with the same two
    // arguments. The call there is also resolved by the event's static type, so each keeps its
    // precise event class.
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowStallSet, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowStallUnset, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowStalled, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowTagAdded, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowTagRemoved, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: CommentAddedToTaskLater,
    context: com.iteration3.smile.stream.EventContext): Unit =
    // CommentAddedToTaskLater goes to the flow handler code because FlowGroup, not TaskGroup,
    // declares its overload.
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowTagValueRemoved,
    context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: OutboundConnectorEnabled,
    context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowCompleted, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowDocumentUpdated, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowPendingCancelled,
    context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowCancelled, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: ChildFlowCancelled, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: ChildFlowCompleted, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowExitCheckFailed, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowExitCheckException, context: com.iteration3.smile.stream.EventContext): Unit =
    // If the flow handler code throws while handling an exception event like this one,
    // handleGeneric still catches it. This exception event is then what reaches
    // ValeyStreamExceptionHandler.
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowConnectorException, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowGenericException, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowForceCompleted, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: ChildFlowForceCompleted,
    context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowPriorityChanged, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowTaskInputCreationException,
    context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: TaskCreationException, context: com.iteration3.smile.stream.EventContext): Unit =
    // TaskCreationException also goes to ValeyStreamFlowHandlerCode rather than
    // ValeyStreamTaskHandlerCode, following its declaration in FlowGroup.
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowConnectorFired, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowTimeoutScheduled, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowTimeoutCancelled, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowTimeoutSatisfied, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowReset, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowResetLinked, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamFlowHandlerCode.handle(event, context)

  override def handle(event: FlowEnded, context: com.iteration3.smile.stream.EventContext): Unit =
    // FlowEnded is the last flow overload. A new flow event class needs a FlowGroup method, an
    // override here and a case in handleGeneric, and only a missing case goes unnoticed by the
    // compiler.
    ValeyStreamFlowHandlerCode.handle(event, context)

  // Task

  override def handle(event: TaskCreated, context: com.iteration3.smile.stream.EventContext): Unit =
    // The task overloads mirror the flow ones but delegate to ValeyStreamTaskHandlerCode. Nothing
    // happens before or after the call, so the outcome depends only on how that object handles the
    // event.
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskTagAdded, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskTagRemoved, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskTagValueRemoved, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskToBeAllocatedBySupervisor,
    context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskToBePulled, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskAllocated, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: ResourceUnavailble, context: com.iteration3.smile.stream.EventContext): Unit =
    // ResourceUnavailble is matched by exactly this class name in TaskGroup, in handleGeneric's
    // case and here, so renaming the class means changing all three together.
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskStarted, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskOutputSaved, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskExecutionException, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskExitCheckFailed, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskCompleted, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: ChildTaskCompleted, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskPendingCancelled, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskCancelled, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: ChildTaskCancelled, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskExitCheckException, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskMapException, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskReduceException, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskGenericException, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskForceCompleted, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: ChildTaskForceCompleted, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskPriorityChanged, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskSuspended, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskResumed, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskDeallocated, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskReassigned, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskDeferred, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskTimeoutScheduled, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskTimeoutCancelled, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskTimeoutSatisfied, context: com.iteration3.smile.stream.EventContext): Unit =
    ValeyStreamTaskHandlerCode.handle(event, context)

  override def handle(event: TaskReset, context: com.iteration3.smile.stream.EventContext): Unit =
    // TaskReset is the final overload. When it returns normally, handleGeneric's Try succeeds and
    // the dispatch result is true.
    ValeyStreamTaskHandlerCode.handle(event, context)

}
