/*
 * Converts a worker task row to and from JSON. It has the same fields as Level1TaskRow except
 * isStuck. Both timestamps are written as ISO strings and parsed back by date.
 */
package smilejs.com.quamevex.valeyreaddata.data

import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import MirrorJson._

case class WorkerTaskRow(taskId: String, displayId: String, taskType: String, taskName: String, taskState: String,
                         createdTime: js.Date, updatedTime: js.Date, executionTimeTakenInSecs: Option[Int] = None, timeTakenInSecs: Int) {
  def toJson: js.Dynamic = {
    val o = js.Dynamic.literal(taskId = taskId, displayId = displayId, taskType = taskType, taskName = taskName, taskState = taskState,
      createdTime = createdTime.toISOString(), updatedTime = updatedTime.toISOString(), timeTakenInSecs = timeTakenInSecs)
    // Written only when defined; fromJson reads the absent key back as None, so a None survives
    // the round trip.
    put(o, "executionTimeTakenInSecs", executionTimeTakenInSecs)
    o
  }
}

object WorkerTaskRow {
  /**
   * timeTakenInSecs is required and cast directly, while the execution time may be absent.
   */
  def fromJson(json: js.Dynamic): WorkerTaskRow = WorkerTaskRow(json.taskId.asInstanceOf[String], json.displayId.asInstanceOf[String],
    json.taskType.asInstanceOf[String], json.taskName.asInstanceOf[String], json.taskState.asInstanceOf[String],
    date(json.createdTime), date(json.updatedTime), opt(json.executionTimeTakenInSecs), json.timeTakenInSecs.asInstanceOf[Int])
}
