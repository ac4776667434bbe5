/*
 * Runs the demo flows end to end against the program started once for the class: commands go in
 * through the flow and task aggregates' Future-returning methods, and the tests then poll the read
 * side until the expected state shows up. That read side is FlowRepo's summaries and the event
 * streams read back with ValeyStreamWriter.readAfter. Every test shares one started program and
 * one Mongo, so each lookup filters by its own flow or task id. Nothing may be grabbed from Smile
 * before the @BeforeClass start has run.
 */
package com.quamevex.valeyapp

import com.iteration3.Smile
import com.iteration3.smile.{DateTime, ObjectId}
import com.iteration3.smile.domain.command.CommandRequireException
import com.iteration3.smile.stream.{Event, EventContext}
import com.quamevex.valey.enums.{FlowState, TaskState}
import com.quamevex.valey.enums.TaskState._
import com.quamevex.valeydomain.aggregate.flow.FlowAggregate
import com.quamevex.valeydomain.aggregate.task.TaskAggregate
import com.quamevex.valeydomain.aggregate.taskinternal.TaskInternalAggregate
import com.quamevex.valeydomain.spi.{FlowRepo, TaskSummary}
import com.quamevex.valeymongo.flowstalledentry.FlowStalledEntryQuery
import com.quamevex.valeymongo.futurecommententry.FutureCommentEntryQuery
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import play.api.libs.json.Json
import scala.concurrent.{Await, Future}
import scala.concurrent.duration._
import scala.util.Try

object EngineTest {
  @BeforeClass def start(): Unit = Main.start(MainTest.conf)
  @AfterClass def stop(): Unit = Main.stop()
}

/** The demo flows run by the started program: commands through the aggregates' Future forms, the rest by the engine. */
class EngineTest {
  /**
   * These are defs rather than vals, so each use looks the instance up in Smile afresh, including
   * after a test restarts the program.
   */
  def flows = Smile.grab[FlowAggregate]
  def tasks = Smile.grab[TaskAggregate]
  def repo = Smile.grab[FlowRepo]
  /**
   * Blocks for at most 30 s; a failed future rethrows its exception here, which is what
   * aFailedRequirementFailsTheFuture relies on.
   */
  def await[T](f: Future[T]): T = Await.result(f, 30.seconds)
  def create(net: String, document: String, priority: Int = 1): ObjectId =
    await(flows.create("Demo::Order", net, priority, document, teamCode = Some("Shop"))).flowId

  /** the value once there is one; fails after 20 s */
  def eventually[T](value: => Option[T]): T = {
    // The by-name value is evaluated again on each round. The loop sleeps 50 ms only after an
    // empty result, and find stops at the first Some or at the first round past the deadline. If
    // that last round is still None, flatten leaves None and the AssertionError is thrown.
    val end = System.currentTimeMillis + 20000
    Iterator.continually { val v = value; if (v.isEmpty) Thread.sleep(50); v }
      .find(v => v.isDefined || System.currentTimeMillis > end).flatten.getOrElse(throw new AssertionError("not in time"))
  }
  def task(flowId: ObjectId, name: String, state: TaskState): TaskSummary =
    eventually(repo.readTaskSummaryList(flowId).find(t => t.taskName == name && t.state == state))
  /**
   * Rereads the named stream from sequence 0 on every call, up to 100000 events.
   */
  def stream(name: String): List[(EventContext, Event)] = ValeyStreamWriter.readAfter(0, List(name), 100000)
  def seen(event: Event): EventContext = eventually(stream(event.getClass.getSimpleName).find(_._2 == event))._1
  def created(flowId: ObjectId, taskName: String): ObjectId =
    // Does not wait, and .get throws when no such event exists, so call it only once the flow is
    // known to be done.
    stream("TaskCreated").map(_._2).collectFirst { case e: TaskCreated if e.flowId == flowId && e.taskName == taskName => e.taskId }.get
  /** the flow completed, and the write model holds nothing of it any more */
  def completedAndCleaned(flowId: ObjectId): Unit = {
    // Waits for the completion event first, then separately for the flow and task summaries to
    // disappear, since removal from the write model happens after that event.
    seen(FlowCompleted(flowId))
    eventually(Some(()).filter(_ => repo.readFlowSummary(flowId).isEmpty && repo.readTaskSummaryList(flowId).isEmpty))
  }

