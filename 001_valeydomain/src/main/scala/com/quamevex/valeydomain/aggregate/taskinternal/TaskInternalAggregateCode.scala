/*
 * Turns task commands into task and flow events. Each override wraps a handler in its command
 * builder, reads current state through the task and flow domains and the flow registry, and
 * returns the events to raise or a named alternative variant, such as dropped, ex or terminated.
 * The handlers cover creation of top-level tasks, multi-instance children and child flows; saving
 * reduced outputs; allocation; deferred execution; document updates; cancellation that cascades to
 * children; retries; rescue; and timeout bookkeeping. Failures in user-supplied mapping, reduce
 * and exit-check code are caught with Try and become exception events carrying the message and
 * stack trace. Lookups such as getFlow(...).get, getTaskContext and the type casts sit outside
 * Try, so their failures are thrown rather than turned into events.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.Smile
import com.iteration3.smile.{Jsonable, RichT, RichThrowable}
import com.iteration3.smile.flow._
import play.api.libs.json.{JsObject, Json}
import com.iteration3.smile.flow.Flow.getFlow
import org.bson.types.ObjectId
import scala.collection.Map
import scala.util.{Try, Success, Failure}
import com.quamevex.valeydomain
import com.quamevex.resourceconnector.domain.FlowConnectorDomain
import com.quamevex.valeystream.stream._

/**
 * The wildcard import of domainRef makes its members available unqualified to every handler below.
 */
class TaskInternalAggregateCode(domainRef:DomainRef) extends TaskInternalAggregateCommands
{

  import domainRef._

  /**
   * The duplicate guard applies only to top-level tasks. Children created by createChildrenTask
   * all share the child task name, so checking them would drop every sibling after the first. A
   * top-level request whose name already has an active context in the flow becomes TaskDropped
   * with reason "TaskAlreadyExists".
   */
  override def createTask = CreateTaskCommand {
    input =>
    	import input._
      //check for duplicate task, fail and DROP
      val flowContext = flowDomain.getFlowContext(flowId)
      // Runs outside the Try below, so an unknown flow name throws instead of producing
      // TaskCreationException.
      val flow = getFlow(fqFlowName).get
      if (input.parentTaskId.isEmpty && flowContext.containingTaskContextList(taskName).exists(_.isActive)) {
        CreateTaskCommand.EventRaised.dropped(TaskDropped(fqFlowName,flowId,taskName,taskId,"TaskAlreadyExists"))
      } else {
        // Covers the task lookup, JSON parsing, the JsObject cast, input conversion and display-id
        // computation. Input text that parses to a non-object, or fails conversion, ends up as
        // TaskCreationException with the exception class name, message and stack trace.
        val mayBeCreated = Try {
          val taskInput = flow.getTask(taskName).get
            .jsonToTaskInput(Json.parse(inputData).asInstanceOf[JsObject])
          // The display id is derived from the new task id and the flow's current document, so it
          // can reflect document data at creation time.
          val displayId = taskInput.displayId(taskId.toString, flowContext.documentData)
          TaskCreated(fqFlowName,flowId, taskId, index, taskName, taskType, priority, inputData, displayId,
            parentTaskId, source)
        }
        mayBeCreated match {
          case Success(tc) => CreateTaskCommand.EventRaised(tc)
          case Failure(e) => CreateTaskCommand.EventRaised.ex(TaskCreationException(flowId, taskName, parentTaskId, e.getClass.getName, e.getMessage, RichThrowable(e).stackTraceString))
        }
      }
  }

