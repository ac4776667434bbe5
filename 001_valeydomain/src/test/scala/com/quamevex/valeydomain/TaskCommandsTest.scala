/*
 * Runs PullTaskCommand over DomainTestBase's flow and task, reading the task's write-model row
 * after each command. A pull of a task marked to be pulled allocates it. A pull of a task still in
 * CREATED fails the taskState requirement and changes neither the stream nor the row.
 */
package com.quamevex.valeydomain

import com.quamevex.valey.enums.TaskState
import com.quamevex.valeydomain.aggregate.task._
import com.quamevex.valeymongo.taskentry.TaskEntryQuery
import com.quamevex.valeystream.stream._
import org.junit.Assert._
import org.junit.Test

class TaskCommandsTest extends DomainTestBase {
  /**
   * Re-read on each access, so every assertion sees the row as it stands at that point.
   */
  def row = TaskEntryQuery.findById(taskId).get

  @Test def pullTaskGivesTheTaskToTheUser(): Unit = {
    // bob is named directly and has no queue in the config, yet the pull by task id is accepted.
    val checker = new PullTaskCommandFixture().given(flowCreated, taskCreated, TaskToBePulled(taskId))
      .when(PullTaskCommand.Input(taskId, "bob"))
    assertEquals(List(TaskAllocated(taskId, "bob", Some("bob"))), checker.events)
    assertEquals((TaskState.ALLOCATED, Some("bob")), (row.state, row.assignedUserName))
  }

  @Test def pullTaskOfATaskNotToBePulledRaisesAndWritesNothing(): Unit = {
    // Without TaskToBePulled the task is still CREATED, so the taskState requirement fails.
    val checker = new PullTaskCommandFixture().given(flowCreated, taskCreated).when(PullTaskCommand.Input(taskId, "bob"))
    assertEquals(Set("taskState"), checker.requireFailures.keySet)
    assertEquals(List(flowCreated, taskCreated), stream)
    assertEquals((TaskState.CREATED, None), (row.state, row.assignedUserName))
  }
}
