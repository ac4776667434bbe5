/*
 * Declares the checks the flow layer answers about flows, keyed by fully qualified flow name, net
 * name or flow id. Only the state-based predicates have bodies here, each calling the abstract
 * state once per check, so an implementer supplies state and those predicates follow from it.
 */
package com.quamevex.valeydomain.domain

import com.iteration3.smile._
import com.quamevex.valey.enums.FlowState
import com.quamevex.valeydomain.ValeyDomainObject._
import com.quamevex.valeydomain.custom.FlowContext

trait FlowDomain {
  def isFlowStalled(fqFlowName: String, netName: String): Boolean

  def flowIdExists(flowId: ObjectId): Boolean

  def flowIdStalled(flowId: ObjectId): Boolean

  def flowNameExists(fqFlowName: String): Boolean

  def netExistsForFlow(fqFlowName: String, net: String): Boolean

  def getFlowContext(flowId: ObjectId): FlowContext

  def canCreateDocument(fqFlowName: String, netName: String, initDocument: String): Boolean

  def canCreateDisplayId(fqFlowName: String, initDocument: String): Boolean

  def state(flowId: ObjectId): FlowState

  def isInExitQ(flowId: ObjectId) = state(flowId) among FlowState.EXIT_Q

  def isInExceptionQ(flowId: ObjectId) = state(flowId) among FlowState.EXCEPTION_Q

  def isInPendingCancelled(flowId: ObjectId) = state(flowId) among FlowState.PENDING_CANCELLED

  /**
   * EXIT_Q and EXCEPTION_Q count as active alongside CREATED, so a flow parked in either queue is
   * not yet terminated.
   */
  def isActive(flowId: ObjectId) = state(flowId) among(
    FlowState.CREATED, FlowState.EXCEPTION_Q, FlowState.EXIT_Q
  )

  /**
   * Terminated means any state outside the three active ones and PENDING_CANCELLED; for
   * PENDING_CANCELLED, isActive is false and isTerminated is false too.
   */
  def isTerminated(flowId: ObjectId) = !isActive(flowId) && !isInPendingCancelled(flowId)

  def connectorCanBeFired(flowId: ObjectId, connectorName: String): Boolean

  def allContainingTasksTerminated(flowId: ObjectId): Boolean

  def taskNameExists(flowId: ObjectId, taskName: String): Boolean

  def getAllFlowContextsByCid(fqFlowName: String, cid: String): List[FlowContext]

}
