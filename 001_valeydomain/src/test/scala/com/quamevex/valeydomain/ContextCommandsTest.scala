/*
 * Runs flow-level and task-level commands through their fixtures over the setup that
 * DomainTestBase provides. Each test gives prior events, issues one command, and checks the events
 * it raised, its output or its failed requirements. Several tests also read the write-model rows
 * or the event stream, which shows that events are projected and kept in order.
 */
package com.quamevex.valeydomain

import com.iteration3.Smile
import com.iteration3.smile.{JsonConverter, ObjectId}
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeydomain.aggregate.{flow => f, task => t}
import com.quamevex.valeydomain.domain.FlowDomain
import com.quamevex.valeymongo.futurecommententry.FutureCommentEntryQuery
import com.quamevex.valeymongo.taskentry.TaskEntryQuery
import com.quamevex.valeymongo.tasktag.TaskTagQuery
import com.quamevex.valeystream.stream._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json

/** Commands that read flows and tasks through the domain's FlowRepo. */
class ContextCommandsTest extends DomainTestBase {
  /**
   * The task's tags as key and value pairs sorted by key and then value, so the assertions do not
   * depend on the order rows are returned in.
   */
  def tags = TaskTagQuery().taskEntry_oid.is(taskId).find().map(t => t.key -> t.value).sorted
  /**
   * The events that take the task through CREATED, TO_BE_PULLED, ALLOCATED to ann, and STARTED in
   * Review.
   */
  val started = List(flowCreated, taskCreated, TaskToBePulled(taskId), TaskAllocated(taskId, "ann"), TaskStarted(taskId, flowId, "Review"))

  @Test def releaseCreatesTheParkedFlowsWhoseParentTaskIsActiveAndThoseWithoutParent(): Unit = {
    // Builds a parked flow with a fresh id and no team, under the given parent task or under none.
    def parked(parent: Option[ObjectId]) = FlowStalled(new ObjectId, None, flowName, "Default", 1, "{}", "c", "F", parent, None, None)
    val (child, orphan) = (parked(Some(taskId)), parked(None))
    // The task is created, so the child's parent is active, and both parked flows should come
    // back. Release unsets the stall first, then recreates each parked flow with its own fields,
    // keeping the child's parent Some(taskId).
    val checker = new f.ReleaseCommandFixture().given(flowCreated, taskCreated, FlowStallSet(flowName, None), child, orphan)
      .when(f.ReleaseCommand.Input(flowName))
    assertEquals(List(FlowStallUnset(flowName, None), FlowCreated(child.flowId, None, flowName, "Default", 1, "{}", "c", "F", Some(taskId), None, None),
      FlowCreated(orphan.flowId, None, flowName, "Default", 1, "{}", "c", "F", None, None, None)), checker.events)
    assertFalse(Smile.grab[FlowDomain].isFlowStalled(flowName, "Default"))
  }

  /**
   * The flow has an active Review task, so the comment is attached straight to taskId.
   */
  @Test def addCommentToTaskGoesToTheActiveTask(): Unit =
    assertEquals(List(CommentAddedToTask(flowId, taskId, "ann", "fine")), new f.AddCommentToTaskCommandFixture()
      .given(flowCreated, taskCreated).when(f.AddCommentToTaskCommand.Input(flowId, "Review", "fine", "ann")).events)

  /**
   * No Review task exists yet, so the command raises the "later" event and stores the comment as a
   * future-comment row for the flow.
   */
  @Test def addCommentToTaskIsKeptUntilTheTaskAppears(): Unit = {
    val checker = new f.AddCommentToTaskCommandFixture().given(flowCreated).when(f.AddCommentToTaskCommand.Input(flowId, "Review", "fine", "ann"))
    assertEquals(List(CommentAddedToTaskLater(flowId, "Review", "ann", "fine")), checker.events)
    assertEquals(List("fine"), FutureCommentEntryQuery().flowId.is(flowId).find().map(_.comment))
  }

