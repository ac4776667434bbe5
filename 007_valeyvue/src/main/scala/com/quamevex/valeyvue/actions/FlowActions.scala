/*
 * Publishes a fixed set of functions to JavaScript under one global name. Each field simply
 * forwards the js.Function held by the same-named member of FlowActionsCode, so no logic runs
 * here.
 */
package com.quamevex.valeyvue.actions

import scala.scalajs.js
import scala.scalajs.js.annotation._

/**
 * The object is reachable from JavaScript as FlowActions, and every public val becomes a property
 * of it, so a val added here needs no annotation of its own.
 */
@JSExportTopLevel("FlowActions")
@JSExportAll
object FlowActions {
  /**
   * Each val reads its function reference once, when the object is first initialized, and keeps
   * that reference afterwards.
   */
  val loadFlowNameList: js.Function = FlowActionsCode.loadFlowNameList
  val loadFlowSummary: js.Function = FlowActionsCode.loadFlowSummary
  val loadAllFlowStateCount: js.Function = FlowActionsCode.loadAllFlowStateCount

  val searchFlow: js.Function = FlowActionsCode.searchFlow

  val cancel: js.Function = FlowActionsCode.cancel
  val rescue: js.Function = FlowActionsCode.rescue
  val forceComplete: js.Function = FlowActionsCode.forceComplete

  val createFlow: js.Function = FlowActionsCode.createFlow
  val recreateFlow: js.Function = FlowActionsCode.recreateFlow

  val getInitDocumentSchema: js.Function = FlowActionsCode.getInitDocumentSchema
  val canCreateDocument: js.Function = FlowActionsCode.canCreateDocument
  val recheck: js.Function = FlowActionsCode.recheck
  val fireConnectorIfPossible: js.Function = FlowActionsCode.fireConnectorIfPossible
  val cancelIfPossible: js.Function = FlowActionsCode.cancelIfPossible
  val changePriority: js.Function = FlowActionsCode.changePriority
  val getDocumentSchema: js.Function = FlowActionsCode.getDocumentSchema
  val exitCheckWithOutput: js.Function = FlowActionsCode.exitCheckWithOutput
  val rescueWithExitCheck: js.Function = FlowActionsCode.rescueWithExitCheck
}
