/*
 * Tests the Mongo read model's writers, query builders, updates, and derived navigation and stuck
 * flags against an in-memory MongoDB started once per JVM. Each @Before touches the lazy started
 * value, which binds the server and calls Smile.init only on first use, and then empties the flow,
 * task and two error collections, so every test begins with no rows. The helpers build rows with a
 * fresh ObjectId and leave other fields at their defaults.
 */
package com.quamevex.valeyreadmongo

import com.iteration3.Smile
import com.iteration3.smile.{CalendarDate, DateTime}
import com.mongodb.BasicDBObject
import com.quamevex.valey.enums.{FlowState, TaskState}
import com.quamevex.valey.enums.FlowState._
import com.quamevex.valeyreaddata.enums.TaskType
import com.quamevex.valeyreadmongo.flow._
import com.quamevex.valeyreadmongo.flowerror._
import com.quamevex.valeyreadmongo.task._
import com.quamevex.valeyreadmongo.taskerror._
import com.typesafe.config.ConfigFactory
import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend
import org.bson.types.ObjectId
import org.junit.Assert._
import org.junit.{Before, Test}

object ValeyReadMongoTest {
  /** one in-process server for the JVM: the gateway connects once */
  lazy val started: Unit = {
    // The port bind() reports is the one the configuration below points the gateway at.
    val port = new MongoServer(new MemoryBackend()).bind().getPort
    Smile.init(ConfigFactory.parseString(s"ValeyReadMongo { host = 127.0.0.1, port = $port, dbName = test }"), Nil, server = false)
  }
}

class ValeyReadMongoTest {
  def day(s: String) = new CalendarDate(java.time.LocalDate.parse(s))

  /**
   * The calendar day and the millisecond time are set independently, so tests can filter on one
   * and sort on the other.
   */
  def flow(id: String, state: FlowState, updated: String, at: Long, source: Option[ObjectId] = None, parent: Option[ObjectId] = None) =
    FlowRow(_id = new ObjectId, displayId = id, fqFlowName = "M::F", state = state, sourceFlow_oid = source, parentTask_oid = parent,
      documentData = new BasicDBObject("a", new BasicDBObject("b", id)), updatedTime = new DateTime(at), updatedDate = day(updated))

  def task(flowId: ObjectId, sourceId: ObjectId, state: TaskState) =
    TaskRow(_id = new ObjectId, taskType = TaskType.WORKER, isWorkable = Some(true), state = state, sourceFlow_oid = sourceId, flow_oid = flowId)

  def ids(rows: List[FlowRow]) = rows.map(_.displayId)

  @Before def clean(): Unit = {
    ValeyReadMongoTest.started
    FlowWriter().remove(); TaskWriter().remove(); FlowErrorWriter().remove(); TaskErrorWriter().remove()
  }

