/*
 * Turns task commands into task-stream events. Each override passes a function to its command's
 * companion and returns that command's EventRaised, and most of them first load the task's
 * TaskContext through domainRef.taskDomain.getTaskContext to add the flow id, name, parent or
 * assignee. complete, recheck and saveAndComplete first run a two-stage exit check, whose outcome
 * decides between an exception event, a failed-check event and a completion event. That completion
 * event differs for child tasks and top-level tasks. The pull commands get a FlowRepo or
 * FlowConnectorDomain through grab to pick the task to allocate, and also return its id. The class
 * keeps no state besides domainRef.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.Smile.grab
import com.iteration3.smile.RichT
import com.iteration3.smile.RichThrowable
import com.iteration3.smile.flow.ManualTask
import com.iteration3.smile.flow.Task
import com.quamevex.resourceconnector.domain.FlowConnectorDomain
import com.quamevex.valey.enums.TaskType
import com.quamevex.valeydomain.aggregate.task.AddTagCommand
import com.quamevex.valeydomain.aggregate.task.ChangePriorityCommand
import com.quamevex.valeydomain.aggregate.task.CompleteCommand
import com.quamevex.valeydomain.aggregate.task.CompleteIfPossibleCommand
import com.quamevex.valeydomain.aggregate.task.DeallocateCommand
import com.quamevex.valeydomain.aggregate.task.DeallocateAllCommand
import com.quamevex.valeydomain.aggregate.task.AssignCommand
import com.quamevex.valeydomain.aggregate.task.ReassignCommand
import com.quamevex.valeydomain.aggregate.task.ForceCompleteCommand
import com.quamevex.valeydomain.aggregate.task.ProceedCommand
import com.quamevex.valeydomain.aggregate.task.PullCommand
import com.quamevex.valeydomain.aggregate.task.PullAnyCommand
import com.quamevex.valeydomain.aggregate.task.PullTaskCommand
import com.quamevex.valeydomain.aggregate.task.RemoveTagCommand
import com.quamevex.valeydomain.aggregate.task.RemoveTagValueCommand
import com.quamevex.valeydomain.aggregate.task.RescueCommand
import com.quamevex.valeydomain.aggregate.task.ResumeCommand
import com.quamevex.valeydomain.aggregate.task.RetryCommand
import com.quamevex.valeydomain.aggregate.task.SaveAndCompleteCommand
import com.quamevex.valeydomain.aggregate.task.SaveCommand
import com.quamevex.valeydomain.aggregate.task.StartCommand
import com.quamevex.valeydomain.aggregate.task.SuspendCommand
import com.quamevex.valeydomain.custom.TaskContext
import com.quamevex.valeydomain.spi.FlowRepo
import com.quamevex.valeystream.stream.CommentAddedToTask
import com.quamevex.valeystream.stream.ChildTaskCompleted
import com.quamevex.valeystream.stream.FlowPriorityChangeRequested
import com.quamevex.valeystream.stream.TaskTagAdded
import com.quamevex.valeystream.stream.ChildTaskForceCompleted
import com.quamevex.valeystream.stream.TaskCompleted
import com.quamevex.valeystream.stream.TaskAllocated
import com.quamevex.valeystream.stream.TaskForceCompleted
import com.quamevex.valeystream.stream.TaskPriorityChangeRequested
import com.quamevex.valeystream.stream.TaskProceedRequested
import com.quamevex.valeystream.stream.TaskTagRemoved
import com.quamevex.valeystream.stream.TaskTagValueRemoved
import com.quamevex.valeystream.stream.TaskExitCheckException
import com.quamevex.valeystream.stream.TaskExitCheckFailed
import com.quamevex.valeystream.stream.TaskPriorityChanged
import com.quamevex.valeystream.stream.TaskOutputSaved
import com.quamevex.valeystream.stream.TaskReassigned
import com.quamevex.valeystream.stream.TaskCancelled
import com.quamevex.valeystream.stream.TaskCancelRequested
import com.quamevex.valeystream.stream.ChildTaskCancelled
import com.quamevex.valeystream.stream.TaskRequestToCompleteIfPossible
import com.quamevex.valeystream.stream.TaskRescueRequested
import com.quamevex.valeystream.stream.TaskResumed
import play.api.libs.json.JsObject
import com.quamevex.valeystream.stream.TaskStarted
import com.quamevex.valeystream.stream.TaskSuspended
import com.quamevex.valeystream.stream.TaskRetryRequested
import play.api.libs.json.Json
import scala.util.Failure
import scala.util.Success
import com.quamevex.valeystream.stream.TaskDeallocated

/**
 * Task aggregate root implementation.
 */
