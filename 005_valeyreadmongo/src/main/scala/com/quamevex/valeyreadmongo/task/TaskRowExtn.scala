/*
 * Adds a derived stuck status to a TaskRow. The vals are strict, so each database query runs as
 * soon as the row is built.
 */
package com.quamevex.valeyreadmongo.task

import com.quamevex.valey.enums.TaskState
import com.quamevex.valeyreadmongo.taskerror.{ TaskErrorQuery, TaskErrorRow }
import com.quamevex.valeyreadmongo.flow.{ FlowQuery, FlowRow }

trait TaskRowExtn extends TaskRowExtnTrait { this: TaskRow =>
  val errorList: List[TaskErrorRow] = TaskErrorQuery().task_oid.is(this._id).find

  val isTaskStuck: Boolean = List(TaskState.EXCEPTION_Q, TaskState.EXIT_Q) contains this.state
  /**
   * This holds only when some task error with this task as its parent has no isHistory field.
   */
  val isChildTaskStuck: Boolean = TaskErrorQuery().parentTaskId.is(this._id).isHistory.notExists.exists
  val childFlow: List[FlowRow] = FlowQuery().parentTask_oid.is(this._id).find
  val isChildFlowStuck: Boolean = childFlow exists { _.isStuck }
  val isStuck: Boolean = isTaskStuck || isChildTaskStuck || isChildFlowStuck
}
