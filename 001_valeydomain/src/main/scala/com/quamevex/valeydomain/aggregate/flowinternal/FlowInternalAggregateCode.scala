/*
 * Turns flow commands into domain events, reading the flow's current state through domainRef but
 * deciding everything from that snapshot and the command input. Each override wraps a function
 * from command input to an EventRaised value, and most start by fetching the FlowContext for the
 * command's flowId. fireConnector carries the most logic: end connectors run the flow's exit check
 * and finish the flow or child flow, while other connectors compute outbound tasks and sort them
 * into skipped, nop and to-be-created ones. resetAll walks the whole tree of active tasks and
 * child flows through two mutually recursive overloads of getAllActiveTaskAndFlowIds.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

import com.iteration3.smile.{ObjectId, RichThrowable}
import com.iteration3.smile.flow.NopTask
import com.quamevex.valeydomain.custom._
import com.quamevex.valeystream.stream._

import scala.util.{Failure, Success, Try}

/**
 * Apart from domainRef, which supplies flow contexts, the class holds no fields, so every
 * handler's result depends only on its input and the context it fetches.
 */
class FlowInternalAggregateCode(domainRef: DomainRef) extends FlowInternalAggregateCommands {

  /*
    Control passes here when this aggregate receives RecreateCommand message.
    A new flow is requested from the data of the flow being recreated, and the old flow is linked to the new one.
   */
  override def recreate = RecreateCommand { input =>
    // The new flow copies team, names, priority, init data (as its toString), parentTaskId and
    // source from the old one, so only the id changes and a recreated child flow stays attached to
    // the same parent task.
    val flowContext = domainRef.flowDomain.getFlowContext(input.flowId)

    // emit event
    RecreateCommand.EventRaised(
      FlowCreateRequested(
        input.newFlowId,
        flowContext.teamCode,
        flowContext.flowName,
        flowContext.netName,
        flowContext.priority,
        flowContext.initData.toString,
        flowContext.parentTaskId,
        flowContext.source
      ),
      FlowResetLinked(input.flowId, input.newFlowId)
    )
  }

  /**
   * Emits one TaskReset per active task and one FlowReset per active flow in the tree under the
   * given flow, each tagged with the root flowId. Example: flow F with active task T whose child
   * flow G has active task U gives tasks {T, U} and flows {F, G}, so two events of each kind.
   */
  override def resetAll = ResetAllCommand { input =>
    // for better readability create a value definition
    val flowId = input.flowId

    val flowContext = domainRef.flowDomain.getFlowContext(flowId)

    // find all active taskIds and flowIds
    val (taskIdSet, flowIdSet) = getAllActiveTaskAndFlowIds(flowContext)

    // generate events
    val taskResetList = taskIdSet.map(TaskReset(_, flowId)).toList
    // The ids were gathered in sets, so duplicates are already removed; the resulting list order
    // follows set iteration and carries no meaning.
    val flowResetList = flowIdSet.map(FlowReset(_, flowId)).toList

    // emit events
    ResetAllCommand.EventRaised(
        taskResetList = taskResetList,
        flowResetList = flowResetList
    )
  }

