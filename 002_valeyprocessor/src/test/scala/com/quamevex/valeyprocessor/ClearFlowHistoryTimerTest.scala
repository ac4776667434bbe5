/*
 * Starts the processor with a timer that sends the ClearFlowHistory message every second through
 * the broker, then waits for the flow held in old to disappear while the one held in kept remains.
 * The parsed settings sit over conf through withFallback, so the rabbit and timer keys given here
 * win over the same keys there. Both shutdown calls sit in finally, so they run even when the
 * assertion fails.
 */
package com.quamevex.valeyprocessor

import com.iteration3.Smile
import com.iteration3.smile.flow.FlowMetaData
import com.quamevex.valey.enums.FlowState._
import com.quamevex.valeyreadmongo.flow.FlowQuery
import com.typesafe.config.ConfigFactory
import org.junit.Assert._
import org.junit.Test

/** Needs the RabbitMQ broker on 127.0.0.1:5672. */
class ClearFlowHistoryTimerTest {
  import BackgroundProcessorTest._

  @Test def theConfiguredTimerClearsOldHistoryThroughTheBroker(): Unit = {
    Smile.init(ConfigFactory.parseString("""ValeyProcessor { rabbit.host = 127.0.0.1, rabbit.port = 5672, timers = [
      { message = "com.quamevex.valeyprocessor.message.ClearFlowHistory$", intervalSeconds = 1 } ] }""").withFallback(conf),
      List(new ValeyProcessorBinder), server = true)
    FlowMetaData.register("ValeyProcessor", ValeyProcessorMetaData)
    clean()
    val old = flow(COMPLETED, 31)
    val kept = flow(COMPLETED, 1)
    ValeyProcessorObject.lifecycle.start()
    try {
      val until = System.currentTimeMillis + 15000
      // Polls every 200 ms for at most 15 seconds; if old is still present at the deadline the
      // loop just stops and the assertion below reports the failure.
      while (FlowQuery.findById(old).nonEmpty && System.currentTimeMillis < until) Thread.sleep(200)
      assertEquals(Set(kept), left._1)
    } finally { ValeyProcessorObject.lifecycle.stop(); Smile.shutdown() }
  }
}