  /**
   * Expands a multi-instance task. inputToMiInput splits the parent input into a list, and each
   * element becomes a TaskCreateRequested with a fresh ObjectId, the child task name and type, and
   * the parent's priority and source. parentTaskId points back to this task, so the children
   * bypass createTask's duplicate guard. Indices are 1-based: three inputs yield indices 1, 2 and
   * 3.
   */
  override def createChildrenTask = CreateChildrenTaskCommand {
    input =>
      import input._
      val taskContext = taskDomain.getTaskContext(taskId)
      val flowContext = taskContext.flowContext
      // The cast throws if the task is not an MiTask; only the mapping call below is guarded.
      val task = taskContext.task.asInstanceOf[MiTask]
      Try(task.inputToMiInput(taskContext.input)) match {
        case Failure(e) =>
          CreateChildrenTaskCommand.EventRaised.mapEx(TaskMapException(taskContext.flowId,taskId,e.toString, RichThrowable(e).stackTraceString))
        case Success(miInputList) =>
          val childTaskRequestList = miInputList.zipWithIndex.map {
            case (miInput,index) =>
              TaskCreateRequested(flowContext.flowName, flowContext.flowId,
                new ObjectId, index = index + 1, task.childTaskName, task.childTask.taskType, taskContext.priority,
                miInput.toJsonString, parentTaskId = taskId.option, source = taskContext.source)
          }
          childTaskRequestList match {
            // An empty split raises NoChildFound instead of an empty request list, since no child
            // would ever complete the parent.
            case Nil => CreateChildrenTaskCommand.EventRaised.noChildFound(NoChildFound(taskId))
            case list => CreateChildrenTaskCommand.EventRaised(list)
          }
      }
  }

  /**
   * Starts a child flow for a FlowTask. The task input is mapped to the child's init document, a
   * new flow id is generated, and a FlowCreateRequested linked back to this task is emitted. A
   * failing mapping becomes TaskMapException.
   */
  override def createChildFlow = CreateChildFlowCommand {
    input =>
      import input._
      val taskContext = taskDomain.getTaskContext(taskId)
      val task = taskContext.task.asInstanceOf[FlowTask]

      // Yields None when the parent flow has no team code. Otherwise FlowConnectorDomain resolves
      // a sub team for the child flow name, which may itself be None.
      def getTeamCodeForChildFlow: Option[String] = {
        taskContext.flowContext.teamCode match {
          case None => None
          case Some(teamCode) =>
            val fcd = Smile.grab[FlowConnectorDomain]
            fcd.getSubTeamCode(teamCode, task.childFlowName)
        }
      }

      Try(task.inputToDocument(taskContext.input)) match {
        case Failure(e) =>
          CreateChildFlowCommand.EventRaised.mapEx(TaskMapException(taskContext.flowId,taskId, e.toString, RichThrowable(e).stackTraceString))
        case Success(flowInitDocument) =>
          val flowId = new ObjectId
          val childFlow = getFlow(task.childFlowName).get
          // Round-trips the init document through JSON into the child flow's document type. A
          // document the child flow cannot read throws here, outside the Try.
          val document = childFlow.jsonToDocumentData(Json.parse(flowInitDocument.toJsonString).asInstanceOf[JsObject])
          document.displayId(flowId.toString, document)
          // The request carries the serialized init document, not the converted one, and the same
          // flowId generated above.
          val fcr = FlowCreateRequested(
            flowId = flowId, teamCode = getTeamCodeForChildFlow,
            flowName = task.childFlowName, flowType = task.childFlowNetName,
            priority = taskContext.priority, initDocument = flowInitDocument.toJsonString, parentTaskId = taskId.option, source = taskContext.source)
          CreateChildFlowCommand.EventRaised(fcr)
      }
  }

  /**
   * Reduce step for a multi-instance task. Only completed children contribute; cancelled or
   * unfinished ones are filtered out. Each child output is parsed with the child task's output
   * type, kept in childrenTaskContextList order, and combined with the original input by
   * miOutputToOutput. A failure becomes TaskReduceException.
   */
  override def saveMiTask = SaveMiTaskCommand {
    input =>
      import input._
      val taskContext = taskDomain.getTaskContext(taskId)
      val task = taskContext.task.asInstanceOf[MiTask]
      val childrenTaskContextList = taskContext.childrenTaskContextList.filter(_.isCompleted)
      val outputList = childrenTaskContextList.map(x => task.childTask.jsonToTaskOutput(x.outputJson))
      val taskInput = taskContext.input
      Try(task.miOutputToOutput(taskInput, outputList)) match {
        case Failure(e) =>
          SaveMiTaskCommand.EventRaised.reduceEx(TaskReduceException(taskContext.flowId,taskId, e.toString, RichThrowable(e).stackTraceString))
        case Success(taskOutput) =>
          SaveMiTaskCommand.EventRaised(TaskOutputSaved(taskId, taskOutput.toJsonString))
      }
  }