  /**
   * Always emits FlowConnectorFired alongside whichever outcome event the branches below choose.
   */
  override def fireConnector = FireConnectorCommand { input =>

    val flowContext = domainRef.flowDomain.getFlowContext(input.flowId)

    // prepare a connector list fired event, in advance for conciseness in the code.
    val connectionFiredEvent = FlowConnectorFired(flowId = input.flowId, connectorName = input.connectorName)

    // End connectors decide whether the flow may finish; output connectors decide which tasks come
    // next.
    if (input.isEndConnector) {
      flowContext.exitCheck match {
        // The exit check threw rather than returning a result, so its failure is recorded and no
        // completion event is raised.
        case Failure(e) =>
          FireConnectorCommand.EventRaised.exitEx(
            connectionFiredEvent,
            FlowExitCheckException(
              flowId = input.flowId,
              message = e.toString,
              stackTrace = e.stackTraceString
            )
          )
        case Success(result) =>
          // A non-empty result map means some checks failed; its keys are reported as the class
          // names.
          if (result.nonEmpty) {
            FireConnectorCommand.EventRaised.exitCheck(
              connectionFiredEvent,
              FlowExitCheckFailed(
                flowId = input.flowId,
                classNameList = result.keySet.toList
              )
            )
          } else {
            // A flow started by a parent task reports ChildFlowCompleted with that task's id; a
            // top-level flow reports FlowCompleted.
            flowContext.parentTaskId match {
              case Some(parentTaskId) =>
                FireConnectorCommand.EventRaised.childCompleted(
                  connectionFiredEvent,
                  ChildFlowCompleted(
                    flowContext.flowId,
                    parentTaskId
                  )
                )
              case None =>
                FireConnectorCommand.EventRaised.completed(
                  connectionFiredEvent,
                  FlowCompleted(flowContext.flowId)
                )
            }
          }
      }
    } else { // output task connector
    // The connector is looked up by the flow's net name together with the connector name from the
    // command.
    val connector = flowContext.flow
      .getConnector(flowContext.netName, input.connectorName)

      val documentData = flowContext.documentData

      // Exceptions thrown while computing the outbound list become a FlowConnectorException event
      // instead of escaping the handler.
      Try {
        connector.firingOutBoundList(input.flowId, documentData)
      } match {
        case Failure(e) =>
          FireConnectorCommand.EventRaised.connectorEx(
            connectionFiredEvent,
            FlowConnectorException(
              input.flowId,
              input.connectorName,
              e.toString,
              e.stackTraceString
            )
          )
        case Success(taskList) =>
          // a task is skipped unless every task it depends on has a completed task context
          val (remainingTaskList, skippedTaskList) = taskList.partition { task =>
            // forall on an empty dependency list is true, so a task with no dependencies is never
            // skipped. Example: depends on A and B, A has a completed context, B has none, so the
            // task is skipped.
            task.dependsOnTaskList.forall { dTask =>
              flowContext.containingTaskContextList(dTask.name).exists(_.isCompleted)
            }
          }
          val (nopTaskList, toBeCreatedTaskList) = remainingTaskList.partition {
            // Only non-deferred NopTasks become NopTaskFound; a deferred NopTask falls into the
            // creation list and gets a TaskCreateRequested like any other task.
            case nop: NopTask => nop.deferred == false
            case _ => false
          }

          val taskCreateRequestedList = Try {
            toBeCreatedTaskList map { task =>
              // Each failure is rethrown with the task name as message and the original as cause,
              // because the Failure branch below reads getMessage as the task name and getCause
              // for class, message and stack trace.
              try {
                val taskInput = task.copyToTaskInput(documentData)
                // Each request gets a fresh ObjectId, and the task input built from the document
                // data is sent as JSON.
                TaskCreateRequested(
                  flowContext.flowName,
                  input.flowId,
                  new ObjectId,
                  0,
                  task.name,
                  task.taskType,
                  flowContext.priority,
                  taskInput.toJsonString,
                  None,
                  flowContext.source
                )
              } catch {
                case e: Throwable =>
                  throw new RuntimeException(task.name, e)
              }
            }
          }
          taskCreateRequestedList match {
            // The first task whose input cannot be built stops the whole map, so no task of this
            // firing is requested.
            case Failure(e) =>
              FireConnectorCommand.EventRaised.taskcreationEx(
                connectionFiredEvent,
                FlowTaskInputCreationException(
                  flowId = input.flowId,
                  taskName = e.getMessage,
                  className = e.getCause.getClass.getName,
                  message = e.getCause.getMessage,
                  stackTrace = e.getCause.stackTraceString
                )
              )
            case Success(taskCreateRequestedList) =>
              val skippedTaskFoundList = skippedTaskList.map { task =>
                // below line actually produces a list of remaining dependencies
                val reasonTaskList =
                // Repeats the completion test used for partitioning but keeps the unmet
                // dependencies; in the example above the reasons are [B].
                task.dependsOnTaskList.filterNot { dTask =>
                  flowContext.containingTaskContextList(dTask.name).exists(_.isCompleted)
                }

                SkippedTaskFound(
                  flowId = input.flowId,
                  taskName = task.name,
                  reasonTaskNameList = reasonTaskList.map(_.name)
                )
              }

              val nopTaskFoundList = nopTaskList.map { task =>
                NopTaskFound(
                  input.flowId,
                  task.name
                )
              }

              // emit events
              FireConnectorCommand.EventRaised(
                connectionFiredEvent,
                taskCreateRequestedList,
                nopTaskFoundList,
                skippedTaskFoundList
              )
          }
      }
    }
  }

  /**
   * .get throws if the flow has no task with this name; the outbound connector is chosen by the
   * flow's net name.
   */
  override def enableOutboundConnector = EnableOutboundConnectorCommand { input =>

    val flowContext = domainRef.flowDomain.getFlowContext(input.flowId)

    val task = flowContext.flow.getTask(input.taskName).get

    val connectorName = task.outbound(flowContext.netName).name

    EnableOutboundConnectorCommand.EventRaised(
      OutboundConnectorEnabled(
        input.flowId,
        task.name,
        connectorName
      )
    )
  }

  override def cancelFlow = CancelFlowCommand { input =>
    val flowContext = domainRef.flowDomain.getFlowContext(input.flowId)

    if (flowContext.inTerminalState) {
      // short-circuit when incoming flow is already in a terminal state.
      CancelFlowCommand.EventRaised.terminated(
        FlowAlreadyTerminated(flowId = input.flowId)
      )
    } else {
      // otherwise proceed to cancelling active task contexts
      val activeTasks = flowContext.containingTaskContextList.filterNot(_.inTerminalState)

      // With no active task left there is nothing to wait for, so the flow is cancelled at once,
      // as a child or top-level flow like in completion.
      activeTasks match {
        case Nil =>
          flowContext.parentTaskId match {
            case Some(parentTaskId) =>
              CancelFlowCommand.EventRaised.childCancelled(
                ChildFlowCancelled(
                  input.flowId,
                  input.reason,
                  input.sourceId,
                  parentTaskId))
            case None =>
              CancelFlowCommand.EventRaised.cancelled(
                FlowCancelled(
                  input.flowId,
                  input.reason,
                  input.sourceId
                )
              )
          }
        // Otherwise the flow is marked pending cancellation and each active task gets a
        // TaskCancelRequested carrying the same reason and sourceId.
        case _ =>
          val taskCancelledRequestedList = activeTasks.map { taskContext =>
            TaskCancelRequested(
              taskContext.taskId,
              input.reason,
              input.sourceId
            )
          }
          CancelFlowCommand.EventRaised(
            FlowPendingCancelled(
              flowId = input.flowId,
              sourceId = input.sourceId
            ),
            taskCancelledRequestedList
          )
      }
    }
  }