  @Test def writtenFlowsComeBackThroughTheQueries(): Unit = {
    val f1 = flow("FA-1", CREATED, "2020-01-01", 1000)
    val f2 = flow("FB-2", COMPLETED, "2020-01-10", 3000)
    val f3 = flow("FC-3", EXIT_Q, "2020-01-05", 2000, source = Some(f1._id), parent = Some(new ObjectId))
    List(f1, f2, f3).foreach(FlowWriter().insert)

    assertEquals(Some(f1), FlowQuery.findById(f1._id))
    val stored = FlowReader().collection.findOne(new BasicDBObject("_id", f1._id))
    // The stored document holds state and the day as strings and has no priority field for a row
    // built without one.
    assertEquals(("CREATED", "2020-01-01", false), (stored.get("state"), stored.get("updatedDate"), stored.containsField("priority")))

    assertEquals(Set("FA-1", "FC-3"), ids(FlowQuery().state.in(List(CREATED, EXIT_Q)).find).toSet)
    assertEquals(2L, FlowQuery().state.notIn(Seq(COMPLETED)).count)
    // FC-3 has a source flow and drops out; FB-2 at 3000 sorts before FA-1 at 1000.
    assertEquals(List("FB-2", "FA-1"), ids(FlowQuery().sourceFlow_oid.notExists().updatedTime.desc.find))
    assertEquals(List("FC-3"), ids(FlowQuery().parentTask_oid.exists.find))
    // Only FA-1 (day 01-01) and FC-3 (day 01-05) fall before 2020-01-06; FB-2 on 01-10 is
    // excluded.
    assertEquals(List("FC-3", "FA-1"), ids(FlowQuery().updatedDate.before(day("2020-01-06")).updatedTime.desc.find))
    // Both bounds are inclusive: FC-3 on 01-05 and FB-2 on 01-10 are each kept.
    assertEquals(List("FB-2", "FC-3"), ids(FlowQuery().updatedDate.greaterOrEqual(day("2020-01-05")).updatedDate.lessOrEqual(day("2020-01-10")).updatedTime.desc.find))
    // The limit applies after sorting, keeping FB-2 at 3000 and FC-3 at 2000.
    assertEquals(List("FB-2", "FC-3"), ids(FlowQuery().updatedTime.desc.limit(2).find))
    assertEquals(Set("FA-1", "FB-2"), ids(FlowQuery()._id.is(f1._id).or(FlowQuery().state.is(COMPLETED)).find).toSet)
    // A condition chained after or narrows the whole or: of FA-1 and FB-2 only FA-1 has day
    // 2020-01-01.
    assertEquals(List("FA-1"), ids(FlowQuery()._id.is(f1._id).or(FlowQuery().state.is(COMPLETED)).updatedDate.is(day("2020-01-01")).find))
    // Lowercase "b-" matches "FB-2", so this match ignores case.
    assertEquals(List("FB-2"), ids(FlowQuery().displayId.contains("b-").find))
    assertEquals(List("FC-3"), ids(FlowQuery().documentData.matches(new BasicDBObject("a", new BasicDBObject("b", "FC-3"))).find))

    // as the history clean-up selects and removes them
    val old = FlowQuery().state.in(List(COMPLETED)).sourceFlow_oid.notExists().updatedDate.before(day("2020-02-01"))
    // Only FB-2 is COMPLETED with no source and a day before February, so count and lazyFind agree
    // on one row.
    assertEquals((1L, List("FB-2")), (old.count(), old.lazyFind().map(_.displayId).toList))
    // The result counts the rows removed.
    assertEquals(1, FlowWriter().remove(old))
    assertEquals(List("FA-1", "FC-3"), ids(FlowQuery().find).sorted)
  }

  @Test def updatesApplyToTheMatchedRows(): Unit = {
    val t = task(new ObjectId, new ObjectId, TaskState.ALLOCATED)
    assertEquals(1, TaskWriter().insert(t))
    val q = TaskQuery.withId(t._id)
    // One update can set several fields and push; the result counts the matched row.
    assertEquals(1, TaskWriter().updateOne(q, TaskUpdate().state.set(TaskState.STARTED).suspended.set(true)
      .assignedUserName.set("bob").commentList.push("c1")))
    // Push appends, so the list keeps c1 then c2.
    TaskWriter().updateOne(q, TaskUpdate().commentList.push("c2"))
    val started = TaskQuery.findById(t._id).get
    assertEquals((TaskState.STARTED, Some(true), Some("bob"), List("c1", "c2")),
      (started.state, started.suspended, started.assignedUserName, started.commentList))

    // Unset fields are gone from the document and read back as None.
    TaskWriter().updateOne(q, TaskUpdate().suspended.unset.assignedUserName.unset())
    assertEquals((None, None), TaskQuery.findById(t._id).map(r => (r.suspended, r.assignedUserName)).get)
    // The row now lacks suspended but keeps isWorkable, so exactly one row matches.
    assertEquals(1L, TaskQuery().suspended.notExists().isWorkable.exists().count)
    // An empty update gives 0 even though the row exists.
    assertEquals(0, TaskWriter().updateOne(q, TaskUpdate()))

    // error rows get their _id from the server and are retired together
    val flowId = new ObjectId
    (1 to 2).foreach(_ => FlowErrorWriter().insert(FlowErrorRow(flow_oid = flowId, state = EXIT_Q, errorType = "E")))
    // The rows were built without an _id, yet each comes back with one.
    assertTrue(FlowErrorQuery().flow_oid.is(flowId).find.forall(_._id != null))
    // Both current errors for the flow are retired by one call, and the result is 2.
    assertEquals(2, FlowErrorWriter().updateMulti(FlowErrorQuery().flow_oid.is(flowId).isHistory.notExists, FlowErrorUpdate().isHistory.set(true)))
    assertEquals(0L, FlowErrorQuery().isHistory.notExists().count)

    val id = new ObjectId
    (1 to 2).foreach(_ => FlowWriter().upsertOne(FlowQuery()._id.is(id), FlowUpdate().commentList.addToSet("x")))
    assertEquals(List("x"), FlowQuery.findById(id).get.commentList)

    TaskWriter().removeById(t._id)
    // After removeById the same id query finds nothing.
    assertTrue(TaskQuery.withId(t._id).notExists)
  }

