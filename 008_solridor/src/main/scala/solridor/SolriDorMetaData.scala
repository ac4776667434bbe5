/*
 * Supplies the kplay PlayMetaData with a route fragment and a table from action names to writer
 * and reader objects of the flow and task packages. The flow objects arrive through wildcard
 * imports, while most task objects are imported by name. Explicit imports outrank wildcards, but
 * names such as RescueAction or SearchView are not imported from the task packages. So a bare name
 * in the table resolves to the flow object, and each task counterpart is spelled out with its full
 * package path. Writer entries come first and reader entries follow, though order has no effect on
 * lookup.
 */
package solridor

import com.iteration3.smile.kplay.PlayMetaData
import com.iteration3.smile.kplay.action.Action
import solridor.reader.flow._
import solridor.reader.task.{ExitCheckView, GetFlowTaskSummaryView, GetMiTaskSummaryView, GetTaskNameListView, GetTaskOutputSchemaView, GetWorkableTaskSummaryView}
import solridor.writer.flow._
import solridor.writer.task.{AssignAction, CompleteAction, CompleteIfPossibleAction, DeallocateAction, DeallocateAllAction, ProceedAction, PullAction, ReassignAction, ResumeAction, RetryAction, SaveAction, SaveAndCompleteAction, StartAction, SuspendAction}

/**
 * As a Scala object, the map and fragment are built once, on first access, and that single
 * instance is shared by every caller.
 */
object SolriDorMetaData extends PlayMetaData {
  /**
   * Being a val, this fragment is fixed once the object initializes, unlike the prefix in
   * RoutesPrefix, which setPrefix can replace at run time.
   */
  override val routeFragment = "valey-api"

  /**
   * Scala Map keeps the last entry for a duplicate key, so names are unique: the task and reader.task
   * twins of a flow name carry a "task" prefix ("taskRescue", "taskSearch", ...) and the plain name
   * runs the flow one. Keys are matched exactly, including case.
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
    "taskRescue" -> solridor.writer.task.RescueAction,
    "complete" -> CompleteAction,
    "taskForceComplete" -> solridor.writer.task.ForceCompleteAction,
    "retry" -> RetryAction,
    "taskCancel" -> solridor.writer.task.CancelAction,
    "taskChangePriority" -> solridor.writer.task.ChangePriorityAction,
    "taskAddComment" -> solridor.writer.task.AddCommentAction,
    "completeIfPossible" -> CompleteIfPossibleAction,
    "taskCancelIfPossible" -> solridor.writer.task.CancelIfPossibleAction,
    "taskRecheck" -> solridor.writer.task.RecheckAction,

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
    "taskSearch" -> solridor.reader.task.SearchView,
    "getWorkableTaskSummary" -> GetWorkableTaskSummaryView,
    "getMiTaskSummary" -> GetMiTaskSummaryView,
    "getFlowTaskSummary" -> GetFlowTaskSummaryView,
    "getTaskOutputSchema" -> GetTaskOutputSchemaView,
    "exitCheck" -> ExitCheckView,
    "taskExitCheckWithOutput" -> solridor.reader.task.ExitCheckWithOutputView
  )
}
