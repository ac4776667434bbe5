/*
 * Runs ValeyStreamWriter against an in-memory MongoDB server. The tests cover sequence numbering
 * with reads filtered by name, gap-free numbers under concurrent appends, unreadable stored
 * documents, and the append indicator. Each test points the ValeyStream host, port and dbName at
 * that server, then shuts down both Smile and the server.
 */
package com.quamevex.valeystream

import akka.actor.{Actor, Props}
import com.iteration3.Smile
import com.iteration3.smile.{DateTime, ObjectId}
import com.iteration3.smile.stream.{PastEvent, Tagging}
import com.mongodb.{BasicDBObject, MongoClient, WriteConcern}
import com.quamevex.valeystream.stream._
import com.typesafe.config.ConfigFactory
import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend
import java.util.concurrent.{CountDownLatch, TimeUnit}
import org.junit.Assert._
import org.junit.{After, Before, Test}
import scala.concurrent.{Await, Future}
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._

class ValeyStreamWriterTest {
  val server = new MongoServer(new MemoryBackend())
  /**
   * Lazy, so the server binds the first time init builds the config.
   */
  lazy val port = server.bind().getPort

  /**
   * The parsed ValeyStream block takes precedence over the loaded config, sending the stream to
   * the in-memory server and the database valey.
   */
  @Before def init(): Unit = Smile.init(ConfigFactory.parseString(
    s"ValeyStream { host = 127.0.0.1, port = $port, dbName = valey }").withFallback(ConfigFactory.load()), Nil, false)

  @After def close(): Unit = { Smile.shutdown(); server.shutdownNow() }

  /**
   * Appends without tagging, using acknowledged writes, and returns the append contexts.
   */
  def append(events: ValeyStreamEvent*) = ValeyStreamWriter.append(events.toList, None, WriteConcern.ACKNOWLEDGED)

  @Test def eventsComeBackInOrderFilteredByName(): Unit = {
    val (flowId, taskId) = (new ObjectId, new ObjectId)
    val created = FlowCreated(flowId, Some("team"), "M::F", "Default", 5, "{}", "cid", "F-1", None, Some("web"), None)
    val deferred = TaskDeferred("M::F", "T", flowId, taskId, 2, true, new DateTime(1700000000123L))
    val skipped = SkippedTaskFound(flowId, "T2", List("T", "T1"))
    val allocated = TaskAllocated(taskId, "bob", Some("SYSTEM"))
    // The first pair is appended with tagging and the second pair without; numbering continues
    // across the two calls, giving 1 to 4.
    val contexts = ValeyStreamWriter.append(List(created, deferred), Some(Tagging()), WriteConcern.ACKNOWLEDGED) ++ append(skipped, allocated)
    assertEquals(List(1L, 2L, 3L, 4L), contexts.map(_.seqNo))

    // With after 0 and all four names, the events come back in append order, and only the first
    // two carry tagging.
    val all = ValeyStreamWriter.readAfter(0, List("FlowCreated", "TaskDeferred", "SkippedTaskFound", "TaskAllocated"), 10)
    assertEquals(List(created, deferred, skipped, allocated), all.map(_._2))
    assertEquals(List(true, true, false, false), all.map(_._1.tagging.isDefined))
    assertEquals(contexts.head.timestamp, all.head._1.timestamp)
    // After seqNo 1 with two names, events 2 and 4 come back and event 3 is filtered out by name.
    assertEquals(List(2L -> deferred, 4L -> allocated),
      ValeyStreamWriter.readAfter(1, List("TaskDeferred", "TaskAllocated"), 10).map(r => r._1.seqNo -> r._2))
    // A limit of 1 keeps only the first matching event.
    assertEquals(List(created), ValeyStreamWriter.readAfter(0, List("FlowCreated", "TaskDeferred"), 1).map(_._2))
  }

  @Test def concurrentAppendsGetDistinctGapFreeNumbers(): Unit = {
    // Forty appends run at once on the global execution context, and each records the seqNo it
    // received.
    val events = (1 to 40).map(_ => TaskResumed(new ObjectId))
    val appends = Future.sequence(events.map(e => Future(e -> append(e).head.seqNo)))
    val numbered = Await.result(appends, 30.seconds).map(_.swap).toMap
    // Forty distinct keys from forty appends means no number repeats, and equality with 1 to 40
    // means no number is skipped.
    assertEquals((1L to 40L).toSet, numbered.keySet)
    assertEquals(numbered.toList.sortBy(_._1), ValeyStreamWriter.readAfter(0, List("TaskResumed"), 100).map(r => r._1.seqNo -> r._2))
  }

  @Test def unreadableEventReadsAsPastEvent(): Unit = {
    // Writes a raw document straight into the ValeyStream collection with flowId as the string x,
    // which the FlowEnded format fails to read.
    new MongoClient("127.0.0.1", port).getDatabase("valey").getCollection("ValeyStream", classOf[BasicDBObject])
      .insertOne(new BasicDBObject("_id", 1L).append("name", "FlowEnded").append("event", new BasicDBObject("flowId", "x"))
        .append("timestamp", new java.util.Date))
    assertEquals(List(PastEvent), ValeyStreamWriter.readAfter(0, List("FlowEnded"), 10).map(_._2))
  }

  @Test def appendPublishesTheIndicator(): Unit = {
    val latch = new CountDownLatch(1)
    val system = Smile.actorSystem.akkaActorSystem
    // The probe counts the latch down when the indicator arrives; subscribing by the case object's
    // class routes it from the actor system's event stream.
    val probe = system.actorOf(Props(new Actor { def receive = { case ValeyStreamEventAppendIndicator => latch.countDown() } }))
    system.eventStream.subscribe(probe, ValeyStreamEventAppendIndicator.getClass)
    append(FlowEnded(new ObjectId))
    // Waits up to five seconds, because the indicator reaches the probe asynchronously.
    assertTrue(latch.await(5, TimeUnit.SECONDS))
  }
}