  /**
   * Reads no context; the event only carries the flowId.
   */
  override def endFlow = EndFlowCommand { input =>
    EndFlowCommand.EventRaised(
      FlowEnded(
        flowId = input.flowId
      )
    )
  }

  override def scheduleTimeout = ScheduleTimeoutCommand { input =>
    // Builds the context from the id with FlowContext(...) rather than through domainRef, only to
    // read the flow name.
    val flowContext = FlowContext(input.flowId)

    ScheduleTimeoutCommand.EventRaised(
      FlowTimeoutScheduled(
        input.flowId,
        flowContext.flowName,
        input.state,
        input.at
      )
    )
  }

  /**
   * Like satisfyTimeout below, this reads no context and only echoes the flowId and timeout state.
   */
  override def cancelTimeout = CancelTimeoutCommand { input =>

    CancelTimeoutCommand.EventRaised(
      FlowTimeoutCancelled(
        input.flowId,
        input.state
      )
    )
  }

  override def satisfyTimeout = SatisfyTimeoutCommand { input =>

    SatisfyTimeoutCommand.EventRaised(
      FlowTimeoutSatisfied(
        input.flowId,
        input.state
      )
    )
  }

  /**
    * recursively identifies all non-terminated tasks and flows under given flow context
    * @param givenFlowContext
    * @return (Set of TaskIds, Set of FlowIds)
    */
  private def getAllActiveTaskAndFlowIds(givenFlowContext: FlowContext): (Set[ObjectId], Set[ObjectId]) = {
    // Only non-terminal task contexts are descended into, but the given flow's own id is always
    // added, even when that flow is terminal.
    val (belowTaskIdSet, belowFlowIdSet) =
      givenFlowContext.containingTaskContextList.filterNot(_.inTerminalState).foldLeft[(Set[ObjectId], Set[ObjectId])](Set.empty, Set.empty) {
        case ((taskIdSet, flowIdSet), taskContext) =>
          val (myTaskIdSet, myFlowIdSet) = getAllActiveTaskAndFlowIds(taskContext)
          (taskIdSet ++ myTaskIdSet, flowIdSet ++ myFlowIdSet)
      }
    (belowTaskIdSet, Set(givenFlowContext.flowId) ++ belowFlowIdSet)
  }

  /**
    * recursively identifies all non-terminated tasks and flows under given task context
    * @param givenTaskContext
    * @return (Set of TaskIds, Set of FlowIds)
    */
  private def getAllActiveTaskAndFlowIds(givenTaskContext: TaskContext): (Set[ObjectId], Set[ObjectId]) = {
    // below MiTask
    val (belowTaskIdSet1, belowFlowIdSet1) = {
      // Multi-instance tasks contribute their non-terminal child task contexts recursively.
      if (givenTaskContext.isMiTask)
        givenTaskContext.childrenTaskContextList
          .filterNot(_.inTerminalState)
          .foldLeft[(Set[ObjectId], Set[ObjectId])](Set.empty, Set.empty) {
            case ((taskIdSet, flowIdSet), taskContext) =>
              val (myTaskIdSet, myFlowIdSet) = getAllActiveTaskAndFlowIds(taskContext)
              (taskIdSet ++ myTaskIdSet, flowIdSet ++ myFlowIdSet)
          }
      else (Set.empty, Set.empty)
    }

    // below FlowTask
    val (belowTaskIdSet2, belowFlowIdSet2) = {
      // Flow tasks contribute their non-terminal child flows recursively; a task that is both
      // kinds contributes both branches.
      if (givenTaskContext.isFlowTask)
        givenTaskContext.childFlowContext
          .filterNot(_.inTerminalState)
          .foldLeft[(Set[ObjectId], Set[ObjectId])](Set.empty, Set.empty) {
            case ((taskIdSet, flowIdSet), flowContext) =>
              val (myTaskIdSet, myFlowIdSet) = getAllActiveTaskAndFlowIds(flowContext)
              (taskIdSet ++ myTaskIdSet, flowIdSet ++ myFlowIdSet)
          }
      else (Set.empty, Set.empty)
    }

    // The task's own id is always included; flow ids come only from descendant flows.
    val totalTaskIdSet = Set(givenTaskContext.taskId) ++ belowTaskIdSet1 ++ belowTaskIdSet2
    val totalFlowIdSet = belowFlowIdSet1 ++ belowFlowIdSet2

    (totalTaskIdSet, totalFlowIdSet)
  }
}