class TaskAggregateCode(domainRef: DomainRef) extends TaskAggregateCommands {

  /**
   * The event needs the task's flow id, so the task context is loaded even though only the task
   * id, user name and comment come from the input.
   */
  override def addComment: (AddCommentCommand.Input, AddCommentCommand.Pre) => AddCommentCommand.EventRaised = AddCommentCommand { input =>
    val taskContext = domainRef.taskDomain.getTaskContext(input.taskId)
    AddCommentCommand.EventRaised(CommentAddedToTask(taskContext.flowId, input.taskId, input.userName, input.comment))
  }

  /**
   * Tag events put the flow id first, then the task id, key and value, all taken as given.
   */
  override def addTag: (AddTagCommand.Input, AddTagCommand.Pre) => AddTagCommand.EventRaised = AddTagCommand { input =>
    val taskContext = domainRef.taskDomain.getTaskContext(input.taskId)
    AddTagCommand.EventRaised(TaskTagAdded(taskContext.flowId, input.taskId, input.key, input.value))
  }

  /**
   * Removes a tag by key alone; removeTagValue below also names the value.
   */
  override def removeTag: (RemoveTagCommand.Input, RemoveTagCommand.Pre) => RemoveTagCommand.EventRaised = RemoveTagCommand { input =>
    val taskContext = domainRef.taskDomain.getTaskContext(input.taskId)
    RemoveTagCommand.EventRaised(TaskTagRemoved(taskContext.flowId, input.taskId, input.key))
  }

  override def removeTagValue: (RemoveTagValueCommand.Input, RemoveTagValueCommand.Pre) => RemoveTagValueCommand.EventRaised =
    RemoveTagValueCommand { input =>
      val taskContext = domainRef.taskDomain.getTaskContext(input.taskId)
      RemoveTagValueCommand.EventRaised(TaskTagValueRemoved(taskContext.flowId, input.taskId, input.key, input.value))
    }

  /**
   * TaskStarted takes the task id before the flow id, unlike the comment and tag events, and also
   * carries the context's task name.
   */
  override def start: (StartCommand.Input, StartCommand.Pre) => StartCommand.EventRaised = StartCommand { input =>
    val taskContext = domainRef.taskDomain.getTaskContext(input.taskId)
    StartCommand.EventRaised(TaskStarted(input.taskId, taskContext.flowId, taskContext.name))
  }

  /**
   * No context lookup: the dataJson string goes into the event unchanged.
   */
  override def save: (SaveCommand.Input, SaveCommand.Pre) => SaveCommand.EventRaised = SaveCommand { input =>
    SaveCommand.EventRaised(TaskOutputSaved(input.taskId, input.dataJson))
  }

  /**
   * The exit-check result picks the event. A Failure gives exitEx. A non-empty map gives
   * exitFailed, which keeps only the keys: Map("amount" -> "too low") yields List("amount"). An
   * empty map gives a completion.
   */
  override def complete: (CompleteCommand.Input, CompleteCommand.Pre) => CompleteCommand.EventRaised = CompleteCommand { input =>
    val taskContext = domainRef.taskDomain.getTaskContext(input.taskId)
    exitCheck(taskContext) match {
      case Failure(e) =>
        // The error text and stack trace are recorded in an event rather than rethrown.
        CompleteCommand.EventRaised.exitEx(TaskExitCheckException(taskContext.flowId, input.taskId, e.toString, e.stackTraceString))
      case Success(result) =>
        if (result.nonEmpty)
          CompleteCommand.EventRaised.exitFailed(TaskExitCheckFailed(input.taskId, result.keySet.toList))
        else {
          // When a parent task is set, completion is reported to that parent as
          // ChildTaskCompleted. Otherwise TaskCompleted carries the task name and flow id.
          if (taskContext.parentTaskId.isDefined)
            CompleteCommand.EventRaised.childCompleted(ChildTaskCompleted(input.taskId, taskContext.parentTaskId.get))
          else
            CompleteCommand.EventRaised.completed(TaskCompleted(taskContext.task.name, input.taskId, taskContext.flowId))
        }
    }

  }

