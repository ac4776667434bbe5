/*
 * Holds a task's short identity and state and converts it to and from a flat JSON object with the
 * same keys. All six fields are required and read by plain casts; FlowDetails nests it as
 * parentTask.
 */
package smilejs.com.quamevex.valeyreaddata.data

import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import MirrorJson._

case class TaskBasicData(taskId: String, displayId: String, taskType: String, taskName: String, taskState: String, isStuck: Boolean) {
  def toJson: js.Dynamic = js.Dynamic.literal(taskId = taskId, displayId = displayId, taskType = taskType, taskName = taskName, taskState = taskState, isStuck = isStuck)
}

object TaskBasicData {
  def fromJson(json: js.Dynamic): TaskBasicData = TaskBasicData(json.taskId.asInstanceOf[String], json.displayId.asInstanceOf[String],
    json.taskType.asInstanceOf[String], json.taskName.asInstanceOf[String], json.taskState.asInstanceOf[String], json.isStuck.asInstanceOf[Boolean])
}
