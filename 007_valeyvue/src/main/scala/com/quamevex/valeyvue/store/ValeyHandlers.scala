/*
 * Declares the type of each mutation handler: a function that takes the State to change and one
 * payload, and returns Unit. Because nothing is returned, a handler's only effect is on the State
 * it receives.
 */
package com.quamevex.valeyvue.store

import com.quamevex.valeyvue.data._

import scala.scalajs.js

/**
 * The seventeen members pair one to one with the Ext wrappers in Store.scala. Each payload type
 * must match the wrapper that commits under that handler's name.
 */
trait ValeyHandlers {
	def mutateFlowSearchQuery: (State, FlowSearchQueryForm) => Unit
	def mutateTaskSearchQuery: (State, TaskSearchQueryForm) => Unit
	def mutateFlowNameList: (State, js.Array[String]) => Unit
	def mutateFlowDetails: (State, FlowSummary) => Unit
	def mutateLevel1TaskRowList: (State, js.Array[Level1TaskRow]) => Unit
	def mutateWorkerTaskRow: (State, js.Array[WorkerTaskRow]) => Unit
	def mutateFlowResultList: (State, js.Array[FlowSearchResult]) => Unit
	def mutateTaskResultList: (State, js.Array[TaskSearchResult]) => Unit
	def mutateTaskNameList: (State, js.Array[String]) => Unit
	def mutateWorkableTaskSummary: (State, WorkableTaskSummary) => Unit
	def mutateMiTaskSummary: (State, MiTaskSummary) => Unit
	def mutateFlowTaskSummary: (State, FlowTaskSummary) => Unit
	def mutateAllFlowStatsByModule: (State, js.Array[FlowStatsByModule]) => Unit
	def mutateInitDocumentSchema: (State, String) => Unit
	def mutateDocumentSchema: (State, String) => Unit
	def mutateWorkableTaskSummaryOutputSchema: (State, String) => Unit
	def mutateExitCheckConstraintsFailed: (State, js.Array[ExitCheckConstraint]) => Unit

}