  override def saveFlowTask = SaveFlowTaskCommand {
    input =>
      import input._
      val taskContext = taskDomain.getTaskContext(taskId)
      val task = taskContext.task.asInstanceOf[FlowTask]
      // Looks up the child flow's summary by this task's id; .get throws when no child flow
      // summary exists.
      val childFlowSummary = Smile.grab[valeydomain.spi.FlowRepo].readChildFlowSummary(taskContext.taskId).get
      // The child flow definition comes from the summary's fqName, not from task.childFlowName.
      val childFlow = getFlow(childFlowSummary.fqName).get
      val childDocumentData = childFlow.jsonToDocumentData(childFlowSummary.data)
      val taskInput = taskContext.input
      Try(task.documentToOutput(taskInput,childDocumentData)) match {
        case Failure(e) =>
          SaveFlowTaskCommand.EventRaised.reduceEx(TaskReduceException(taskContext.flowId,taskId, e.toString, RichThrowable(e).stackTraceString))
        case Success(output) =>
          SaveFlowTaskCommand.EventRaised(TaskOutputSaved(taskId, output.toJsonString))
      }
  }

  /**
   * Produces a flow task's output without running a child flow. Input is mapped to the child init
   * document, parsed into the child flow's document type, and mapped straight back to output.
   * Nothing is wrapped in Try, so any mapping failure is thrown.
   */
  override def copyInputDocumentOutputFlowTask = CopyInputDocumentOutputFlowTaskCommand {
    input =>
      import input._
      val taskContext = taskDomain.getTaskContext(taskId)
      val task = taskContext.task.asInstanceOf[FlowTask]
      val taskInput = taskContext.input
      val childFlowInitDocument = task.inputToDocument(taskInput)
      val childFlow = getFlow(task.childFlowName).get
      val childFlowDocument = childFlow.jsonToDocumentData(Json.parse(childFlowInitDocument.toJsonString).asInstanceOf[JsObject])
      val output = task.documentToOutput(taskInput, childFlowDocument)
      CopyInputDocumentOutputFlowTaskCommand.EventRaised(TaskOutputSaved(taskId, output.toJsonString))
  }

  /**
   * Allocation order matters: a same-user match wins first. Worker and auto tasks are then
   * assigned to taskContext.name with no reason tag. A ManualTask distribution checks user (pull)
   * before supervisor before custom, so a distribution with both user and supervisor set is
   * pulled. Anything else uses the default strategy. Reason tags are SAME_USER, CUSTOM or SYSTEM.
   */
  override def allocateTask = AllocateTaskCommand {
    input =>
      import input._
      lazy val taskContext = taskDomain.getTaskContext(taskId)
      val task = taskContext.task
      // All three flags are false for non-manual tasks and for manual tasks without a
      // distribution, which sends those to the default strategy.
      lazy val supervisorAllocation = (task.isInstanceOf[ManualTask] && task.asInstanceOf[ManualTask].distribution.isDefined && task.asInstanceOf[ManualTask].distribution.get.supervisor)
      lazy val toBePulled = (task.isInstanceOf[ManualTask] && task.asInstanceOf[ManualTask].distribution.isDefined && task.asInstanceOf[ManualTask].distribution.get.user)
      lazy val custom = (task.isInstanceOf[ManualTask] && task.asInstanceOf[ManualTask].distribution.isDefined && task.asInstanceOf[ManualTask].distribution.get.custom)
      val mayBeSameUser = valeydomain.custom.AllocationStrategy.sameUser(taskContext)
      if (mayBeSameUser.isDefined) {
        AllocateTaskCommand.EventRaised.allocated(TaskAllocated(taskId,mayBeSameUser.get, "SAME_USER".option))
      } else if (task.isInstanceOf[WorkerTask]) {
        AllocateTaskCommand.EventRaised.allocated(TaskAllocated(taskId, taskContext.name, None))
      } else if (task.isInstanceOf[AutoTask]) {
        AllocateTaskCommand.EventRaised.allocated(TaskAllocated(taskId, taskContext.name, None))
      }
      else if (toBePulled)
        AllocateTaskCommand.EventRaised.toBePulled(TaskToBePulled(taskId))
      else if (supervisorAllocation)
        AllocateTaskCommand.EventRaised.tobeAllocated(TaskToBeAllocatedBySupervisor(taskId))
      else if(custom) {
        // The custom allocator is the binding whose name annotation equals the task's fully
        // qualified name; None from it means no resource is available.
        val customAllocation = Smile.grabWithNamedAnnotated[TaskCustomAllocation](task.fqName)
        val taskInput = taskContext.input
        customAllocation.allocate(taskId,taskInput) match {
          case None =>
            AllocateTaskCommand.EventRaised.ru(ResourceUnavailble(taskId))
          case Some(user) =>
            AllocateTaskCommand.EventRaised.allocated(TaskAllocated(taskId,user,"CUSTOM".option))
        }

      }
      else {
        val allocationStrategy = valeydomain.custom.AllocationStrategy
        allocationStrategy.allocate(taskContext) match {
          case None =>
            AllocateTaskCommand.EventRaised.ru(ResourceUnavailble(taskId))
          case Some(user) =>
            AllocateTaskCommand.EventRaised.allocated(TaskAllocated(taskId,user,"SYSTEM".option))
        }
      }
  }

