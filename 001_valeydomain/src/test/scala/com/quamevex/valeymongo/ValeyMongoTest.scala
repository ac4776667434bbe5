/*
 * Feeds stream events to the flow and task handlers and checks the Mongo rows they leave. The
 * tests cover stalled-flow rows and their stored key names, the removal of task tags and timeouts
 * when their flow ends, and connector enabling and firing as ConnectorStateReader reports it. All
 * tests share one in-memory Mongo server per JVM. The database is not dropped between tests, so
 * each test works on fresh ObjectIds or on flow names that no other test here uses.
 */
package com.quamevex.valeymongo

import com.google.inject.AbstractModule
import com.iteration3.Smile
import com.iteration3.smile.DateTime
import com.iteration3.smile.flow.{Connector, ConnectorStateReader}
import com.iteration3.smile.stream.EventContext
import com.mongodb.BasicDBObject
import com.quamevex.valeydomain.handler.valeystream.{ValeyStreamFlowHandlerCode => F, ValeyStreamTaskHandlerCode => T}
import com.quamevex.valeymongo.connector._
import com.quamevex.valeymongo.flowstalledentry._
import com.quamevex.valeymongo.tasktag._
import com.quamevex.valeymongo.tasktimeoutentry._
import com.quamevex.valeystream.stream._
import com.typesafe.config.ConfigFactory
import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend
import org.bson.types.ObjectId
import org.junit.Assert._
import org.junit.{Before, Test}
import scala.collection.JavaConverters._

object ValeyMongoTest {
  /** one in-process server for the JVM: the gateway connects once */
  lazy val port = new MongoServer(new MemoryBackend()).bind().getPort
}

class ValeyMongoTest {
  /**
   * One event context is shared by every handler call in the test.
   */
  val ctx = new EventContext(1, DateTime.now, None)

  @Before def init(): Unit = {
    Smile.init(ConfigFactory.parseString(s"ValeyMongo { host = 127.0.0.1, port = ${ValeyMongoTest.port}, dbName = t }")
      .withFallback(ConfigFactory.load()), Seq(new AbstractModule {
        // Binds the reader that Smile.grab returns, so connector checks read the enabled state
        // stored in Mongo.
        override def configure(): Unit = bind(classOf[ConnectorStateReader]).to(classOf[ValeyConnectorStateReader])
      }), false)
    ValeyMongoMeta.ensureAllIndices()
  }

  def created(flowId: ObjectId) =
    // Creates flow M::F with the given id through the flow handler.
    F.handle(FlowCreated(flowId, None, "M::F", "n", 1, "{}", "c", "F-1", None, None, None), ctx)

  @Test def aStalledFlowReadsBackUnderTheNamesReleaseUses(): Unit = {
    val parent = new ObjectId
    val e = FlowStalled(new ObjectId, Some("T"), "M::S", "n1", 3, """{"a":1}""", "c", "F-1", Some(parent), None, Some("ann"))
    F.handle(e, ctx)
    // A second parked flow of M::S in net n2, so the n1 query and the n1 unset can be shown to
    // leave it alone.
    F.handle(e.copy(flowId = new ObjectId, netName = "n2"), ctx)

    val rows = FlowStalledEntryQuery().fqFlowName.is("M::S").netName.is("n1").find()
    // The query by name and net returns only the n1 flow, keeping its id, init data, parent and
    // creator.
    assertEquals(List((e.flowId, """{"a":1}""", Some(parent), Some("ann"))), rows.map(r => (r._id, r.initData, r.parentTaskId, r.createdBy)))
    val stored = FlowStalledEntryReader().collection.findOne(new BasicDBObject("_id", e.flowId)).keySet.asScala
    assertEquals(Set("_id", "fqFlowName", "teamCode", "netName", "priority", "document", "displayId", "cid", "parentTaskEntry_oid", "whoCreated"), stored)

    // Unsetting net n1 removes only the n1 row, so M::S keeps one row, the n2 one.
    F.handle(FlowStallUnset("M::S", Some("n1")), ctx)
    assertEquals((None, 1L), (FlowStalledEntryQuery.findById(e.flowId), FlowStalledEntryQuery().fqFlowName.is("M::S").count()))
  }

  @Test def theEndOfAFlowRemovesItsTaskTagsAndTimeouts(): Unit = {
    val (flowId, other) = (new ObjectId, new ObjectId)
    for (f <- List(flowId, other)) {
      created(f)
      val taskId = new ObjectId
      // The same tag is added twice, and the flowId query below finds one row, so the second add
      // stores no duplicate.
      T.handle(TaskTagAdded(f, taskId, "k", "v"), ctx)
      T.handle(TaskTagAdded(f, taskId, "k", "v"), ctx)
      T.handle(TaskTimeoutScheduled(f, taskId, "M::F.t", "STARTED", DateTime.now), ctx)
    }
    assertEquals(List(flowId), TaskTagQuery().flowEntry_oid.is(flowId).find().map(_.flowId))
    assertEquals(List(flowId), TaskTimeoutEntryQuery().flowEntry_oid.is(flowId).find().map(_.flowId))

    // Ending flowId empties its tag and timeout rows, while the other flow keeps one of each.
    F.handle(FlowEnded(flowId), ctx)
    assertEquals((0L, 0L), (TaskTagQuery().flowEntry_oid.is(flowId).count(), TaskTimeoutEntryQuery().flowEntry_oid.is(flowId).count()))
    assertEquals((1L, 1L), (TaskTagQuery().flowEntry_oid.is(other).count(), TaskTimeoutEntryQuery().flowEntry_oid.is(other).count()))
  }

  @Test def aConnectorFiresOnceAllItsInboundTasksEnabledIt(): Unit = {
    val flowId = new ObjectId
    // Both connectors have inbound a and b. `all` fires only once both have enabled it, while
    // `any` fires after either one has.
    val (all, any) = (new Connector("c", List("a", "b"), Nil), new Connector("c", List("a", "b"), Nil, anyInbound = true))
    assertEquals((false, false), (all.canItBeFired(flowId), any.canItBeFired(flowId)))
    F.handle(OutboundConnectorEnabled(flowId, "a", "c"), ctx)
    F.handle(OutboundConnectorEnabled(flowId, "a", "c"), ctx)
    // Enabling a twice adds nothing new, and b enables a different connector, so c now has only a.
    // That is enough for `any` and not for `all`.
    F.handle(OutboundConnectorEnabled(flowId, "b", "other"), ctx)
    assertEquals((false, true), (all.canItBeFired(flowId), any.canItBeFired(flowId)))
    F.handle(OutboundConnectorEnabled(flowId, "b", "c"), ctx)
    assertEquals((Set("a", "b"), true), (Smile.grab[ConnectorStateReader].enabledTaskNames(flowId, "c"), all.canItBeFired(flowId)))

    // Firing c clears its enabled set, while "other" keeps b.
    F.handle(FlowConnectorFired(flowId, "c"), ctx)
    assertEquals((Set(), Set("b")), (new ValeyConnectorStateReader().enabledTaskNames(flowId, "c"), new ValeyConnectorStateReader().enabledTaskNames(flowId, "other")))
  }
}
