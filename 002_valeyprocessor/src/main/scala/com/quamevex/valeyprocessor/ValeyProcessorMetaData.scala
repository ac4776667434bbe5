/*
 * Supplies the module's flow metadata, with no projectors or flows and one processor under
 * "Background", plus a RabbitMQ gateway whose connections come from module configuration.
 */
package com.quamevex.valeyprocessor

import com.iteration3.Smile
import com.iteration3.smile.domain.Processor
import com.iteration3.smile.flow.Flow
import com.iteration3.smile.flow.FlowMetaData
import com.iteration3.smile.query.Projector
import com.iteration3.smile.temporal.RabbitGateway
import com.quamevex.valeyprocessor.processor.background.BackgroundProcessor
import com.rabbitmq.client.Connection
import com.rabbitmq.client.ConnectionFactory

object ValeyProcessorMetaData extends FlowMetaData {
  val viewObjectMap = Map[String, Projector]()

  val flowList = List[Flow]()

  /**
   * This is a def, so the processor is fetched on every call rather than once.
   */
  override def processorMap = Map[String, Processor]("Background" -> Smile.grab[BackgroundProcessor])

  def rabbitGateWay: RabbitGateway = ValeyProcessorRabbitGateway
}

object ValeyProcessorRabbitGateway extends RabbitGateway {
  def createConnection(): Connection = {
    import ValeyProcessorObject.conf
    // Missing keys fall back to localhost and the standard AMQP port 5672.
    val host = conf.getString("rabbit.host") getOrElse "localhost"
    val port = conf.getInt("rabbit.port") getOrElse 5672
    val factory = new ConnectionFactory()
    factory.setHost(host)
    factory.setPort(port)

    // Each call opens a new connection from a fresh factory.
    return factory.newConnection()
  }
}