  /**
   * When check is false the task completes at once. Otherwise the TaskDeferredI bound to the
   * task's fqName decides, given input, creation time and an attempt counter that defaults to 1.
   * The event carries the negation of its proceed flag together with its when value.
   */
  override def doDeferredTask = DoDeferredTaskCommand {
    input =>
      import input._
      val taskContext = taskDomain.getTaskContext(taskId)
      val task = taskContext.task
      if (!check) {
        DoDeferredTaskCommand.EventRaised(TaskCompleted(task.name,taskId,taskContext.flowId))
      } else {
        val deferred = Smile.grabWithNamedAnnotated[TaskDeferredI](task.fqName)
        val taskInput = taskContext.input
        val counter2 = counter.getOrElse(1)
        val (proceed,when) = deferred.proceed(taskId,taskInput,taskContext.creationTime,counter2)
        DoDeferredTaskCommand.EventRaised.deferred(TaskDeferred(task.flow.fqName,task.name,taskContext.flowId,taskId, counter2, !proceed, when))
      }
  }

  /**
   * Merges the task's output into the flow's current document via copyFromTaskOutput. The event
   * uses the flowId from the command input, not taskContext.flowId.
   */
  override def updateDocument = UpdateDocumentCommand {
    input =>
      import input._
      val taskContext = taskDomain.getTaskContext(taskId)
      val documentData = taskContext.flowContext.documentData
      val task = taskContext.task
      val newDocumentData = task.copyFromTaskOutput(documentData,taskContext.output)
      UpdateDocumentCommand.EventRaised(FlowDocumentUpdated(flowId, newDocumentData.toJsonString))
  }

  /**
   * A task already in a terminal state yields TaskAlreadyTerminated. A child task yields
   * ChildTaskCancelled so its parent is notified; a top-level task yields TaskCancelled.
   */
  override def cancelLeafTask = CancelLeafTaskCommand {
    input =>
      import input._
      val taskContext = taskDomain.getTaskContext(taskId)
      if (taskContext.inTerminalState)
        CancelLeafTaskCommand.EventRaised.terminated(TaskAlreadyTerminated(taskId,taskContext.flowId))
      else taskContext.parentTaskId match {
        case Some(parentTaskId) =>
          CancelLeafTaskCommand.EventRaised.child(ChildTaskCancelled(taskId,parentTaskId,reason,sourceId))
        case None =>
          CancelLeafTaskCommand.EventRaised(TaskCancelled(taskContext.task.name,taskId,taskContext.flowId,reason,sourceId))
      }
  }

