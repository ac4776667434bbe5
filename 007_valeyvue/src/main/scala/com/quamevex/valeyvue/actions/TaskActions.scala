/*
 * Publishes task operations to JavaScript under one global name, so script code outside Scala can
 * call them. Each member simply forwards to the matching value in TaskActionsCode, widened to the
 * untyped js.Function.
 */
package com.quamevex.valeyvue.actions

import scala.scalajs.js
import scala.scalajs.js.annotation._

@JSExportTopLevel("TaskActions")
@JSExportAll
object TaskActions {
	/**
	 * The static type js.Function hides the parameter list, so callers must match
	 * TaskActionsCode's signature themselves.
	 */
	val loadTaskNameList: js.Function = TaskActionsCode.loadTaskNameList
	val searchTask: js.Function = TaskActionsCode.searchTask
	val loadWorkableTaskSummary: js.Function = TaskActionsCode.loadWorkableTaskSummary
	val loadMiTaskSummary: js.Function = TaskActionsCode.loadMiTaskSummary
	val loadFlowTaskSummary: js.Function = TaskActionsCode.loadFlowTaskSummary
	val cancel: js.Function = TaskActionsCode.cancel
	val rescue: js.Function = TaskActionsCode.rescue
	val forceComplete: js.Function = TaskActionsCode.forceComplete
	val complete: js.Function = TaskActionsCode.complete
	val suspend: js.Function = TaskActionsCode.suspend
	val resume: js.Function = TaskActionsCode.resume
	val retry: js.Function = TaskActionsCode.retry
	val start: js.Function = TaskActionsCode.start
	val save: js.Function = TaskActionsCode.save
	val saveAndComplete: js.Function = TaskActionsCode.saveAndComplete
	val getTaskOutputSchema: js.Function = TaskActionsCode.getTaskOutputSchema
	val exitCheckWithOutput: js.Function = TaskActionsCode.exitCheckWithOutput
	val saveCompleteWithExitCheck: js.Function = TaskActionsCode.saveCompleteWithExitCheck
	val rescueWithExitCheck: js.Function = TaskActionsCode.rescueWithExitCheck
	val proceed: js.Function = TaskActionsCode.proceed
	val recheck: js.Function = TaskActionsCode.recheck
	val changePriority: js.Function = TaskActionsCode.changePriority
	val addComment: js.Function = TaskActionsCode.addComment
	val completeIfPossible: js.Function = TaskActionsCode.completeIfPossible
	val cancelIfPossible: js.Function = TaskActionsCode.cancelIfPossible
}
