/*
 * Routes incoming stream events to typed handler methods. handleGeneric pattern-matches each Event
 * against the flow and task event classes and calls the handle overload whose parameter type
 * matches. FlowGroup and TaskGroup declare those overloads, and ExceptionHandler declares where
 * failures go. Handlers mixes all three with DomainStreamHandler, so a concrete object supplies
 * the overloads and handleException while inheriting the dispatch. Each handler call runs inside a
 * Try: a thrown non-fatal exception goes, with the event and context, to handleException and makes
 * the result false, while a handled, ignored or PastEvent event yields true.
 */
package com.quamevex.valeydomain.handler.valeystream

import com.iteration3.smile.actor.SmileActorController
import com.iteration3.smile.domain.command.DomainStreamHandler
import com.iteration3.smile.stream.{Event, EventContext, PastEvent}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._
import scala.util.{Failure, Success}

object ValeyStream {

  /**
   * Declares one handle overload per flow-level event class that handleGeneric recognises. Each
   * declaration needs a matching case in handleGeneric, or events of that class fall through to
   * the wildcard and are ignored. The set also includes CommentAddedToTaskLater and
   * TaskCreationException, so implementers handle those alongside the flow events.
   */
  trait FlowGroup {
    def handle(event: FlowCreated, context: EventContext): Unit
    def handle(event: FlowStallSet, context: EventContext): Unit
    def handle(event: FlowStallUnset, context: EventContext): Unit
    def handle(event: FlowStalled, context: EventContext): Unit
    def handle(event: FlowTagAdded, context: EventContext): Unit
    def handle(event: FlowTagRemoved, context: EventContext): Unit
    def handle(event: CommentAddedToTaskLater, context: EventContext): Unit
    def handle(event: FlowTagValueRemoved, context: EventContext): Unit
    def handle(event: OutboundConnectorEnabled, context: EventContext): Unit
    def handle(event: FlowCompleted, context: EventContext): Unit
    def handle(event: FlowDocumentUpdated, context: EventContext): Unit
    def handle(event: FlowPendingCancelled, context: EventContext): Unit
    def handle(event: FlowCancelled, context: EventContext): Unit
    def handle(event: ChildFlowCancelled, context: EventContext): Unit
    def handle(event: ChildFlowCompleted, context: EventContext): Unit
    def handle(event: FlowExitCheckFailed, context: EventContext): Unit
    def handle(event: FlowExitCheckException, context: EventContext): Unit
    def handle(event: FlowConnectorException, context: EventContext): Unit
    def handle(event: FlowGenericException, context: EventContext): Unit
    def handle(event: FlowForceCompleted, context: EventContext): Unit
    def handle(event: ChildFlowForceCompleted, context: EventContext): Unit
    def handle(event: FlowPriorityChanged, context: EventContext): Unit
    def handle(event: FlowTaskInputCreationException, context: EventContext): Unit
    def handle(event: TaskCreationException, context: EventContext): Unit
    def handle(event: FlowConnectorFired, context: EventContext): Unit
    def handle(event: FlowTimeoutScheduled, context: EventContext): Unit
    def handle(event: FlowTimeoutCancelled, context: EventContext): Unit
    def handle(event: FlowTimeoutSatisfied, context: EventContext): Unit
    def handle(event: FlowReset, context: EventContext): Unit
    def handle(event: FlowResetLinked, context: EventContext): Unit
    def handle(event: FlowEnded, context: EventContext): Unit
  }

