package com.quamevex.valeydomain.custom

import com.iteration3.Smile
import com.quamevex.resourceconnector.domain.FlowConnectorDomain
import com.quamevex.valeydomain.spi.FlowRepo

/** How the system picks the user of a task it allocates itself. */
object AllocationStrategy {

  /** The user who completed the latest earlier run of the same task in the flow, when the task comes round again. */
  def sameUser(taskContext: TaskContext): Option[String] =
    taskContext.flowContext.containingTaskContextList(taskContext.name)
      .filter(t => t.taskId != taskContext.taskId && t.isCompleted).flatMap(_.assignedUserName).lastOption

  /** Of the users of the flow's team who work the task's queue, the one with the fewest active tasks. */
  def allocate(taskContext: TaskContext): Option[String] = taskContext.flowContext.teamCode.flatMap { teamCode =>
    val repo = Smile.grab[FlowRepo]
    Smile.grab[FlowConnectorDomain].getUserListForTask(teamCode, taskContext.flowContext.flowName, taskContext.name)
      .sortBy(repo.getNoOfActiveTasks).headOption
  }
}
