// Stand-in for the missing framework's processors: an actor-backed consumer of messages, its error
// strategies and its test fixture.
package com.iteration3.smile.domain

import akka.actor.{ActorRef, ActorSelection, Cancellable}
import com.iteration3.Smile
import com.iteration3.smile.Message
import scala.collection.mutable
import scala.concurrent.duration._
import scala.reflect.ClassTag

trait Processor {
  def fqName: String
  def isDurable: Boolean = true
  def subscribeEventClassList: List[Class[_]]
  def shouldRun: Boolean
  def actorRef: ActorRef
  def actorName: String
  def isStarted: Boolean
  def restart(): Unit
  def start(): ActorRef
  def stop(): Unit
  def stop(waitForSec: Int): Unit
}

sealed trait ProcessorEHStrategy
object ProcessorEHStrategy {
  case object Retry extends ProcessorEHStrategy
  case object Restart extends ProcessorEHStrategy
  case object RestartRetry extends ProcessorEHStrategy
  case object Stop extends ProcessorEHStrategy
  case object Ignore extends ProcessorEHStrategy
}

/** What a processor's actor hands its messages to; the senders go through the actor system. */
trait EventConsumers {
  def processor: Processor
  def consumeGeneric(message: Message, sender: Option[ActorRef]): Unit

  private def system = Smile.actorSystem.akkaActorSystem
  private def later(inSeconds: Int)(f: => Unit): Cancellable = system.scheduler.scheduleOnce(inSeconds.seconds)(f)(system.dispatcher)

  def subscribe[T](implicit tag: ClassTag[T]): Unit = system.eventStream.subscribe(processor.actorRef, tag.runtimeClass)
  def sendToSelf(message: Message, inSeconds: Int, sender: ActorRef): Cancellable = later(inSeconds)(processor.actorRef.tell(message, sender))
  def publish(message: Message, inSeconds: Int = 0): Cancellable = later(inSeconds)(system.eventStream.publish(message))
  def sendMessageTo[T <: Processor](message: Message, sender: ActorRef)(implicit tag: ClassTag[T]): Unit =
    Smile.grab[T]().actorRef.tell(message, sender)
  def sendMessageTo[T <: Processor](message: Message, sender: ActorRef, inSeconds: Int)(implicit tag: ClassTag[T]): Cancellable =
    later(inSeconds)(sendMessageTo[T](message, sender))
  def sendMessageTo(to: ActorRef, message: Any, from: ActorRef): Unit = to.tell(message, from)
  def sendMessageTo(to: ActorRef, message: Any, from: ActorRef, inSeconds: Int): Cancellable = later(inSeconds)(to.tell(message, from))
  def sendMessageTo(to: ActorSelection, message: Any, from: ActorRef): Unit = to.tell(message, from)
  def sendMessageTo(to: ActorSelection, message: Any, from: ActorRef, inSeconds: Int): Cancellable = later(inSeconds)(to.tell(message, from))
}

/** Data a fixture's consumers read instead of real sources. */
class EventConsumerFixtureData

trait MockDataProvider {
  def mockData: EventConsumerFixtureData = new EventConsumerFixtureData
}

/** A processor with no actor, for fixtures: it only counts its restarts and stops. */
class TestProcessor(val fqName: String, val actorName: String, consumers: EventConsumers) extends Processor {
  var restarts = 0
  var stops = 0
  def subscribeEventClassList: List[Class[_]] = Nil
  def shouldRun: Boolean = true
  def actorRef: ActorRef = ActorRef.noSender
  def isStarted: Boolean = true
  def restart(): Unit = restarts += 1
  def start(): ActorRef = actorRef
  def stop(): Unit = stops += 1
  def stop(waitForSec: Int): Unit = stop()
}

/** Records, instead of sending, every message the consumers send: (from, to, message). */
class TestConsumers(processor: Processor) {
  val messageFlowList: mutable.Buffer[(String, String, Any)] = mutable.Buffer()
  private def record(to: String, message: Any): Cancellable = {
    messageFlowList += ((processor.fqName, to, message))
    // The returned Cancellable answers true to cancel() yet keeps reporting false from
    // isCancelled, whereas Akka's Cancellable reports isCancelled as true once a cancel has
    // succeeded.
    new Cancellable { def cancel() = true; def isCancelled = false }
  }
  def clearMessageFlowList(): Unit = messageFlowList.clear()
  def clearMessageFlowListFrom(from: String): Unit = messageFlowList --= messageFlowList.filter(_._1 == from)
  def clearMessageFlowListTo(to: String): Unit = messageFlowList --= messageFlowList.filter(_._2 == to)
  def mockData: EventConsumerFixtureData = new EventConsumerFixtureData
  def subscribe(tag: ClassTag[_]): Unit = record("subscribe", tag.runtimeClass.getName)
  def sendToSelf(message: Message, inSeconds: Int, sender: ActorRef): Cancellable = record(processor.fqName, message)
  def publish(message: Message, inSeconds: Int): Cancellable = record("publish", message)
  def sendMessageTo[T <: Processor](message: Message, sender: ActorRef, inSeconds: Int)(implicit tag: ClassTag[T]): Cancellable =
    record(tag.runtimeClass.getName, message)
  def sendMessageTo(to: ActorRef, message: Any, from: ActorRef, inSeconds: Int): Cancellable = record(to.toString, message)
  def sendMessageTo(to: ActorSelection, message: Any, from: ActorRef, inSeconds: Int): Cancellable = record(to.toString, message)
}

/** Queues messages published by the test ("Test") and hands them to the consumers on run(). */
abstract class EventConsumerFixture {
  def consumers: EventConsumers
  private val queue = mutable.Queue[Message]()
  def publish(message: Message): EventConsumerFixture = { queue.enqueue(message); this }
  def run(): this.type = {
    while (queue.nonEmpty) consumers.consumeGeneric(queue.dequeue(), None)
    this
  }
}
