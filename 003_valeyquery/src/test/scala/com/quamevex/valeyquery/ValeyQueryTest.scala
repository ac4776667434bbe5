/*
 * Drives the query module end to end against an in-memory MongoDB that serves both the stream
 * store and the read model. Events either go through ValeyStreamWriter.append and are picked up by
 * the running projector, or go straight into the projector fixture with fire, and results are read
 * back through the read model's query objects. Each test calls init first, and @After stops the
 * lifecycle and shuts Smile down, so tests share only the JVM-wide server port.
 */
package com.quamevex.valeyquery

import com.iteration3.Smile
import com.iteration3.smile.{JsonConverter, ObjectId}
import com.iteration3.smile.stream.Event
import com.mongodb.{MongoClient, WriteConcern}
import com.quamevex.valey.enums.{FlowState, TaskState}
import com.quamevex.valeyquery.projector.valey.{ValeyProjector, ValeyProjectorFixture}
import com.quamevex.valeyreaddata.enums.TaskType
import com.quamevex.valeyreadmongo.flow._
import com.quamevex.valeyreadmongo.flowerror._
import com.quamevex.valeyreadmongo.task._
import com.quamevex.valeyreadmongo.taskerror._
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._
import com.typesafe.config.ConfigFactory
import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend
import org.junit.Assert._
import org.junit.{After, Test}
import play.api.libs.json.Json

object ValeyQueryTest {
  /** one in-process server for the JVM: the read model's gateway connects once */
  lazy val port: Int = new MongoServer(new MemoryBackend()).bind().getPort
}

class ValeyQueryTest {
  import ValeyQueryTest.port
  /**
   * JUnit creates a new instance for each test method, so every test gets its own pair of ids.
   */
  val (flowId, taskId) = (new ObjectId, new ObjectId)

  /** Smile with the query binder on a clean read model and stream; settings under ValeyQuery as given */
  def init(query: String): Unit = {
    Smile.init(ConfigFactory.parseString(s"ValeyReadMongo { host = 127.0.0.1, port = $port, dbName = q }\n" +
      s"ValeyStream { host = 127.0.0.1, port = $port, dbName = q }\nValeyQuery { $query }").withFallback(ConfigFactory.load()),
      List(new ValeyQueryBinder), server = true)
    // Both the read model and the stream are configured onto database q, so dropping it after
    // Smile.init gives every test an empty store of each.
    val c = new MongoClient("127.0.0.1", port); c.getDatabase("q").drop(); c.close()
  }

  @After def close(): Unit = { ValeyQueryObject.lifecycle.stop(); Smile.shutdown() }

  /**
   * ACKNOWLEDGED makes the server confirm each write before append returns.
   */
  def append(events: ValeyStreamEvent*) = ValeyStreamWriter.append(events.toList, None, WriteConcern.ACKNOWLEDGED)
  def fire(events: Event*) = new ValeyProjectorFixture().fire(events: _*)
  /**
   * Every test starts from this event; its document {"a":1} is what later assertions compare
   * against.
   */
  def created = FlowCreated(flowId, Some("team"), "M::Order", "Default", 5, """{"a":1}""", "cid", "F-1", None, None, None)
  def flow = FlowQuery.findById(flowId)
  def within[T](f: => Option[T]): T =
    // Tries f up to 100 times, sleeping 50 ms before each try, so it waits about five seconds at
    // most and returns the first Some; if every try is None it throws AssertionError.
    Iterator.continually { Thread.sleep(50); f }.take(100).collectFirst { case Some(x) => x }.getOrElse(throw new AssertionError("not projected"))
  /**
   * Last sequence number the projector has handled; tests poll it to learn how far projection has
   * got.
   */
  def checkpoint = Smile.grab[ValeyProjector].stateReader.state.lastSeqNo

  @Test def appendedEventsReachTheReadModelOnTheAppendIndicator(): Unit = {
    init("projection.Valey { autoUpdateMinInterval = 60000, autoUpdateStepInterval = 60000 }")
    ValeyQueryObject.lifecycle.start()
    Thread.sleep(300) // the first timed round has found nothing; the next one is a minute away
    append(created)
    append(TaskCreated("M::Order", flowId, taskId, 0, "Check", "WORKER", 5, """{"i":2}""", "T-1", None, None), TaskAllocated(taskId, "bob"))
    // Filtering on ALLOCATED makes the wait cover the second appended event, not just the creation
    // of the task row.
    val task = within(TaskQuery.findById(taskId).filter(_.state == TaskState.ALLOCATED))
    assertEquals((TaskType.WORKER, Some(true), Some("bob"), flowId, flowId), (task.taskType, task.isWorkable, task.assignedUserName, task.flow_oid, task.sourceFlow_oid))
    val f = flow.get
    assertEquals(("M::Order", "Order", FlowState.CREATED, """{"a":1}""", Json.obj("a" -> 1), Some("team")),
      (f.fqFlowName, f.flowName, f.state, f.initDoc, JsonConverter.fromDbObject(f.documentData), f.teamCode))
    // Three events were appended in all, so the checkpoint is expected to reach 3 once every one
    // has been handled.
    within(Some(checkpoint).filter(_ == 3L))
  }