  /**
   * Skips the exit check entirely and makes the same child or top-level split as complete, passing
   * the user's comment into either event.
   */
  override def forceComplete: (ForceCompleteCommand.Input, ForceCompleteCommand.Pre) => ForceCompleteCommand.EventRaised =
    ForceCompleteCommand { input =>
      val taskContext = domainRef.taskDomain.getTaskContext(input.taskId)
      if (taskContext.parentTaskId.isDefined)
        ForceCompleteCommand.EventRaised.childCompleted(ChildTaskForceCompleted(input.taskId, taskContext.parentTaskId.get, input.comment))
      else
        ForceCompleteCommand.EventRaised.completed(TaskForceCompleted(taskContext.task.name, input.taskId, taskContext.flowId, input.comment))
    }

  /**
   * Records only the request; no context lookup or exit check happens here.
   */
  override def completeIfPossible: (CompleteIfPossibleCommand.Input, CompleteIfPossibleCommand.Pre) => CompleteIfPossibleCommand.EventRaised =
    CompleteIfPossibleCommand { input =>
      CompleteIfPossibleCommand.EventRaised(TaskRequestToCompleteIfPossible(input.taskId))
    }

  /**
   * Both branches use the fixed reason "nudge cancel" and pass the task's own id as the last
   * argument. The child branch names the parent, and the top-level branch adds the task name and
   * flow id.
   */
  override def cancelIfPossible: (CancelIfPossibleCommand.Input, CancelIfPossibleCommand.Pre) => CancelIfPossibleCommand.EventRaised =
    CancelIfPossibleCommand { input =>
      val taskContext = domainRef.taskDomain.getTaskContext(input.taskId)
      if (taskContext.parentTaskId.isDefined)
        CancelIfPossibleCommand.EventRaised.child(
          ChildTaskCancelled(input.taskId, taskContext.parentTaskId.get, "nudge cancel".option, input.taskId))
      else
        CancelIfPossibleCommand.EventRaised(
          TaskCancelled(taskContext.task.name, input.taskId, taskContext.flowId, "nudge cancel".option, input.taskId))

    }

  /**
   * Raises a cancel request only, with the input reason; unlike cancelIfPossible there is no
   * parent check.
   */
  override def cancel: (CancelCommand.Input, CancelCommand.Pre) => CancelCommand.EventRaised = CancelCommand { input =>
    CancelCommand.EventRaised(TaskCancelRequested(input.taskId, input.reason, input.taskId))
  }

  /**
   * outputSavedEvent is built first and goes into every branch. The output is therefore recorded
   * even when the exit check throws or reports failing keys, and the check itself runs against the
   * submitted output.
   */
  override def saveAndComplete: (SaveAndCompleteCommand.Input, SaveAndCompleteCommand.Pre) => SaveAndCompleteCommand.EventRaised =
    SaveAndCompleteCommand { input =>
      val outputSavedEvent = TaskOutputSaved(input.taskId, input.outputJson)

      val taskContext = domainRef.taskDomain.getTaskContext(input.taskId)
      exitCheck(taskContext, input.outputJson) match {
        case Failure(e) =>
          SaveAndCompleteCommand.EventRaised.exitEx(outputSavedEvent, TaskExitCheckException(taskContext.flowId, input.taskId, e.toString, e.stackTraceString))
        case Success(result) =>
          if (result.nonEmpty)
            SaveAndCompleteCommand.EventRaised(outputSavedEvent, TaskExitCheckFailed(input.taskId, result.keySet.toList))
          else {
            if (taskContext.parentTaskId.isDefined)
              SaveAndCompleteCommand.EventRaised.childCompleted(outputSavedEvent, ChildTaskCompleted(input.taskId, taskContext.parentTaskId.get))
            else
              SaveAndCompleteCommand.EventRaised.completed(outputSavedEvent, TaskCompleted(taskContext.task.name, input.taskId, taskContext.flowId))
          }
      }

    }

