/*
 * Tests ClearFlowHistory in the background processor against the read model in an in-memory Mongo.
 * With flow.max.history at 30, terminated root flows last updated more than 30 days ago are
 * removed together with their sub-flows, tasks and errors, and every other flow keeps everything.
 * A document that breaks the clear makes the processor retry and then ignore the message, which
 * the test traces through handleException's retry counts.
 */
package com.quamevex.valeyprocessor

import com.iteration3.Smile
import com.iteration3.smile.{CalendarDate, Message, Period}
import com.iteration3.smile.domain.ProcessorEHStrategy
import com.mongodb.BasicDBObject
import com.quamevex.valey.enums.FlowState
import com.quamevex.valey.enums.FlowState._
import com.quamevex.valeyprocessor.message.ClearFlowHistory
import com.quamevex.valeyprocessor.processor.background.BackgroundProcessorFixture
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

object BackgroundProcessorTest {
  /** one in-process Mongo for the JVM (the read model's gateway connects once) and the settings every test starts from */
  lazy val conf = {
    val port = new MongoServer(new MemoryBackend()).bind().getPort
    ConfigFactory.parseString(s"ValeyReadMongo { host = 127.0.0.1, port = $port, dbName = test }, flow.max.history = 30")
  }

  /**
   * Empties the four read-model collections so every test starts from none.
   */
  def clean(): Unit = { FlowWriter().remove(); TaskWriter().remove(); FlowErrorWriter().remove(); TaskErrorWriter().remove() }

  /** a flow with one task and one error of each kind, under its root flow */
  def flow(state: FlowState, daysAgo: Int, root: Option[ObjectId] = None): ObjectId = {
    val id = new ObjectId
    // A root flow is its own root, so its task and task error point at its own id.
    val rootId = root.getOrElse(id)
    // updatedDate is daysAgo days before today's local date. For example, 31 days is past the
    // 30-day limit, and exactly 30 is not.
    FlowWriter().insert(FlowRow(_id = id, state = state, sourceFlow_oid = root, updatedDate = CalendarDate.todayAtLocal - Period.days(daysAgo)))
    TaskWriter().insert(TaskRow(_id = new ObjectId, flow_oid = id, sourceFlow_oid = rootId))
    TaskErrorWriter().insert(TaskErrorRow(_id = new ObjectId, flowId = id, sourceFlowId = rootId))
    FlowErrorWriter().insert(FlowErrorRow(_id = new ObjectId, flow_oid = id, sourceFlowId = root)) // a root's own rows have none
    id
  }

  /** the flows left and the flows that still have tasks and errors */
  def left = (FlowQuery().find.map(_._id).toSet, TaskQuery().find.map(_.flow_oid).toSet,
    TaskErrorQuery().find.map(_.flowId).toSet, FlowErrorQuery().find.map(_.flow_oid).toSet)
}

class BackgroundProcessorTest {
  import BackgroundProcessorTest._

  /**
   * Smile is initialised without a server, and the collections are emptied before each test.
   */
  @Before def init(): Unit = { Smile.init(conf, Nil, server = false); clean() }

  @Test def clearFlowHistoryRemovesOldTerminatedRootFlowsWithAllTheyHold(): Unit = {
    // Three roots in terminated states, 31 days old, are all cleared. The CREATED sub-flow under
    // the first one, updated a day ago, goes with it.
    val old = List(COMPLETED, FORCE_COMPLETED, CANCELLED).map(flow(_, 31))
    flow(CREATED, 1, root = Some(old.head))
    // These roots are kept: CREATED is not terminated, EXIT_Q is not among the cleared states,
    // COMPLETED at 30 days is not past the limit, and CANCELLED is new.
    val roots = Set(flow(CREATED, 31), flow(EXIT_Q, 40), flow(COMPLETED, 30), flow(CANCELLED, 0))
    val kept = roots + flow(COMPLETED, 31, root = Some(roots.head)) // an old sub-flow goes with its root only
    new BackgroundProcessorFixture().publish(ClearFlowHistory).run()
    // The kept flows still have their flow rows, tasks, task errors and flow errors. Everything
    // else is gone.
    assertEquals((kept, kept, kept, kept), left)
  }

  @Test def aFailingClearIsRetriedThenIgnored(): Unit = {
    // Inserted raw, so the string id and string date bypass FlowRow and make the clear fail when
    // it reaches this row.
    FlowReader().collection.insert(new BasicDBObject("_id", "not an ObjectId").append("state", "COMPLETED").append("updatedDate", "2000-01-01"))
    var tries = List[Int]()
    val consumers = new BackgroundProcessorFixture.Consumers {
      // Records each retry count before delegating to the default strategy.
      override def handleException(m: Message, t: Throwable, rc: Int, s: Option[akka.actor.ActorRef]) = { tries :+= rc; super.handleException(m, t, rc, s) }
    }
    consumers.consumeGeneric(ClearFlowHistory, None)
    // Counts 0 to 3 mean the failing message was handled four times before it was dropped.
    assertEquals(List(0, 1, 2, 3), tries)
    // The default strategy still retries at count 2 and ignores at count 3.
    assertEquals(List(ProcessorEHStrategy.Retry, ProcessorEHStrategy.Ignore), List(2, 3).map(consumers.handleException(ClearFlowHistory, new Exception, _, None)))
  }
}