  @Test def navigationAndStuckFlagsFollowTheRows(): Unit = {
    // root owns task t1; sub is a child flow under t1 with root as source; t2 runs in sub, with t1
    // as parent task and root as source.
    val root = flow("R", FlowState.STARTED, "2020-01-01", 1)
    val t1 = task(root._id, root._id, TaskState.STARTED)
    val sub = flow("S", FlowState.STARTED, "2020-01-01", 2, source = Some(root._id), parent = Some(t1._id))
    val t2 = task(sub._id, root._id, TaskState.EXCEPTION_Q).copy(parentTask_oid = Some(t1._id))
    FlowWriter().insert(root); FlowWriter().insert(sub); TaskWriter().insert(t1); TaskWriter().insert(t2)

    def f(r: FlowRow) = FlowQuery.findById(r._id).get
    def t(r: TaskRow) = TaskQuery.findById(r._id).get
    // sub resolves its source flow to root and its parent task to t1, while root has neither.
    assertEquals((Some("R"), Some(t1._id), None, None), (f(sub).sourceFlow.map(_.displayId), f(sub).parentTask.map(_._id), f(root).sourceFlow, f(root).parentTask))
    assertEquals(("S", Some(t1._id)), (t(t2).flow.displayId, t(t2).parentTask.map(_._id)))
    // Before any error row exists, only t2, in EXCEPTION_Q, reports stuck; neither flow does.
    assertEquals((true, false, false, false), (t(t2).isStuck, t(t1).isStuck, f(root).isStuck, f(sub).isStuck))

    TaskErrorWriter().insert(TaskErrorRow(task_oid = t2._id, sourceFlowId = root._id, flowId = sub._id, parentTaskId = Some(t1._id), state = TaskState.EXCEPTION_Q, errorType = "E"))
    // One current task error marks both root (its sourceFlowId) and sub (its flowId) as having a
    // stuck child task, but sub itself is not stuck.
    assertEquals((true, true, false), (f(root).isChildTaskStuck, f(sub).isChildTaskStuck, f(sub).isFlowStuck))
    // t1 is the error's parentTaskId, so it has a stuck child task while its own flag stays false.
    assertEquals((true, false), (t(t1).isChildTaskStuck, t(t1).isTaskStuck))
    assertEquals(1, t(t2).errorList.size)

    FlowErrorWriter().insert(FlowErrorRow(flow_oid = sub._id, sourceFlowId = Some(root._id), state = EXCEPTION_Q, errorType = "E"))
    // A flow error on sub marks sub itself, its source root, and t1 as the task sub runs under.
    assertEquals((true, true, true), (f(sub).isFlowStuck, f(root).isFlowStuck, t(t1).isChildFlowStuck))

    TaskErrorWriter().updateMulti(TaskErrorQuery().task_oid.is(t2._id).isHistory.notExists, TaskErrorUpdate().isHistory.set(true))
    // This retires every error of sub, with no isHistory filter.
    FlowErrorWriter().updateMulti(FlowErrorQuery().flow_oid.is(sub._id), FlowErrorUpdate().isHistory.set(true))
    // With every error retired no flag remains set, yet sub's errorList still holds the retired
    // row.
    assertEquals((false, false, false, 1), (f(root).isStuck, f(sub).isStuck, t(t1).isStuck, f(sub).errorList.size))
  }
}
