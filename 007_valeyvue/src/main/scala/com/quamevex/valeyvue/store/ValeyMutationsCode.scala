/*
 * Stores payloads in a shared State object, one handler per kind of payload, for the store
 * handlers declared by ValeyHandlers. Each handler is a function that takes the state and a single
 * value and assigns that value to one field. Most handlers write fields at the top level of the
 * state. Four write inside the current flowSummary or workableTaskSummary objects instead, so
 * those objects must be set before those four handlers run.
 */
package com.quamevex.valeyvue.store

import com.quamevex.valeyvue.data._

import scala.scalajs.js

/**
 * Each member is a def, so every access builds a new function value. The payload is assigned by
 * reference, with no copying, checking or return value.
 */
object ValeyMutationsCode extends ValeyHandlers {

  override def mutateFlowDetails: (State, FlowSummary) => Unit = {
    (state: State, flowDetails: FlowSummary) =>
      // Replaces the whole flow summary object. Rows or a schema written earlier through the
      // nested handlers below are lost with the old object, so those handlers must run after this
      // one.
      state.flowSummary = flowDetails
  }

  override def mutateLevel1TaskRowList: (State, js.Array[Level1TaskRow]) => Unit = {
    (state: State, level1TaskRowList: js.Array[Level1TaskRow]) =>
      // Writes into the current flowSummary object rather than the state root, so a flow summary
      // must already be stored.
      state.flowSummary.level1TaskRowList = level1TaskRowList
  }

  override def mutateWorkerTaskRow: (State, js.Array[WorkerTaskRow]) => Unit = {
    (state: State, workerTaskRowList: js.Array[WorkerTaskRow]) =>
      // Like the row list above, this targets whichever flowSummary is stored when it runs.
      state.flowSummary.workerTaskRowList = workerTaskRowList
  }

  override def mutateFlowResultList: (State, js.Array[FlowSearchResult]) => Unit = {
    (state: State, flowResultList: js.Array[FlowSearchResult]) =>
      state.flowResultList = flowResultList
  }

  override def mutateFlowNameList: (State, js.Array[String]) => Unit = {
    (state: State, flowNameList: js.Array[String]) =>
      state.flowNameList = flowNameList
  }

  override def mutateTaskResultList: (State, js.Array[TaskSearchResult]) => Unit = {
    (state: State, taskResultList: js.Array[TaskSearchResult]) =>
      state.taskResultList = taskResultList
  }

  override def mutateWorkableTaskSummary: (State, WorkableTaskSummary) => Unit = {
    (state: State, workableTaskSummary: WorkableTaskSummary) =>
      state.workableTaskSummary = workableTaskSummary
  }

  override def mutateWorkableTaskSummaryOutputSchema: (State, String) => Unit = {
    (state: State, outputSchema: String) =>
      // Writes inside workableTaskSummary. A later call to mutateWorkableTaskSummary replaces that
      // object and drops this schema.
      state.workableTaskSummary.outputSchema = outputSchema
  }

  override def mutateFlowTaskSummary: (State, FlowTaskSummary) => Unit = {
    (state: State, flowTaskSummary: FlowTaskSummary) =>
      state.flowTaskSummary = flowTaskSummary
  }

  override def mutateMiTaskSummary: (State, MiTaskSummary) => Unit = {
    (state: State, miTaskSummary: MiTaskSummary) =>
      state.miTaskSummary = miTaskSummary
  }

  override def mutateTaskNameList: (State, js.Array[String]) => Unit = {
    (state: State, taskNameList: js.Array[String]) =>
      state.taskNameList = taskNameList
  }

  override def mutateFlowSearchQuery: (State, FlowSearchQueryForm) => Unit = {
    (state: State, flowSearchQuery: FlowSearchQueryForm) =>
      state.flowSearchQuery = flowSearchQuery
  }

  override def mutateTaskSearchQuery: (State, TaskSearchQueryForm) => Unit = {
    (state: State, taskSearchQuery: TaskSearchQueryForm) =>
      state.taskSearchQuery = taskSearchQuery
  }

  override def mutateAllFlowStatsByModule: (State, js.Array[FlowStatsByModule]) => Unit = {
    (state: State, allFlowStatsByModule: js.Array[FlowStatsByModule]) =>
      state.allFlowStatsByModule = allFlowStatsByModule
  }
  override def mutateInitDocumentSchema: (State, String) => Unit = {
    (state: State, initDocumentSchema: String) =>
      // Kept at the state root, apart from the flow summary's documentSchema, so replacing the
      // flow summary leaves this schema unchanged.
      state.initDocumentSchema = initDocumentSchema
  }

  override def mutateDocumentSchema: (State, String) => Unit = {
    (state: State, documentSchema: String) =>
      state.flowSummary.documentSchema = documentSchema
  }

  override def mutateExitCheckConstraintsFailed: (State, js.Array[ExitCheckConstraint]) => Unit = {
    (state: State, exitCheckConstraintFailedList: js.Array[ExitCheckConstraint]) =>
      // The given array replaces the stored one outright. An empty array clears the previous
      // failures.
      state.exitCheckConstraintFailedList = exitCheckConstraintFailedList
  }

}
