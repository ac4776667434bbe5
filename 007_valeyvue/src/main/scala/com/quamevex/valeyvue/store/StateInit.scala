/*
 * Builds a fresh starting State whose flow and task state lists come from the FlowState and
 * TaskState id lists.
 */
package com.quamevex.valeyvue.store

import scala.scalajs.js.annotation.JSExport
import com.quamevex.valeyvue.enums.FlowState
import com.quamevex.valeyvue.enums.TaskState

@scala.scalajs.js.annotation.JSExportTopLevel("StateInit")
object StateInit {
	@JSExport
	def init(): State = {
		new State (
			flowStateList = FlowState.idList,
			taskStateList = TaskState.idList
		)
	}
}