  /**
   * Task-level counterpart of FlowGroup, with one overload per task event class. Overloads are
   * chosen at compile time from the argument's static type, which is why handleGeneric binds each
   * case to a typed variable before calling handle.
   */
  trait TaskGroup {
    def handle(event: TaskCreated, context: EventContext): Unit
    def handle(event: TaskTagAdded, context: EventContext): Unit
    def handle(event: TaskTagRemoved, context: EventContext): Unit
    def handle(event: TaskTagValueRemoved, context: EventContext): Unit
    def handle(event: TaskToBeAllocatedBySupervisor, context: EventContext): Unit
    def handle(event: TaskToBePulled, context: EventContext): Unit
    def handle(event: TaskAllocated, context: EventContext): Unit
    def handle(event: ResourceUnavailble, context: EventContext): Unit
    def handle(event: TaskStarted, context: EventContext): Unit
    def handle(event: TaskOutputSaved, context: EventContext): Unit
    def handle(event: TaskExecutionException, context: EventContext): Unit
    def handle(event: TaskExitCheckFailed, context: EventContext): Unit
    def handle(event: TaskCompleted, context: EventContext): Unit
    def handle(event: ChildTaskCompleted, context: EventContext): Unit
    def handle(event: TaskPendingCancelled, context: EventContext): Unit
    def handle(event: TaskCancelled, context: EventContext): Unit
    def handle(event: ChildTaskCancelled, context: EventContext): Unit
    def handle(event: TaskExitCheckException, context: EventContext): Unit
    def handle(event: TaskMapException, context: EventContext): Unit
    def handle(event: TaskReduceException, context: EventContext): Unit
    def handle(event: TaskGenericException, context: EventContext): Unit
    def handle(event: TaskForceCompleted, context: EventContext): Unit
    def handle(event: ChildTaskForceCompleted, context: EventContext): Unit
    def handle(event: TaskPriorityChanged, context: EventContext): Unit
    def handle(event: TaskSuspended, context: EventContext): Unit
    def handle(event: TaskResumed, context: EventContext): Unit
    def handle(event: TaskDeallocated, context: EventContext): Unit
    def handle(event: TaskReassigned, context: EventContext): Unit
    def handle(event: TaskDeferred, context: EventContext): Unit
    def handle(event: TaskTimeoutScheduled, context: EventContext): Unit
    def handle(event: TaskTimeoutCancelled, context: EventContext): Unit
    def handle(event: TaskTimeoutSatisfied, context: EventContext): Unit
    def handle(event: TaskReset, context: EventContext): Unit
  }

  /**
   * Receives the event, its context and the throwable whenever a handle overload throws a
   * non-fatal exception inside handleGeneric. It returns Unit, so it can record or report the
   * failure but cannot change the false result that handleGeneric then returns.
   */
  trait ExceptionHandler {
    def handleException(event: ValeyStreamEvent, context: EventContext, throwable: Throwable): Unit
  }

  /**
   * A concrete object extending this must implement every handle overload and handleException.
   * Adding an event class to FlowGroup or TaskGroup therefore fails compilation until an
   * implementation exists, whereas forgetting the matching case in handleGeneric compiles and
   * silently drops that event.
   */
  trait Handlers extends DomainStreamHandler with ExceptionHandler with FlowGroup with TaskGroup {

    /**
     * Bound to the ValeyStreamWriter object on first access rather than at trait initialisation,
     * so mixing in Handlers does not by itself force that object to initialise.
     */
    lazy val streamWriter = ValeyStreamWriter

