/*
 * Resolves source flows through the task and flow read queries.
 */
package com.quamevex.valeyquery.query

import org.bson.types.ObjectId
import com.quamevex.valeyreadmongo.flow.FlowQuery
import com.quamevex.valeyreadmongo.task.TaskQuery

class FlowCtxQueryCode extends FlowCtxQuery {
  override def getSourceFlowForTask(taskId: ObjectId): ObjectId = {
    // The task must exist, since Option.get throws otherwise.
    TaskQuery.findById(taskId).get.sourceFlow_oid
  }
  override def getSourceFlowForFlow(flowId: ObjectId): ObjectId = {
    // A flow that is not found, or has no sourceFlow_oid, is its own source.
    FlowQuery.findById(flowId).flatMap(_.sourceFlow_oid).getOrElse(flowId)
  }
}
