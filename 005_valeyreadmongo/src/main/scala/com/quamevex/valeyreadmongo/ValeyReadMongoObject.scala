/*
 * Converts flow and task rows into the plain basic-data records. Ids become strings, and the state
 * and task-type fields become their numeric .id values.
 */
package com.quamevex.valeyreadmongo

import com.quamevex.valeyreaddata.data.{FlowBasicData, TaskBasicData}
import com.quamevex.valeyreadmongo.flow.FlowRow
import com.quamevex.valeyreadmongo.task.TaskRow

object ValeyReadMongoObject extends ValeyReadMongoTrait {

  def getFlowBasicData(flow: FlowRow) = {
    new FlowBasicData(
      flow._id.toString,
      flow.displayId,
      flow.flowName,
      flow.fqFlowName,
      flow.state.id,
      flow.isStuck
    )
  }

  /**
   * This overload reads the flow from task.flow and builds the same fields as the FlowRow version,
   * so changes to one apply to the other.
   */
  def getFlowBasicData(task: TaskRow) = {
    val flow = task.flow
    new FlowBasicData(
      flow._id.toString,
      flow.displayId,
      flow.flowName,
      flow.fqFlowName,
      flow.state.id,
      flow.isStuck
    )
  }

  def getTaskBasicData(task: TaskRow) = {
    new TaskBasicData(
      task._id.toString,
      task.displayId,
      task.taskType.id,
      task.taskName,
      task.state.id,
      task.isStuck
    )
  }
}