  /**
   * Two stages. taskContext.exitCheck runs first. The command ref runs only when that stage
   * succeeds with an empty map, so a non-empty map or a Failure is returned as is. For example,
   * Success(Map("x" -> "missing")) stops before any command ref runs.
   */
  private def exitCheck(taskContext: TaskContext): scala.util.Try[scala.collection.Map[String, String]] = {

    def executeCommandRef: scala.util.Try[scala.collection.Map[String, String]] = {

      taskContext.task match {
        // just for manual task with commandRef
        case task: ManualTask if task.isCommandRef =>

          // Stored input and output JSON are turned into the task's typed values before the
          // command receives them.
          val input = task.jsonToTaskInput(taskContext.inputJson)
          val output = task.jsonToTaskOutput(taskContext.outputJson)

          task.getCommandRef.get.execute(taskContext.taskId, input, output)

        case _ => Success(scala.collection.Map())
      }
    }

    taskContext.exitCheck match {
      case Success(map) if map.isEmpty => executeCommandRef
      case x => x
    }
  }

  /**
   * Same two stages, but the first stage sees the submitted output string, and the command ref
   * sees that output merged over the stored one.
   */
  private def exitCheck(taskContext: TaskContext, outputJsonString: String): scala.util.Try[scala.collection.Map[String, String]] = {

    def executeCommandRef: scala.util.Try[scala.collection.Map[String, String]] = {

      taskContext.task match {
        // just for manual task with commandRef
        case task: ManualTask if task.isCommandRef =>

          val input = task.jsonToTaskInput(taskContext.inputJson)
          // The string must hold a JSON object. Json.parse throws on malformed text and the cast
          // throws for other JSON values, and these exceptions are raised directly rather than
          // returned as a Failure.
          val givenOutputJson = Json.parse(outputJsonString).asInstanceOf[JsObject]
          val existingOutputJson = taskContext.outputJson
          // On a key clash the submitted value wins: stored {"a":1,"b":2} merged with submitted
          // {"b":3} gives {"a":1,"b":3}.
          val outputJson = existingOutputJson ++ givenOutputJson

          val output = task.jsonToTaskOutput(outputJson)

          task.getCommandRef.get.execute(taskContext.taskId, input, output)

        case _ => Success(scala.collection.Map())
      }
    }

    taskContext.exitCheck(outputJsonString) match {
      case Success(map) if map.isEmpty => executeCommandRef
      case x => x
    }
  }

  /**
   * Re-runs the stored-output exit check and picks among the same outcomes as complete: exception,
   * failed keys, child completion or top-level completion.
   */
  override def recheck: (RecheckCommand.Input, RecheckCommand.Pre) => RecheckCommand.EventRaised = RecheckCommand { input =>
    val taskContext = domainRef.taskDomain.getTaskContext(input.taskId)
    exitCheck(taskContext) match {
      case Failure(e) =>
        RecheckCommand.EventRaised.exitEx(TaskExitCheckException(taskContext.flowId, input.taskId, e.toString, e.stackTraceString))
      case Success(result) =>
        if (result.nonEmpty)
          RecheckCommand.EventRaised.exitFailed(TaskExitCheckFailed(input.taskId, result.keySet.toList))
        else {
          if (taskContext.parentTaskId.isDefined) {
            RecheckCommand.EventRaised.childCompleted(ChildTaskCompleted(input.taskId, taskContext.parentTaskId.get))
          }
          else
            RecheckCommand.EventRaised.completed(TaskCompleted(taskContext.task.name, input.taskId, taskContext.flowId))
        }
    }
  }

