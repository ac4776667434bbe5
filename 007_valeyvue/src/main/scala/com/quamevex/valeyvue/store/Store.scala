/*
 * Gives Scala a typed view of the JavaScript store, plus one typed call for each mutation. Store
 * is a native facade: its members bind to the JavaScript object and have no Scala body. Each Ext
 * method accepts exactly one payload type and passes it to commit under a fixed string, the same
 * name as a Mutations field. Callers therefore cannot pair a mutation name with the wrong payload
 * type.
 */
package com.quamevex.valeyvue.store

import com.quamevex.valeyvue.data._

import scala.scalajs.js
import scala.scalajs.js.annotation.RawJSType

@js.native
trait Store extends js.Object {
	/**
	 * Takes a mutation type name and its payload. Every Ext wrapper returns Unit, so the js.Any
	 * result is discarded there.
	 */
	def commit(mtype: String, payload: js.Any): js.Any = js.native
	/**
	 * Reads the store's current State as a JavaScript property, not as a method call.
	 */
	def state: State = js.native
}

object Store {
	/**
	 * Being a value class, it usually calls these methods without allocating a wrapper. It sits in
	 * Store's companion, so the conversion is found without an import.
	 */
	implicit class Ext(val store: Store) extends AnyVal {

		def MUTATE_FLOW_SEARCH_QUERY(flowSearchQuery: FlowSearchQueryForm): Unit =
			store.commit("MUTATE_FLOW_SEARCH_QUERY", flowSearchQuery)

		def MUTATE_TASK_SEARCH_QUERY(taskSearchQuery: TaskSearchQueryForm): Unit =
			store.commit("MUTATE_TASK_SEARCH_QUERY", taskSearchQuery)

		def MUTATE_FLOW_NAME_LIST(flowNameList: js.Array[String]): Unit =
			store.commit("MUTATE_FLOW_NAME_LIST", flowNameList)

		def MUTATE_FLOW_DETAILS(flowDetails: FlowSummary): Unit =
			store.commit("MUTATE_FLOW_DETAILS", flowDetails)

		def MUTATE_LEVEL_1_TASK_ROW_LIST(level1TaskRowList: js.Array[Level1TaskRow]): Unit =
			store.commit("MUTATE_LEVEL_1_TASK_ROW_LIST", level1TaskRowList)

		/**
		 * Despite the singular name, the payload is a whole array of WorkerTaskRow.
		 */
		def MUTATE_WORKER_TASK_ROW(workerTaskRowList: js.Array[WorkerTaskRow]): Unit =
			store.commit("MUTATE_WORKER_TASK_ROW", workerTaskRowList)

		def MUTATE_FLOW_RESULT_LIST(flowResultList: js.Array[FlowSearchResult]): Unit =
			store.commit("MUTATE_FLOW_RESULT_LIST", flowResultList)

		def MUTATE_TASK_RESULT_LIST(taskResultList: js.Array[TaskSearchResult]): Unit =
			store.commit("MUTATE_TASK_RESULT_LIST", taskResultList)

		def MUTATE_TASK_NAME_LIST(taskNameList: js.Array[String]): Unit =
			store.commit("MUTATE_TASK_NAME_LIST", taskNameList)

		def MUTATE_WORKABLE_TASK_SUMMARY(workableTaskSummary: WorkableTaskSummary): Unit =
			store.commit("MUTATE_WORKABLE_TASK_SUMMARY", workableTaskSummary)

		def MUTATE_MI_TASK_SUMMARY(miTaskSummary: MiTaskSummary): Unit =
			store.commit("MUTATE_MI_TASK_SUMMARY", miTaskSummary)

		def MUTATE_FLOW_TASK_SUMMARY(flowTaskSummary: FlowTaskSummary): Unit =
			store.commit("MUTATE_FLOW_TASK_SUMMARY", flowTaskSummary)

		def MUTATE_ALL_FLOW_STATS_BY_MODULE(allFlowStateCountList: js.Array[FlowStatsByModule]): Unit =
			store.commit("MUTATE_ALL_FLOW_STATS_BY_MODULE", allFlowStateCountList)

		/**
		 * This and the next two wrappers all take a String, so only the commit string tells them
		 * apart.
		 */
		def MUTATE_INIT_DOCUMENT_SCHEMA(initDocumentSchema: String): Unit =
			store.commit("MUTATE_INIT_DOCUMENT_SCHEMA", initDocumentSchema)

		def MUTATE_DOCUMENT_SCHEMA(documentSchema: String): Unit =
			store.commit("MUTATE_DOCUMENT_SCHEMA", documentSchema)

		def MUTATE_WORKABLE_TASK_SUMMARY_OUTPUT_SCHEMA(outputSchema: String): Unit =
			store.commit("MUTATE_WORKABLE_TASK_SUMMARY_OUTPUT_SCHEMA", outputSchema)

		def MUTATE_EXIT_CHECK_CONSTRAINTS_FAILED(exitCheckContraintsFailedList: js.Array[ExitCheckConstraint]): Unit =
			store.commit("MUTATE_EXIT_CHECK_CONSTRAINTS_FAILED", exitCheckContraintsFailedList)

	}

}
