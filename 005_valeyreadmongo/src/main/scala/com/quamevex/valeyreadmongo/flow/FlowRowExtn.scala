/*
 * Adds stuck and error lookups to FlowRow. Because these are vals, every lookup queries as soon as
 * a row is built.
 */
package com.quamevex.valeyreadmongo.flow

import com.quamevex.valeyreadmongo.flowerror.{FlowErrorQuery, FlowErrorRow}
import com.quamevex.valeyreadmongo.taskerror.TaskErrorQuery

trait FlowRowExtn extends FlowRowExtnTrait { this: FlowRow =>
  /**
   * An error counts if either its sourceFlowId or its flow_oid equals this flow's _id, and isStuck
   * ORs this with the task check.
   */
  val isFlowStuck : Boolean = com.quamevex.valeyreadmongo.flowerror.FlowErrorQuery()
    .sourceFlowId.is(this._id).or(FlowErrorQuery().flow_oid.is(this._id))
    .isHistory.notExists().exists

  val isChildTaskStuck : Boolean = com.quamevex.valeyreadmongo.taskerror.TaskErrorQuery()
    .sourceFlowId.is(this._id).or(TaskErrorQuery().flowId.is(this._id))
    .isHistory.notExists().exists

  val isStuck : Boolean = isFlowStuck || isChildTaskStuck

  val errorList: List[FlowErrorRow] = FlowErrorQuery().flow_oid.is(this._id).find

}