  /**
   * Passes the supplied output JSON along with the rescue request.
   */
  override def rescue: (RescueCommand.Input, RescueCommand.Pre) => RescueCommand.EventRaised = RescueCommand { input =>
    RescueCommand.EventRaised(TaskRescueRequested(input.taskId, input.outputJson))
  }

  override def changePriority: (ChangePriorityCommand.Input, ChangePriorityCommand.Pre) => ChangePriorityCommand.EventRaised =
    ChangePriorityCommand { input =>
      val taskContext = domainRef.taskDomain.getTaskContext(input.taskId)
      // The old priority comes from the context and the new one from the input, and this change
      // event is included for every task type.
      val taskPriorityChanged = TaskPriorityChanged(taskContext.flowId, input.taskId, taskContext.priority, input.priority)

      taskContext.taskType match {
        // Simple task types emit only their own priority change.
        case TaskType.AUTO | TaskType.WORKER | TaskType.NOP | TaskType.MANUAL =>
          ChangePriorityCommand.EventRaised(taskPriorityChanged)
        // A multi-instance parent also asks each active child task to take the new priority.
        // Inactive children are skipped, so with no active children the list is empty.
        case TaskType.MI =>
          val childrenList = taskContext
            .childrenTaskContextList
            .filter(_.isActive)
            .map { childTaskContext =>
              TaskPriorityChangeRequested(childTaskContext.taskId, input.priority)
            }
          ChangePriorityCommand.EventRaised.miParent(taskPriorityChanged, childrenList)
        // A flow task forwards the new priority to its active child flow, addressed by the child's
        // flow id.
        case TaskType.FLOW =>
          val childPriorityChanged = taskContext
            .childFlowContext
            .filter(_.isActive)
            .map { childFlowContext =>
              FlowPriorityChangeRequested(childFlowContext.flowId, input.priority)
            }
          ChangePriorityCommand.EventRaised.flowParent(taskPriorityChanged, childPriorityChanged)
      }

    }

  /**
   * Retry, suspend and resume only wrap the task id, plus the reason for suspend, with no context
   * lookup.
   */
  override def retry: (RetryCommand.Input, RetryCommand.Pre) => RetryCommand.EventRaised = RetryCommand { input =>
    RetryCommand.EventRaised(TaskRetryRequested(input.taskId))
  }

  override def suspend: (SuspendCommand.Input, SuspendCommand.Pre) => SuspendCommand.EventRaised = SuspendCommand { input =>
    SuspendCommand.EventRaised(TaskSuspended(input.taskId, input.reason))
  }

  override def resume: (ResumeCommand.Input, ResumeCommand.Pre) => ResumeCommand.EventRaised = ResumeCommand { input =>
    ResumeCommand.EventRaised(TaskResumed(input.taskId))
  }

  /**
   * assignedUserName.get requires the task to be assigned. On None it throws
   * NoSuchElementException before any event is built.
   */
  override def deallocate: (DeallocateCommand.Input, DeallocateCommand.Pre) => DeallocateCommand.EventRaised = DeallocateCommand { input =>
    val taskContext = domainRef.taskDomain.getTaskContext(input.taskId)
    DeallocateCommand.EventRaised(
      TaskDeallocated(taskContext.flowId, input.taskId, taskContext.assignedUserName.get, input.whoDidItUserName)
    )
  }

  /**
   * Reads the user's task summaries, wraps each in a TaskContext and keeps those that
   * belongsToUser holds for. It then emits one TaskDeallocated per kept task, or an empty list if
   * none are kept.
   */
  override def deallocateAll: (DeallocateAllCommand.Input, DeallocateAllCommand.Pre) => DeallocateAllCommand.EventRaised = DeallocateAllCommand {
    input =>

      val taskContextList = grab[FlowRepo]
        .readUserTaskSummaryList(input.userName)
        .map(new TaskContext(_))
        .filter(_.belongsToUser)

      val eventList = taskContextList
        .map { taskContext =>
          // Each event records the current assignee from its context and the user who triggered
          // the bulk deallocation.
          TaskDeallocated(taskContext.flowId, taskContext.taskId, taskContext.assignedUserName.get, input.whoDidItUserName)
        }

      DeallocateAllCommand.EventRaised(eventList)
  }

