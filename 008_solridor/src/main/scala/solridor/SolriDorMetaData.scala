package solridor

import com.iteration3.smile.kplay.PlayMetaData
import com.iteration3.smile.kplay.action.Action
import solridor.reader.flow._
import solridor.reader.task.{ExitCheckView, GetFlowTaskSummaryView, GetMiTaskSummaryView, GetTaskNameListView, GetTaskOutputSchemaView, GetWorkableTaskSummaryView}
import solridor.writer.flow._
import solridor.writer.task.{AssignAction, CompleteAction, CompleteIfPossibleAction, DeallocateAction, DeallocateAllAction, ProceedAction, PullAction, ReassignAction, ResumeAction, RetryAction, SaveAction, SaveAndCompleteAction, StartAction, SuspendAction}

object SolriDorMetaData extends PlayMetaData {
  override val routeFragment = "valey-api"

  /**
   * Scala Map keeps the last entry for a duplicate key. So "rescue", "forceComplete", "cancel",
   * "changePriority", "addComment", "cancelIfPossible", "recheck", "search" and
   * "exitCheckWithOutput" resolve to the task or reader.task objects listed later, not to the flow
   * ones listed first. Moving an entry above its twin changes which action that name runs. Names
   * must be unique to reach both versions. Keys are matched exactly, including case.
   */
  override val actionNameMap: Map[String, Action[_]] = Map(
    "recreate" -> RecreateAction,
    "canCreateDocument" -> CanCreateDocumentAction,
    "create" -> CreateAction,
    "recheck" -> RecheckAction,
    "rescue" -> RescueAction,
    "forceComplete" -> ForceCompleteAction,
    "cancel" -> CancelAction,
    "addComment" -> AddCommentAction,
    "changePriority" -> ChangePriorityAction,
    "fireConnectorIfPossible" -> FireConnectorIfPossibleAction,
    "cancelIfPossible" -> CancelIfPossibleAction,
    "reset" -> ResetAction,

    "assign" -> AssignAction,
    "pull" -> PullAction,
    "deallocate" -> DeallocateAction,
    "deallocateAll" -> DeallocateAllAction,
    "reassign" -> ReassignAction,
    "start" -> StartAction,
    "proceed" -> ProceedAction,
    "save" -> SaveAction,
    "saveAndComplete" -> SaveAndCompleteAction,
    "suspend" -> SuspendAction,
    "resume" -> ResumeAction,
    "rescue" -> solridor.writer.task.RescueAction,
    "complete" -> CompleteAction,
    "forceComplete" -> solridor.writer.task.ForceCompleteAction,
    "retry" -> RetryAction,
    "cancel" -> solridor.writer.task.CancelAction,
    "changePriority" -> solridor.writer.task.ChangePriorityAction,
    "addComment" -> solridor.writer.task.AddCommentAction,
    "completeIfPossible" -> CompleteIfPossibleAction,
    "cancelIfPossible" -> solridor.writer.task.CancelIfPossibleAction,
    "recheck" -> solridor.writer.task.RecheckAction,

    //reader
    "getFlowNameList" -> GetFlowNameListView,
    "getDetails" -> GetDetailsView,
    "getLevel1TaskList" -> GetLevel1TaskListView,
    "getWorkerTaskList" -> GetWorkerTaskListView,
    "search" -> SearchView,
    "allFlowStateCount" -> AllFlowStateCountView,
    "getInitDocumentSchema" -> GetInitDocumentSchemaView,
    "getDocumentSchema" -> GetDocumentSchemaView,
    "exitCheckWithOutput" -> ExitCheckWithOutputView,

    "getTaskNameList" -> GetTaskNameListView,
    "search" -> solridor.reader.task.SearchView,
    "getWorkableTaskSummary" -> GetWorkableTaskSummaryView,
    "getMiTaskSummary" -> GetMiTaskSummaryView,
    "getFlowTaskSummary" -> GetFlowTaskSummaryView,
    "getTaskOutputSchema" -> GetTaskOutputSchemaView,
    "exitCheck" -> ExitCheckView,
    "exitCheckWithOutput" -> solridor.reader.task.ExitCheckWithOutputView
  )
}
