/*
 * Contract for resolving the source flow of a task or flow.
 */
package com.quamevex.valeyquery.query

import com.iteration3.smile.ObjectId

trait FlowCtxQuery {
  def getSourceFlowForTask(taskId: ObjectId): ObjectId
  def getSourceFlowForFlow(flowId: ObjectId): ObjectId
}