  @Test def anOrderRunsAsItsDefinitionSays(): Unit = {
    val flowId = create("Default", """{"item":"pen","quantity":4}""", priority = 9) // the top of ann's queue
    val review = task(flowId, "Review", TO_BE_PULLED).taskId
    await(flows.addCommentToTask(flowId, "Approve", "rush it", "sue")) // kept until Approve is there
    assertEquals(Some(review), await(tasks.pull("Shop", "Demo::Order", "Review", "ann")).taskId)
    await(tasks.start(review))
    await(tasks.saveAndComplete(review, "{}"))
    task(flowId, "Review", EXIT_Q) // its exit check wants a decision
    await(tasks.rescue(review, """{"approved":true}"""))
    // the next connector fires: the system prices the order (an auto task) while the worker Pack packs it
    assertEquals(Json.obj("price" -> 10.0), task(flowId, "Price", COMPLETED).output)
    val pack = task(flowId, "Pack", ALLOCATED)
    assertEquals(Some("Pack"), pack.assignedUserName)
    assertFalse(repo.readTaskSummaryList(flowId).exists(_.taskName == "Approve"))
    await(tasks.start(pack.taskId))
    await(tasks.save(pack.taskId, """{"box":"S"}"""))
    await(tasks.complete(pack.taskId))
    // with both in, the join lets the supervisor's task in
    val approve = task(flowId, "Approve", TO_BE_ALLOCATED).taskId
    seen(CommentAddedToTask(flowId, approve, "sue", "rush it"))
    assertEquals(None, FutureCommentEntryQuery().flowId.is(flowId).findOne())
    await(tasks.assign(approve, "sue", Some("boss")))
    await(tasks.start(approve))
    await(tasks.saveAndComplete(approve, "{}"))
    completedAndCleaned(flowId)
  }

  @Test def aCancelledOrderCancelsItsTasksFirst(): Unit = {
    val flowId = create("Default", """{"item":"ink"}""")
    val review = task(flowId, "Review", TO_BE_PULLED).taskId
    await(flows.cancel(flowId, Some("out of stock")))
    val taskCancelled = seen(TaskCancelled("Review", review, flowId, Some("out of stock"), flowId))
    // The task's cancellation precedes the flow's in sequence order.
    assertTrue(seen(FlowCancelled(flowId, Some("out of stock"), flowId)).seqNo > taskCancelled.seqNo)
    // Only the flow summary's removal is awaited here.
    eventually(Some(()).filter(_ => repo.readFlowSummary(flowId).isEmpty))
  }

  @Test def aResetOrderStartsAgainAsANewFlow(): Unit = {
    val flowId = create("Default", """{"item":"cap"}""")
    val review = task(flowId, "Review", TO_BE_PULLED).taskId
    val newFlowId = await(flows.reset(flowId)).newFlowId
    task(newFlowId, "Review", TO_BE_PULLED)
    assertEquals(Some(FlowState.RESET), repo.readFlowSummary(flowId).map(_.state))
    assertEquals(Some(TaskState.RESET), repo.readTaskSummary(review).map(_.state))
    // The new flow starts from the old one's initial document.
    assertEquals(Some(Json.obj("item" -> "cap")), repo.readFlowSummary(newFlowId).map(_.data))
  }

  @Test def eachLineIsCheckedByAChildTaskAndTheOutputsReduce(): Unit = {
    val flowId = create("Lines", """{"item":"box","lines":["a","b","c"]}""")
    completedAndCleaned(flowId)
    val lines = created(flowId, "CheckLines")
    // The cast holds because this stream only holds ChildTaskCompleted events.
    assertEquals(3, stream("ChildTaskCompleted").count(_._2.asInstanceOf[ChildTaskCompleted].parentTaskId == lines))
    seen(TaskOutputSaved(lines, """{"checkedLines":3}"""))
    // An empty list still completes, with a count of 0.
    val noLines = create("Lines", """{"item":"box","lines":[]}""")
    completedAndCleaned(noLines)
    seen(TaskOutputSaved(created(noLines, "CheckLines"), """{"checkedLines":0}"""))
  }

