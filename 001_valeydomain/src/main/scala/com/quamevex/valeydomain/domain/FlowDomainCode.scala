/*
 * Implements the flow checks by combining flow definitions from Flow.getFlow with stored records:
 * flow entry rows found by id, stalled records, and the FlowRepo obtained through Smile.grab.
 * Per-id flow entry rows and FlowContext values are read through two Memo instances, created
 * lazily on first use.
 */
package com.quamevex.valeydomain.domain

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.flow.Flow
import com.quamevex.valeydomain.custom.FlowContext
import com.quamevex.valeydomain.spi.FlowRepo
import com.quamevex.valeymongo.flowentry.{FlowEntryQuery, FlowEntryRow}
import com.quamevex.valeymongo.flowstalled.FlowStalledQuery

class FlowDomainCode extends FlowDomain {

  private lazy val rowById = new Memo[ObjectId, Option[FlowEntryRow]](
    (id: ObjectId) => FlowEntryQuery.findById(id)
  )

  private lazy val contextById = new Memo[ObjectId, FlowContext](
    (id: ObjectId) => FlowContext(id)
  )

  override def flowIdExists(flowId: ObjectId) = this.rowById(flowId).isDefined

  override def flowNameExists(fqFlowName: String) = !Flow.getFlow(fqFlowName).isEmpty

  /**
   * False both when the flow name is unknown and when the flow has no net of that name.
   */
  override def netExistsForFlow(fqFlowName: String, net: String): Boolean = {
    Flow.getFlow(fqFlowName).flatMap(_.netMap.get(net)).isDefined
  }

  override def canCreateDocument(fqFlowName: String, netName: String, initDocument: String) = {
    // An unknown flow name yields false rather than an error, because exists on an empty Option is
    // false.
    Flow.getFlow(fqFlowName) exists {
      (flow: Flow) => flow.canCreateDocument(netName, initDocument)
    }
  }

  override def canCreateDisplayId(fqFlowName: String, initDocument: String) = Flow.getFlow(fqFlowName) exists {
    (flow: Flow) => flow.canCreateDisplayId(initDocument)
  }

  /**
   * Option.get throws NoSuchElementException when no flow entry row exists for the id, so callers
   * confirm flowIdExists first; the inherited state predicates share this precondition.
   */
  override def state(flowId: ObjectId) = this.rowById(flowId).map(_.state).get

  override def connectorCanBeFired(flowId: ObjectId, connectorName: String): Boolean = {
    val flowContext = this.contextById(flowId)
    // The connector is looked up inside the context's own net, so the same connector name in
    // another net is not considered; a connector the net does not have cannot be fired.
    val connector = flowContext.flow.netMap(flowContext.netName).connectorMap.get(connectorName)

    connector.exists(_.canItBeFired(flowId))
  }

  override def getFlowContext(flowId: ObjectId) = contextById(flowId)

  override def allContainingTasksTerminated(flowId: ObjectId) = {
    Smile.grab[FlowRepo].allContainingTasksDone(flowId)
  }

  override def getAllFlowContextsByCid(fqFlowName: String, cid: String): List[FlowContext] =
    Smile.grab[FlowRepo]
      .getFlowListByCid(fqFlowName, cid)
      .map(summary => new FlowContext(summary))

  /**
   * Matches by flow id against stalled entries, unlike isFlowStalled, which matches by flow name
   * and net.
   */
  override def flowIdStalled(flowId: ObjectId) =
    com.quamevex.valeymongo.flowstalledentry.FlowStalledEntryQuery.findById(flowId).isDefined

  override def taskNameExists(flowId: ObjectId, taskName: String): Boolean =
    // Compares against task names in the flow definition's taskList, not against task instances.
    this.contextById(flowId).flow.taskList.map(_.name).contains(taskName)

  // Stalled either for the whole flow (no net recorded) or for the given net
  override def isFlowStalled(fqFlowName: String, netName: String): Boolean = {
    // The second query runs only when no flow-wide stalled record is found, since || stops at the
    // first true.
    FlowStalledQuery().fqFlowName.is(fqFlowName).netName.notExists().exists ||
      FlowStalledQuery().fqFlowName.is(fqFlowName).netName.is(netName).exists()
  }

}
