/*
 * Deletes old finished flow history when the clear-history message arrives. The process method
 * builds one query for terminated root flows and walks its matches lazily. For each match it
 * removes the flow's tasks, task errors, sub-flows and flow errors, and it then removes the root
 * flows themselves through that same query. Any exception is logged with the message and retried
 * while the retry count is below 3, then ignored.
 */
package com.quamevex.valeyprocessor.processor.background

import com.iteration3.smile._
import com.iteration3.smile.domain._
import com.iteration3.smile.primitive._
import com.quamevex.valeyreadmongo.flow._
import com.quamevex.valeyreadmongo.task._
import com.quamevex.valeyreadmongo.taskerror._
import com.quamevex.valeyreadmongo.flowerror._
import com.quamevex.valeyprocessor.message._
import com.quamevex.valeyprocessor.ValeyProcessorObject

import akka.actor.ActorRef

class BackgroundProcessorCode extends BackgroundProcessor.Consumers {
  import ValeyProcessorObject._

  override def handleException(
    message: Message,
    t: Throwable,
    retryCount: Int,
    sender: Option[ActorRef]): ProcessorEHStrategy = {
    appLogger.error(message.toString(), t)
    // Retry counts 0, 1 and 2 retry; 3 or more drops the message.
    if (retryCount < 3) ProcessorEHStrategy.Retry else ProcessorEHStrategy.Ignore
  }

  override def process(message: ClearFlowHistory.type): Unit = {
    // Root flows have no sourceFlow_oid; the cutoff is MAX_HISTORY days before today's local date.
    val q = FlowQuery()
      .state.in(FLOW_TERMINATED)
      .sourceFlow_oid.notExists()
      .updatedDate.before(CalendarDate.todayAtLocal - Period.days(MAX_HISTORY))

    appLogger.info(s"Clearing History :: count :: ${q.count()}")

    /*
     * For each old terminated root flow, clear its tasks, task errors,
     * sub-flows and flow errors; then clear the root flows themselves
     */

    for (flow <- q.lazyFind()) {
      val taskQuery = TaskQuery()
        .sourceFlow_oid.is(flow._id)

      TaskWriter().remove(taskQuery)

      val taskErrorQuery = TaskErrorQuery()
        .sourceFlowId.is(flow._id)

      TaskErrorWriter().remove(taskErrorQuery)

      val flowQuery = FlowQuery()
        .sourceFlow_oid.is(flow._id)

      FlowWriter().remove(flowQuery)

      val flowErrorQuery = FlowErrorQuery()
        .sourceFlowId.is(flow._id)

      FlowErrorWriter().remove(flowErrorQuery)

      FlowErrorWriter().remove(FlowErrorQuery().flow_oid.is(flow._id))
    }

    FlowWriter().remove(q)
  }

}