  @Test def shippingRunsAsASubFlow(): Unit = {
    val flowId = create("Ship", """{"item":"mug"}""")
    completedAndCleaned(flowId)
    val ship = created(flowId, "Ship")
    // The sub-flow is found through its parentTaskId pointing at the Ship task.
    val child = stream("FlowCreated").map(_._2).collectFirst { case e: FlowCreated if e.parentTaskId == Some(ship) => e }.get
    assertEquals("Demo::Shipping", child.fqFlowName)
    seen(ChildFlowCompleted(child.flowId, ship))
    // The output is kept as a JSON string, so it is parsed to make key order irrelevant.
    assertEquals(Json.obj("item" -> "mug", "label" -> "parcel of mug"), Json.parse(
      stream("TaskOutputSaved").map(_._2).collectFirst { case TaskOutputSaved(`ship`, output) => output }.get))
    assertEquals(None, repo.readFlowSummary(child.flowId))
  }

  @Test def aParkedSubFlowReleasedOnItsOwnIsNotCreatedAgain(): Unit = {
    // Stalling Demo::Shipping for net Default makes the child flow that Ship starts park instead
    // of running.
    await(flows.stall("Demo::Shipping", Some("Default")))
    val flowId = create("Ship", """{"item":"hat"}""")
    val ship = task(flowId, "Ship", STARTED).taskId
    val child = eventually(stream("FlowStalled").map(_._2).collectFirst { case e: FlowStalled if e.parentTaskId == Some(ship) => e.flowId })
    await(flows.releaseOne(child))
    assertEquals(None, FlowStalledEntryQuery.findById(child))
    await(flows.release("Demo::Shipping", Some("Default")))
    completedAndCleaned(flowId)
    assertEquals(1, stream("FlowCreated").count(_._2.asInstanceOf[FlowCreated].flowId == child))
  }

  @Test def aHeldOrderWaitsAcrossARestartAndGoesOnWhenToldToProceed(): Unit = {
    val flowId = create("Hold", """{"item":"tea","hold":3600}""")
    val hold = task(flowId, "Hold", STARTED).taskId
    // Waits until the deferral with checkAgain is recorded, so the restart happens while the hold
    // is pending.
    eventually(stream("TaskDeferred").map(_._2).collectFirst { case e: TaskDeferred if e.taskId == hold && e.checkAgain => e })
    Main.stop()
    // The in-memory Mongo server lives in this JVM, so the streams and stored state survive the
    // restart.
    Main.start(MainTest.conf)
    await(tasks.proceed(hold))
    completedAndCleaned(flowId)
    // A count of 1 shows the restart did not replay the START connector.
    assertEquals(1, stream("FlowConnectorFired").count(_._2 == FlowConnectorFired(flowId, "START"))) // reacted to once
  }

  @Test def timeoutsAndDeferredChecksFireAtTheirTime(): Unit = {
    val heldForASecond = create("Hold", """{"item":"jam","hold":1}""")
    val flowId = create("Hold", """{"item":"jam","hold":3600}""")
    val hold = task(flowId, "Hold", STARTED).taskId
    val at = new DateTime(DateTime.now.millis + 1000)
    // The .get makes a failed scheduling fail the test.
    Smile.grab[TaskInternalAggregate].scheduleTimeoutNow(hold, "STARTED", at).get
    // The timeout event must not carry a time earlier than the one requested.
    assertTrue(seen(TaskTimeoutSatisfied(flowId, hold, "STARTED")).timestamp >= at)
    completedAndCleaned(heldForASecond)
  }

  @Test def aFailedRequirementFailsTheFuture(): Unit = {
    // No flow of that name exists, so the future fails with the flowNameExists requirement.
    val failure = Try(await(flows.create("Demo::Nothing"))).failed.get
    assertEquals(Set("flowNameExists"), failure.asInstanceOf[CommandRequireException].failures.keySet)
    // pullTaskNow returns its result without a Future. A fresh ObjectId matches no task, so it
    // fails with taskIdExists.
    assertEquals(Set("taskIdExists"), tasks.pullTaskNow(new ObjectId, "ann").failed.get.asInstanceOf[CommandRequireException].failures.keySet)
  }
}
