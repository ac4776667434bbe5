/*
 * Test harness for the background processor. Consumers runs the real BackgroundProcessorCode
 * handling but mixes in MockDataProvider, and it routes subscribe, publish and send calls to a
 * TestConsumers built on a TestProcessor. The fixture publishes ClearFlowHistory and offers
 * helpers that call run() and then clear the recorded message-flow list, either wholly or filtered
 * by a from or to name. Each helper returns the fixture for chaining.
 */
package com.quamevex.valeyprocessor.processor.background

import com.iteration3.smile._
import com.quamevex.valeyprocessor.message._
import com.iteration3.smile.domain._

class BackgroundProcessorFixture extends EventConsumerFixture {
  import BackgroundProcessorFixture._

  /**
   * One Consumers instance serves every helper below, so each clears through the same instance.
   */
  val consumers = new Consumers

  /**
   * The cast narrows the parent's result so chained calls keep this fixture's helpers; it holds
   * only while the parent returns this instance.
   */
  def publish(message: ClearFlowHistory.type): BackgroundProcessorFixture = super.publish(message).asInstanceOf[BackgroundProcessorFixture]

  def clearMessageFlowList(): this.type = {
    run()
    consumers.clearMessageFlowList()
    this
  }

  /**
   * Shortcut for clearMessageFlowListFrom with the fixed name Test.
   */
  def clearMessageFlowListFromTest(): this.type = {
    run()
    consumers.clearMessageFlowListFrom("Test")
    this
  }

  def clearMessageFlowListFrom(from: String): this.type = {
    run()
    consumers.clearMessageFlowListFrom(from)
    this
  }

  def clearMessageFlowListTo(to: String): this.type = {
    run()
    consumers.clearMessageFlowListTo(to)
    this
  }
}

object BackgroundProcessorFixture {
  class Consumers extends BackgroundProcessorCode with MockDataProvider {
    /**
     * Declared before test, so this processor is already set when TestConsumers is constructed
     * with it.
     */
    override val processor: Processor = new TestProcessor("ValeyProcessor::Background", "processor-ValeyProcessor-BackgroundFixture", this)
    private val test = new TestConsumers(processor)

    def clearMessageFlowList(): Unit = {
      test.clearMessageFlowList()
    }

    def clearMessageFlowListFrom(from: String): Unit = {
      test.clearMessageFlowListFrom(from)
    }

    def clearMessageFlowListTo(to: String): Unit = {
      test.clearMessageFlowListTo(to)
    }

    /*
       * Delegates...
    */
    override def mockData: EventConsumerFixtureData = test.mockData
    override def subscribe[T](implicit tag: scala.reflect.ClassTag[T]): Unit = {
      test.subscribe(tag)
    }
    override def sendToSelf(message: Message, inSeconds: Int, sender: akka.actor.ActorRef): akka.actor.Cancellable = {
      test.sendToSelf(message, inSeconds, sender)
    }
    /**
     * The default of 0 seconds lets callers publish without naming a delay.
     */
    override def publish(message: Message, inSeconds: Int = 0): akka.actor.Cancellable = {
      test.publish(message, inSeconds)
    }
    /**
     * Overloads without a delay forward an inSeconds of 0 to the matching test method.
     */
    override def sendMessageTo[T <: com.iteration3.smile.domain.Processor](message: com.iteration3.smile.Message, sender: akka.actor.ActorRef)(implicit tag: scala.reflect.ClassTag[T]): Unit = {
      test.sendMessageTo[T](message, sender, 0)
    }
    override def sendMessageTo[T <: com.iteration3.smile.domain.Processor](message: com.iteration3.smile.Message, sender: akka.actor.ActorRef, inSeconds: Int)(implicit tag: scala.reflect.ClassTag[T]): akka.actor.Cancellable = {
      test.sendMessageTo[T](message, sender, inSeconds)
    }
    override def sendMessageTo(to: akka.actor.ActorRef, message: Any, from: akka.actor.ActorRef): Unit = {
      test.sendMessageTo(to, message, from, 0)
    }
    override def sendMessageTo(to: akka.actor.ActorRef, message: Any, from: akka.actor.ActorRef, inSeconds: Int): akka.actor.Cancellable = {
      test.sendMessageTo(to, message, from, inSeconds)
    }
    override def sendMessageTo(to: akka.actor.ActorSelection, message: Any, from: akka.actor.ActorRef): Unit = {
      test.sendMessageTo(to, message, from, 0)
    }
    override def sendMessageTo(to: akka.actor.ActorSelection, message: Any, from: akka.actor.ActorRef, inSeconds: Int): akka.actor.Cancellable = {
      test.sendMessageTo(to, message, from, inSeconds)
    }
  }

}
