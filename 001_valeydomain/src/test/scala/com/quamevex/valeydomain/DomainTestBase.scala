package com.quamevex.valeydomain

import com.iteration3.Smile
import com.iteration3.smile.ObjectId
import com.iteration3.smile.flow._
import com.iteration3.smile.stream.Event
import com.quamevex.valeymongo.{ValeyMongoGateway, ValeyMongoMeta, ValeyMongoTest}
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._
import com.typesafe.config.ConfigFactory
import org.junit.{After, Before}

/**
 * Smile with the domain's binder over the JVM's one in-process Mongo (the write model connects once), emptied
 * before each test; the flow Test::Order with one manual task Review pulled by clerks; a directory where team
 * T1 runs it and ann works its Review queue.
 */
abstract class DomainTestBase {
  val flowName = "Test::Order"
  val (flowId, taskId) = (new ObjectId, new ObjectId)
  val flowCreated = FlowCreated(flowId, Some("T1"), flowName, "Default", 1, "{}", "c-1", "F-1", None, None, None)
  val taskCreated = TaskCreated(flowName, flowId, taskId, 1, "Review", "MANUAL", 1, "{}", "T-1", None, None)

  @Before def init(): Unit = {
    val port = ValeyMongoTest.port
    Smile.init(ConfigFactory.parseString(
      s"""ValeyMongo { host = 127.0.0.1, port = $port, dbName = t }
         |ValeyStream { host = 127.0.0.1, port = $port, dbName = t }
         |ResourceConnector {
         |  teams { T1 { flows = ["$flowName"] } }
         |  users { ann { teams { T1 { roles = [clerk], queues = ["$flowName.Review"] } } } }
         |  queueSizes { clerk = 2 }
         |}""".stripMargin).withFallback(ConfigFactory.load()), Seq(new ValeyDomainBinder), false)
    ValeyMongoGateway.getDb.dropDatabase()
    ValeyMongoMeta.ensureAllIndices()
    Flow.register(List(new Flow(flowName, "{}",
      List(new Net("Default", List(new Connector("START", Nil, List("Review")), new Connector("END", List("Review"), Nil)))),
      List(new ManualTask("Review", distribution = Some(Distribution(user = true, role = Some("clerk"))))))))
  }

  @After def close(): Unit = Smile.shutdown()

  /** the events in the stream, in order */
  def stream: List[Event] = ValeyStreamWriter.readAfter(0, List("FlowCreated", "FlowStallSet", "FlowStalled",
    "FlowStallUnset", "FlowTagAdded", "FlowTagRemoved", "FlowTagValueRemoved", "TaskCreated", "TaskToBePulled",
    "TaskAllocated", "TaskStarted", "TaskOutputSaved", "TaskCompleted", "TaskTagAdded", "TaskTagRemoved",
    "TaskTagValueRemoved", "CommentAddedToTask", "CommentAddedToTaskLater"), 1000).map(_._2)
}