  /**
   * Cancellation of a multi-instance task is two-phase. While any child is non-terminal, the task
   * is marked TaskPendingCancelled and a TaskCancelRequested is raised for each such child. Only
   * once allChildrenTasksTerminated reports true is the task itself cancelled, as a child or
   * top-level event.
   */
  override def cancelMiTask = CancelMiTaskCommand {
    input =>
      import input._
      val taskContext = taskDomain.getTaskContext(taskId)
      if (taskContext.inTerminalState)
        CancelMiTaskCommand.EventRaised.terminated(TaskAlreadyTerminated(taskId,taskContext.flowId))
      else {
        val allChildrenTasksTerminated = taskDomain.allChildrenTasksTerminated(taskId)
        if (allChildrenTasksTerminated)
          taskContext.parentTaskId match {
            case Some(parentTaskId) =>
              CancelMiTaskCommand.EventRaised.childCancelled(ChildTaskCancelled(taskId,parentTaskId,reason,sourceId))
            case None =>
              CancelMiTaskCommand.EventRaised.cancelled(TaskCancelled(taskContext.task.name,taskId,taskContext.flowId,reason,sourceId))
          }
        else {
          val childList = taskContext.childrenTaskContextList.
            filter(_.nonTerminalState).
            map {
            childContext =>
              TaskCancelRequested(childContext.taskId, reason, sourceId)
          }

          // Initiate termination in children tasks
          CancelMiTaskCommand.EventRaised(TaskPendingCancelled(taskId),childList)
        }
      }
  }

  override def cancelFlowTask = CancelFlowTaskCommand {
    input =>
      import input._
      val taskContext = taskDomain.getTaskContext(input.taskId)
      if (taskContext.inTerminalState)
        CancelFlowTaskCommand.EventRaised.terminated(TaskAlreadyTerminated(taskId,taskContext.flowId))
      else {
        // forall on an Option is true for None, so a flow task with no child flow context is
        // cancelled directly.
        val childFlowTerminated = taskContext.childFlowContext.forall(_.inTerminalState)
        if (childFlowTerminated)
          taskContext.parentTaskId match {
            case Some(parentTaskId) =>
              CancelFlowTaskCommand.EventRaised.childCancelled(ChildTaskCancelled(taskId,parentTaskId,reason,sourceId))
            case None =>
              CancelFlowTaskCommand.EventRaised.cancelled(TaskCancelled(taskContext.task.name,taskId,taskContext.flowId,reason,sourceId))
          }
        else {
          // Reached only when childFlowContext is Some with a non-terminal flow, because forall on
          // None is true, so get succeeds here.
          val childFlowContext = taskContext.childFlowContext.get
          val fcr = FlowCancelRequested(childFlowContext.flowId,None,sourceId)
          // Initiate termination in child flow
          CancelFlowTaskCommand.EventRaised(TaskPendingCancelled(taskId),fcr)
        }
      }
  }

  /**
   * Re-runs the auto task's implementation synchronously with its stored input. Any Throwable,
   * including a failed cast of a non-Jsonable result, becomes TaskExecutionException rather than
   * escaping.
   */
  override def retryAuto = RetryAutoCommand {
    input =>
      import input._
      val taskContext = taskDomain.getTaskContext(taskId)
      val autoTask = taskContext.task.asInstanceOf[AutoTask]
      val taskInput = autoTask.jsonToTaskInput(taskContext.inputJson)
      try {
        val output = autoTask.getImpl.execute(taskId,taskInput).asInstanceOf[Jsonable]
        RetryAutoCommand.EventRaised(TaskOutputSaved(taskId, output.toJsonString))
      } catch {
        case e:Throwable =>
          RetryAutoCommand.EventRaised.ex(TaskExecutionException(taskContext.flowId, taskId, e.toString, RichThrowable(e).stackTraceString))
      }
  }

  override def retryWorker = RetryWorkerCommand {
    input =>
      import input._
      val taskContext = taskDomain.getTaskContext(taskId)
      // Re-allocates to the previously assigned user; get throws when the task has no assigned
      // user.
      RetryWorkerCommand.EventRaised(TaskAllocated(taskId,taskContext.assignedUserName.get))
  }

