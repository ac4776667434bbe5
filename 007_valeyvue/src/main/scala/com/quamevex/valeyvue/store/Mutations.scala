/*
 * Gathers the mutate functions from ValeyMutationsCode into one JavaScript object, with each
 * function held in a field named after its mutation type. Store.Ext commits by string, and each
 * string it uses matches one field name here. Renaming a field without also changing the matching
 * string in Store.scala breaks that pairing.
 */
package com.quamevex.valeyvue.store

import com.quamevex.valeyvue.store.ValeyMutationsCode.{
	mutateDocumentSchema,
	mutateInitDocumentSchema,
	mutateExitCheckConstraintsFailed,
	mutateFlowDetails,
	mutateFlowNameList,
	mutateFlowResultList,
	mutateFlowSearchQuery,
	mutateFlowTaskSummary,
	mutateLevel1TaskRowList,
	mutateMiTaskSummary,
	mutateTaskNameList,
	mutateTaskResultList,
	mutateTaskSearchQuery,
	mutateWorkerTaskRow,
	mutateWorkableTaskSummary,
	mutateWorkableTaskSummaryOutputSchema,
	mutateAllFlowStatsByModule
}

import scala.scalajs.js
import scala.scalajs.js.annotation.{ExposedJSMember, RawJSType, ScalaJSDefined}

/**
 * Exported to JavaScript under the top-level name Mutations, so script code can construct it with
 * new and read these fields as plain properties.
 */
@js.annotation.JSExportTopLevel("Mutations")
@ScalaJSDefined
class Mutations extends js.Object {
	/**
	 * The field names act as the mutation keys, so keep each one identical to its commit string in
	 * Store.Ext.
	 */
	val MUTATE_FLOW_SEARCH_QUERY: js.Function = mutateFlowSearchQuery
	val MUTATE_TASK_SEARCH_QUERY: js.Function = mutateTaskSearchQuery
	val MUTATE_FLOW_NAME_LIST: js.Function = mutateFlowNameList
	val MUTATE_FLOW_DETAILS: js.Function = mutateFlowDetails
	val MUTATE_LEVEL_1_TASK_ROW_LIST: js.Function = mutateLevel1TaskRowList
	val MUTATE_WORKER_TASK_ROW: js.Function = mutateWorkerTaskRow
	val MUTATE_FLOW_RESULT_LIST: js.Function = mutateFlowResultList
	val MUTATE_TASK_RESULT_LIST: js.Function = mutateTaskResultList
	val MUTATE_TASK_NAME_LIST: js.Function = mutateTaskNameList
	val MUTATE_WORKABLE_TASK_SUMMARY: js.Function = mutateWorkableTaskSummary
	val MUTATE_MI_TASK_SUMMARY: js.Function = mutateMiTaskSummary
	val MUTATE_FLOW_TASK_SUMMARY: js.Function = mutateFlowTaskSummary
	val MUTATE_ALL_FLOW_STATS_BY_MODULE: js.Function = mutateAllFlowStatsByModule
	val MUTATE_INIT_DOCUMENT_SCHEMA: js.Function = mutateInitDocumentSchema
	val MUTATE_DOCUMENT_SCHEMA: js.Function = mutateDocumentSchema
	val MUTATE_WORKABLE_TASK_SUMMARY_OUTPUT_SCHEMA: js.Function = mutateWorkableTaskSummaryOutputSchema
	val MUTATE_EXIT_CHECK_CONSTRAINTS_FAILED: js.Function = mutateExitCheckConstraintsFailed
}