  /**
   * No context lookup, so the event holds only the target user and the actor, not any previous
   * assignee.
   */
  override def assign: (AssignCommand.Input, AssignCommand.Pre) => AssignCommand.EventRaised = AssignCommand { input =>
    AssignCommand.EventRaised(
      TaskAllocated(input.taskId, input.toUserName, input.whoDidItUserName)
    )
  }

  override def reassign: (ReassignCommand.Input, ReassignCommand.Pre) => ReassignCommand.EventRaised = ReassignCommand { input =>
    // The previous assignee comes from the context through .get, so reassigning an unassigned task
    // throws.
    val taskContext = domainRef.taskDomain.getTaskContext(input.taskId)
    ReassignCommand.EventRaised(
      TaskReassigned(taskContext.flowId, input.taskId, taskContext.assignedUserName.get, input.toUserName, input.whoDidItUserName)
    )
  }

  /**
   * Connector is forcing a pull for a specific user.
   */
  override def pullAny: (PullAnyCommand.Input, PullAnyCommand.Pre) => (PullAnyCommand.EventRaised, PullAnyCommand.Output) = PullAnyCommand { input =>

    // Builds the worker's (team code, task name) pairs from the connector, and the repo picks the
    // top task id among them.
    val flowConnectorDomain = grab[FlowConnectorDomain]

    val taskListForWorker =
      flowConnectorDomain.getTaskListForWorker(input.userName)
        .map { x =>
          x.teamCode -> x.taskName
        }

    val topTaskId = grab[FlowRepo].readTopTaskIdToBePulled(taskListForWorker)

    // The Option from the repo drives both results: with no task found, no allocation event is
    // raised and the output is None.
    val event = topTaskId.map { x =>
      // The user allocates the task to themselves, so their name is both the assignee and the
      // actor.
      TaskAllocated(x, input.userName, input.userName.option)
    }

    PullAnyCommand.EventRaised(event) -> PullAnyCommand.Output(topTaskId)
  }

  /**
   * User is forcing a pull for a specific taskName
   */
  override def pull: (PullCommand.Input, PullCommand.Pre) => (PullCommand.EventRaised, PullCommand.Output) = PullCommand { input =>

    // check if usual pull is possible with this task name
    val task = Task.getTask(input.fqFlowName, input.taskName).get
    // Only a manual task with a distribution whose user flag is set can be pulled by name.
    // Task.getTask(...).get throws if the flow and task name are unknown.
    val toBePulled =
      task match {
        case task: ManualTask if task.distribution.isDefined && task.distribution.get.user =>
          true
        case _ => false
      }

    // When the task is not pullable the repo is not queried, and the event and output both end up
    // empty.
    val topTaskId =
      if (toBePulled) grab[FlowRepo].readTopTaskIdToBePulled(input.teamCode, input.taskName, input.userName)
      else None

    val event = topTaskId.map { x =>
      TaskAllocated(x, input.userName, input.userName.option)
    }

    PullCommand.EventRaised(event) -> PullCommand.Output(topTaskId)
  }

  /**
   * Allocates the given task id to the user directly, with the user as the actor; no lookup or
   * availability check happens here.
   */
  override def pullTask: (PullTaskCommand.Input, PullTaskCommand.Pre) => PullTaskCommand.EventRaised = PullTaskCommand { input =>
    PullTaskCommand.EventRaised(
      TaskAllocated(input.taskId, input.userName, input.userName.option)
    )
  }

  /**
   * The context is loaded only to add the flow id to the proceed request.
   */
  override def proceed: (ProceedCommand.Input, ProceedCommand.Pre) => ProceedCommand.EventRaised = ProceedCommand { input =>
    val taskContext = domainRef.taskDomain.getTaskContext(input.taskId)
    ProceedCommand.EventRaised(
      TaskProceedRequested(taskContext.flowId, input.taskId)
    )
  }

}