  /**
   * The supplied output is saved in every outcome, because each raised variant carries
   * outputSavedEvent. A thrown exit check becomes exitEx. A non-empty result map raises
   * TaskExitCheckFailed with its keys. An empty map completes the task, as a child or top-level
   * completion.
   */
  override def rescueWorkerTask = RescueWorkerTaskCommand {
    input =>
      import input._

      val outputSavedEvent = TaskOutputSaved(taskId, outputJson)

      val taskContext = taskDomain.getTaskContext(taskId)
      exitCheck(taskContext,outputJson) match {
        case Failure(e) =>
          RescueWorkerTaskCommand.EventRaised.exitEx(outputSavedEvent, TaskExitCheckException(taskContext.flowId, taskId, e.toString, RichThrowable(e).stackTraceString))
        case Success(result) if result.nonEmpty =>
          RescueWorkerTaskCommand.EventRaised(outputSavedEvent, TaskExitCheckFailed(taskId, result.keySet.toList))
        case Success(result) =>
          taskContext.parentTaskId match {
            case Some(parentTaskId) => RescueWorkerTaskCommand.EventRaised.childCompleted(outputSavedEvent, ChildTaskCompleted(taskId, parentTaskId))
            case None => RescueWorkerTaskCommand.EventRaised.completed(outputSavedEvent, TaskCompleted(taskContext.task.name, taskId, taskContext.flowId))
          }
      }
  }

  //utility
  private def exitCheck(taskContext:valeydomain.custom.TaskContext, outputJsonString:String): Try[Map[String, String]] = {
    // a manual task backed by a command ref runs it once the exit check has no failures
    def executeCommandRef: Try[Map[String, String]] = taskContext.task match {
      // The stored output is merged with the submitted output, and keys in the submitted JSON
      // override the stored ones. The command ref's own result map then acts as further exit-check
      // failures for the caller.
      case task:ManualTask if task.isCommandRef =>
        val input = task.jsonToTaskInput(taskContext.inputJson)
        val outputJson = {
          val givenOutputJson = Json.parse(outputJsonString).asInstanceOf[JsObject]
          val existingOutputJson = taskContext.outputJson
          existingOutputJson ++ givenOutputJson
        }
        val output = task.jsonToTaskOutput(outputJson)
        task.getCommandRef.get.execute(taskContext.taskId,input,output)
      case _ => Success(Map())
    }

    // The command ref runs only after the task's own exit check succeeds with no failures; a
    // failed or non-empty check is returned unchanged and the command is skipped.
    taskContext.exitCheck(outputJsonString) match {
      case Success(map) if map.isEmpty => executeCommandRef
      case x => x
    }
  }

  override def endTask = EndTaskCommand {
    input =>
      import input._
      EndTaskCommand.EventRaised(TaskEnded(taskId))
  }

  override def rescueAutoMiFlowTask = RescueAutoMiFlowTaskCommand {
    input =>
      import input._
      // Saves the given output only; unlike rescueWorkerTask there is no exit check or completion
      // event here.
      RescueAutoMiFlowTaskCommand.EventRaised(TaskOutputSaved(taskId, outputJson))
  }

  /**
   * The timeout handlers build the context straight from the task id with TaskContext(taskId)
   * rather than taskDomain, and pass the command's state (and, for scheduling, its time) through
   * to the event unchanged.
   */
  override def scheduleTimeout = ScheduleTimeoutCommand {
    input =>
      import input._
      val taskContext = valeydomain.custom.TaskContext(taskId)
      ScheduleTimeoutCommand.EventRaised(TaskTimeoutScheduled(taskContext.flowId,taskId,taskContext.fqName,state,at))
  }

  override def cancelTimeout = CancelTimeoutCommand {
    input =>
      import input._
      val taskContext = valeydomain.custom.TaskContext(taskId)
      CancelTimeoutCommand.EventRaised(TaskTimeoutCancelled(taskContext.flowId,taskId,state))
  }

  override def satisfyTimeout = SatisfyTimeoutCommand {
    input =>
      import input._
      val taskContext = valeydomain.custom.TaskContext(taskId)
      SatisfyTimeoutCommand.EventRaised(TaskTimeoutSatisfied(taskContext.flowId,taskId,state))
  }

}