    /**
     * Returns true when the event was handled or deliberately ignored, and false when a handler
     * threw and the failure was passed to handleException.
     */
    def handleGeneric(event: Event, context: EventContext, actorController: SmileActorController): Boolean = {
      // Try captures only non-fatal throwables, so fatal errors such as OutOfMemoryError escape
      // handleGeneric without reaching handleException.
      val re = scala.util.Try {
        // Cases are tried top to bottom and the first matching type test wins. Every branch yields
        // Unit, so a successful Try always holds the unit value that the Success(()) pattern below
        // expects.
        event match {
          // @formatter:off
          // ---------------------------------------------------------------------------------------------------------------
          case valeyStreamFlowCreated: FlowCreated => handle(valeyStreamFlowCreated, context)
          // Each case binds the event with its narrowed static type, here FlowStallSet, which
          // makes the compiler pick handle(event: FlowStallSet, ...) for the call.
          case valeyStreamFlowStallSet: FlowStallSet => handle(valeyStreamFlowStallSet, context)
          case valeyStreamFlowStallUnset: FlowStallUnset => handle(valeyStreamFlowStallUnset, context)
          case valeyStreamFlowStalled: FlowStalled => handle(valeyStreamFlowStalled, context)
          case valeyStreamFlowTagAdded: FlowTagAdded => handle(valeyStreamFlowTagAdded, context)
          case valeyStreamFlowTagRemoved: FlowTagRemoved => handle(valeyStreamFlowTagRemoved, context)
          // CommentAddedToTaskLater appears among the flow cases because its overload is declared
          // in FlowGroup.
          case valeyStreamCommentAddedToTask: CommentAddedToTaskLater => handle(valeyStreamCommentAddedToTask, context)
          case valeyStreamFlowTagValueRemoved: FlowTagValueRemoved => handle(valeyStreamFlowTagValueRemoved, context)
          case valeyStreamOutboundConnectorEnabled: OutboundConnectorEnabled => handle(valeyStreamOutboundConnectorEnabled, context)
          case valeyStreamFlowCompleted: FlowCompleted => handle(valeyStreamFlowCompleted, context)
          case valeyStreamFlowDocumentUpdated: FlowDocumentUpdated => handle(valeyStreamFlowDocumentUpdated, context)
          case valeyStreamFlowPendingCancelled: FlowPendingCancelled => handle(valeyStreamFlowPendingCancelled, context)
          case valeyStreamFlowCancelled: FlowCancelled => handle(valeyStreamFlowCancelled, context)
          case valeyStreamChildFlowCancelled: ChildFlowCancelled => handle(valeyStreamChildFlowCancelled, context)
          case valeyStreamChildFlowCompleted: ChildFlowCompleted => handle(valeyStreamChildFlowCompleted, context)
          case valeyStreamFlowExitCheckFailed: FlowExitCheckFailed => handle(valeyStreamFlowExitCheckFailed, context)
          case valeyStreamFlowExitCheckException: FlowExitCheckException => handle(valeyStreamFlowExitCheckException, context)
          case valeyStreamFlowConnectorException: FlowConnectorException => handle(valeyStreamFlowConnectorException, context)
          case valeyStreamFlowGenericException: FlowGenericException => handle(valeyStreamFlowGenericException, context)
          case valeyStreamFlowForceCompleted: FlowForceCompleted => handle(valeyStreamFlowForceCompleted, context)
          case valeyStreamChildFlowForceCompleted: ChildFlowForceCompleted => handle(valeyStreamChildFlowForceCompleted, context)
          case valeyStreamFlowPriorityChanged: FlowPriorityChanged => handle(valeyStreamFlowPriorityChanged, context)
          case evt: FlowTaskInputCreationException => handle(evt, context)
          // TaskCreationException is likewise a FlowGroup overload, so it is dispatched here among
          // the flow cases, and ValeyStreamHandlers sends it to the flow handler code.
          case valeyStreamTaskCreationException: TaskCreationException => handle(valeyStreamTaskCreationException, context)
          case valeyStreamFlowConnectorFired: FlowConnectorFired => handle(valeyStreamFlowConnectorFired, context)
          case valeyStreamFlowTimeoutScheduled: FlowTimeoutScheduled => handle(valeyStreamFlowTimeoutScheduled, context)
          case valeyStreamFlowTimeoutCancelled: FlowTimeoutCancelled => handle(valeyStreamFlowTimeoutCancelled, context)
          case valeyStreamFlowTimeoutSatisfied: FlowTimeoutSatisfied => handle(valeyStreamFlowTimeoutSatisfied, context)
          case valeyStreamFlowReset: FlowReset => handle(valeyStreamFlowReset, context)
          case valeyStreamFlowResetLinked: FlowResetLinked => handle(valeyStreamFlowResetLinked, context)
          case valeyStreamFlowEnded: FlowEnded => handle(valeyStreamFlowEnded, context)

          // ---------------------------------------------------------------------------------------------------------------
          case valeyStreamTaskCreated: TaskCreated => handle(valeyStreamTaskCreated, context)
          // From here the cases target TaskGroup overloads. A TaskTagAdded event passes every flow
          // case and the TaskCreated case, then calls handle(TaskTagAdded, context); a normal
          // return ends the Try with Success(()).
          case valeyStreamTaskTagAdded: TaskTagAdded => handle(valeyStreamTaskTagAdded, context)
          case valeyStreamTaskTagRemoved: TaskTagRemoved => handle(valeyStreamTaskTagRemoved, context)
          case valeyStreamTaskTagValueRemoved: TaskTagValueRemoved => handle(valeyStreamTaskTagValueRemoved, context)
          case valeyStreamTaskToBeAllocatedBySupervisor: TaskToBeAllocatedBySupervisor => handle(valeyStreamTaskToBeAllocatedBySupervisor, context)
          case valeyStreamTaskToBePulled: TaskToBePulled => handle(valeyStreamTaskToBePulled, context)
          case valeyStreamTaskAllocated: TaskAllocated => handle(valeyStreamTaskAllocated, context)
          case valeyStreamResourceUnavailble: ResourceUnavailble => handle(valeyStreamResourceUnavailble, context)
          case valeyStreamTaskStarted: TaskStarted => handle(valeyStreamTaskStarted, context)
          case valeyStreamTaskOutputSaved: TaskOutputSaved => handle(valeyStreamTaskOutputSaved, context)
          case valeyStreamTaskExecutionException: TaskExecutionException => handle(valeyStreamTaskExecutionException, context)
          case valeyStreamTaskExitCheckFailed: TaskExitCheckFailed => handle(valeyStreamTaskExitCheckFailed, context)
          case valeyStreamTaskCompleted: TaskCompleted => handle(valeyStreamTaskCompleted, context)
          case valeyStreamChildTaskCompleted: ChildTaskCompleted => handle(valeyStreamChildTaskCompleted, context)
          case valeyStreamTaskPendingCancelled: TaskPendingCancelled => handle(valeyStreamTaskPendingCancelled, context)
          case valeyStreamTaskCancelled: TaskCancelled => handle(valeyStreamTaskCancelled, context)
          case valeyStreamChildTaskCancelled: ChildTaskCancelled => handle(valeyStreamChildTaskCancelled, context)
          case valeyStreamTaskExitCheckException: TaskExitCheckException => handle(valeyStreamTaskExitCheckException, context)
          case valeyStreamTaskMapException: TaskMapException => handle(valeyStreamTaskMapException, context)
          case valeyStreamTaskReduceException: TaskReduceException => handle(valeyStreamTaskReduceException, context)
          case valeyStreamTaskGenericException: TaskGenericException => handle(valeyStreamTaskGenericException, context)
          case valeyStreamTaskForceCompleted: TaskForceCompleted => handle(valeyStreamTaskForceCompleted, context)
          case valeyStreamChildTaskForceCompleted: ChildTaskForceCompleted => handle(valeyStreamChildTaskForceCompleted, context)
          case valeyStreamTaskPriorityChanged: TaskPriorityChanged => handle(valeyStreamTaskPriorityChanged, context)
          case valeyStreamTaskSuspended: TaskSuspended => handle(valeyStreamTaskSuspended, context)
          case valeyStreamTaskResumed: TaskResumed => handle(valeyStreamTaskResumed, context)
          case valeyStreamTaskDeallocated: TaskDeallocated => handle(valeyStreamTaskDeallocated, context)
          case valeyStreamTaskReassigned: TaskReassigned => handle(valeyStreamTaskReassigned, context)
          case valeyStreamTaskDeferred: TaskDeferred => handle(valeyStreamTaskDeferred, context)
          case valeyStreamTaskTimeoutScheduled: TaskTimeoutScheduled => handle(valeyStreamTaskTimeoutScheduled, context)
          case valeyStreamTaskTimeoutCancelled: TaskTimeoutCancelled => handle(valeyStreamTaskTimeoutCancelled, context)
          case valeyStreamTaskTimeoutSatisfied: TaskTimeoutSatisfied => handle(valeyStreamTaskTimeoutSatisfied, context)
          // TaskReset is the last typed case. Past it only PastEvent and the wildcard remain, and
          // both return normally, so handleGeneric returns true for them.
          case valeyStreamTaskReset: TaskReset => handle(valeyStreamTaskReset, context)

          // ---------------------------------------------------------------------------------------------------------------
          case PastEvent => {
            // Ignore PastEvent
          }

          // Any other event is ignored
          case _ =>

          // @formatter:on
        }
      }

      re match {
        case Success(()) => true
        case Failure(exception) =>
          // Only a handle overload can throw here, because the wildcard case keeps the match from
          // raising a MatchError. The event is cast to ValeyStreamEvent to fit handleException's
          // signature, and the exception passed on is the one the handler threw.
          handleException(event.asInstanceOf[ValeyStreamEvent], context, exception)
          // False is returned only after handleException has finished. Because that call sits
          // outside the Try, an exception it throws propagates out of handleGeneric instead.
          false
      }
    }
  }
}