  @Test def taskAddTagStoresTheTag(): Unit = {
    val checker = new t.AddTagCommandFixture().given(flowCreated, taskCreated).when(t.AddTagCommand.Input(taskId, "k", "v"))
    assertEquals(List(TaskTagAdded(flowId, taskId, "k", "v")), checker.events)
    assertEquals(List("k" -> "v"), tags)
  }

  /**
   * The key k has values v1 and v2, and removing k drops both rows, leaving only j.
   */
  @Test def taskRemoveTagDropsEveryValueOfTheKey(): Unit = {
    val checker = new t.RemoveTagCommandFixture().given(flowCreated, taskCreated, TaskTagAdded(flowId, taskId, "k", "v1"),
      TaskTagAdded(flowId, taskId, "k", "v2"), TaskTagAdded(flowId, taskId, "j", "v")).when(t.RemoveTagCommand.Input(taskId, "k"))
    assertEquals(List(TaskTagRemoved(flowId, taskId, "k")), checker.events)
    assertEquals(List("j" -> "v"), tags)
  }

  /**
   * Only the matching pair is removed, so k keeps v2.
   */
  @Test def taskRemoveTagValueDropsOneValue(): Unit = {
    val checker = new t.RemoveTagValueCommandFixture().given(flowCreated, taskCreated, TaskTagAdded(flowId, taskId, "k", "v1"),
      TaskTagAdded(flowId, taskId, "k", "v2")).when(t.RemoveTagValueCommand.Input(taskId, "k", "v1"))
    assertEquals(List(TaskTagValueRemoved(flowId, taskId, "k", "v1")), checker.events)
    assertEquals(List("k" -> "v2"), tags)
  }

  /**
   * ann's config gives her the Test::Order.Review queue, so the pulled task is allocated to her,
   * and the output carries its id. bob has no queue and no events exist, so he gets no events and
   * None.
   */
  @Test def pullAnyGivesTheUserATaskOfHerQueues(): Unit = {
    val ann = new t.PullAnyCommandFixture().given(flowCreated, taskCreated, TaskToBePulled(taskId)).when(t.PullAnyCommand.Input("ann"))
    assertEquals((List(TaskAllocated(taskId, "ann", Some("ann"))), t.PullAnyCommand.Output(Some(taskId))), (ann.events, ann.output))
    val bob = new t.PullAnyCommandFixture().given().when(t.PullAnyCommand.Input("bob"))
    assertEquals((Nil, t.PullAnyCommand.Output(None)), (bob.events, bob.output))
  }

  /**
   * The stream equals the given events followed by the raised ones. The fixture therefore writes
   * the givens to the stream too, and keeps them in order. The task row then reads COMPLETED with
   * the saved JSON as its output.
   */
  @Test def eventsReachTheWriteModelInOrder(): Unit = {
    val checker = new t.SaveAndCompleteCommandFixture().given(started: _*).when(t.SaveAndCompleteCommand.Input(taskId, """{"ok":true}"""))
    val raised = List(TaskOutputSaved(taskId, """{"ok":true}"""), TaskCompleted("Review", taskId, flowId))
    assertEquals(raised, checker.events)
    assertEquals(started ++ raised, stream)
    val row = TaskEntryQuery.findById(taskId).get
    assertEquals((TaskState.COMPLETED, Json.obj("ok" -> true)), (row.state, JsonConverter.fromDbObject(row.outputData)))
  }

  @Test def completeFinishesAStartedManualTaskOnce(): Unit = {
    assertEquals(List(TaskCompleted("Review", taskId, flowId)),
      new t.CompleteCommandFixture().given(started: _*).when(t.CompleteCommand.Input(taskId)).events)
    // With no events given, the task is not in a savable state, so the only failed requirement is
    // taskInSaveState.
    assertEquals(Set("taskInSaveState"), new t.CompleteCommandFixture().given().when(t.CompleteCommand.Input(taskId)).requireFailures.keySet)
  }
}