  @Test def timedRoundsContinuePastAFailedProjection(): Unit = {
    // With push acceptance off, the appended events can only arrive through the timed rounds
    // configured here between 100 and 500 ms.
    init("projector.Valey.accept.push = false, projection.Valey { autoUpdateMinInterval = 100, autoUpdateStepInterval = 100, autoUpdateMaxInterval = 500 }")
    ValeyQueryObject.lifecycle.start()
    append(FlowDocumentUpdated(flowId, """{"b":2}"""), created) // the update finds no flow yet: Continue
    // Checkpoint 2 shows both events were consumed, even though the first found no flow to update.
    within(Some(checkpoint).filter(_ == 2L))
    // The document is still the one from the created event, so the earlier update was not applied
    // later.
    assertEquals(Json.obj("a" -> 1), JsonConverter.fromDbObject(flow.get.documentData))
    append(FlowPriorityChanged(flowId, 5, 7))
    // An event appended after the skipped update is still projected, so the timed rounds kept
    // running.
    assertEquals(7, within(flow.filter(_.priority == 7)).priority)
  }

  @Test def flowErrorsPutTheFlowInAQueueAndRetireOlderErrors(): Unit = {
    init("")
    fire(created, FlowExitCheckException(flowId, "boom", "at x"), FlowExitCheckFailed(flowId, List("C1", "C2")))
    def errors = FlowErrorQuery().flow_oid.is(flowId).find.map(e => (e.errorType, e.state, e.isHistory))
    assertEquals(FlowState.EXIT_Q, flow.get.state)
    // Sorting on isHistory.isEmpty puts the retired error first (Some(true).isEmpty is false) and
    // the current one last.
    assertEquals(List(("FlowExitCheckException", FlowState.EXCEPTION_Q, Some(true)), ("FlowExitCheckFailed", FlowState.EXIT_Q, None)),
      errors.sortBy(_._3.isEmpty))
    // The single error without isHistory keeps the constraint list from FlowExitCheckFailed.
    assertEquals(List("C1", "C2"), FlowErrorQuery().isHistory.notExists().findOne().get.constraintList)
    assertTrue(flow.get.isStuck)

    // A task creation error moves the flow to EXCEPTION_Q, and one current error remaining shows
    // the exit-check error was retired.
    fire(TaskCreationException(flowId, "T", None, "X", "no input", "at y"))
    assertEquals((FlowState.EXCEPTION_Q, 1L), (flow.get.state, FlowErrorQuery().isHistory.notExists().count))
    // Completion retires every current flow error and clears isStuck.
    fire(FlowCompleted(flowId))
    assertEquals((FlowState.COMPLETED, 0L, false), (flow.get.state, FlowErrorQuery().isHistory.notExists().count, flow.get.isStuck))
  }

  @Test def taskErrorsPutTheTaskInAQueueAndRetireOlderErrors(): Unit = {
    init("")
    val parent = new ObjectId
    // The output is saved before the exception so that the later exit-check error can carry it.
    fire(created, TaskCreated("M::Order", flowId, taskId, 0, "Check", "AUTO", 5, "{}", "T-1", Some(parent), None),
      TaskOutputSaved(taskId, """{"o":1}"""), TaskExecutionException(flowId, taskId, "boom", "at x"))
    def current = TaskErrorQuery().task_oid.is(taskId).isHistory.notExists().find
    val ex = current.head
    assertEquals((TaskState.EXCEPTION_Q, TaskState.EXCEPTION_Q, flowId, flowId, Some(parent), Some("boom")),
      (TaskQuery.findById(taskId).get.state, ex.state, ex.flowId, ex.sourceFlowId, ex.parentTaskId, ex.summary))
    fire(TaskExitCheckFailed(taskId, List("C1")))
    val failed = current.head
    // After the exit check fails there is still one current error, now in EXIT_Q with the saved
    // output, while the task's errorList counts both errors, retired one included.
    assertEquals((1, TaskState.EXIT_Q, List("C1"), Some(Json.obj("o" -> 1)), 2),
      (current.size, failed.state, failed.constraintList, failed.outputData.map(JsonConverter.fromDbObject), TaskQuery.findById(taskId).get.errorList.size))
    fire(TaskCompleted("Check", taskId, flowId))
    // Completing the task leaves it with no current error rows.
    assertEquals((TaskState.COMPLETED, Nil), (TaskQuery.findById(taskId).get.state, current))
  }
}
