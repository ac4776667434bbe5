// Stand-in for the missing framework's timers: a module's timers, read from its settings, deliver their
// messages through the RabbitMQ broker and are then published on the actor system's event stream.
package com.iteration3.smile.temporal

import akka.actor.Cancellable
import com.iteration3.Smile
import com.iteration3.smile.{Conf, Message, appLogger}
import com.iteration3.smile.flow.FlowMetaData
import com.rabbitmq.client._
import scala.collection.JavaConverters._
import scala.concurrent.duration._

trait RabbitGateway {
  def createConnection(): Connection
}

/**
 * `<module>.timers` lists each timer as { message = "<class of a message object>", intervalSeconds = n,
 * delaySeconds = n }. When a timer is due its message's class name goes to the module's queue on the broker
 * (reached through the module's FlowMetaData.rabbitGateWay); what the queue delivers is published as the
 * message object. Constructing a TimerSystem does nothing; start connects, stop cancels and closes.
 */
class TimerSystem(moduleName: String) {
  private var connection: Option[Connection] = None
  private var schedules: List[Cancellable] = Nil
  private def queue = s"$moduleName.timers"

  def start(): Unit = synchronized {
    val timers = Smile.rawConfig().getConfigList(s"$moduleName.timers").asScala.toList
    val conn = FlowMetaData.get(moduleName).rabbitGateWay.createConnection()
    connection = Some(conn)
    val channel = conn.createChannel()
    channel.queueDeclare(queue, false, false, true, null)
    channel.basicConsume(queue, true, new DefaultConsumer(channel) {
      override def handleDelivery(tag: String, env: Envelope, props: AMQP.BasicProperties, body: Array[Byte]): Unit = {
        val message = Class.forName(new String(body, "UTF-8")).getField("MODULE$").get(null).asInstanceOf[Message]
        Smile.actorSystem.akkaActorSystem.eventStream.publish(message)
      }
    })
    val system = Smile.actorSystem.akkaActorSystem
    val sender = conn.createChannel()
    schedules = timers.map { t =>
      val name = t.getString("message")
      Class.forName(name)
      val delay = if (t.hasPath("delaySeconds")) t.getLong("delaySeconds") else t.getLong("intervalSeconds")
      system.scheduler.schedule(delay.seconds, t.getLong("intervalSeconds").seconds) {
        sender.synchronized(sender.basicPublish("", queue, null, name.getBytes("UTF-8")))
      }(system.dispatcher)
    }
    appLogger.info(s"timers of $moduleName started: ${timers.size}")
  }

  def stop(): Unit = synchronized {
    schedules.foreach(_.cancel())
    schedules = Nil
    connection.foreach(c => if (c.isOpen) c.close())
    connection = None
  }
}
