/*
 * Maps each HTTP verb and path under a mount prefix to a Play handler, and lists the same routes
 * as documentation. The private route helper turns grouped entries into (verb, path,
 * controller.name, thunk) tuples, and table concatenates them. handlers indexes the thunks by verb
 * and full path for lookup in routes. A GET under the assets path that no entry matches is served
 * as a file. withPrefix builds a fresh router for a new mount point instead of changing this one.
 */
package solridor

import play.api.mvc.{Handler, RequestHeader}
import play.api.routing.Router
import solridor.controllers.Application
import solridor.reader.flow.FlowWebReaderCode
import solridor.reader.task.TaskWebReaderCode
import solridor.writer.flow.FlowWebWriterCode
import solridor.writer.task.TaskWebWriterCode

/**
 * The API's routes: each path of the reverse routes, relative to the prefix the router is mounted at, goes to its
 * controller's action; the prefix itself gives the index page, and assets/<file> the page's files.
 */
class Routes(val prefix: String) extends Router {

  /**
   * Mounts at the root, so every path becomes "/" plus its relative path, for example
   * "/flow/search".
   */
  def this() = this("/")

  /**
   * Puts one verb and one controller name on every (path, method name, thunk) entry; the joined
   * name such as "solridor.reader.task.TaskWebReaderCode.searchView" is used only by
   * documentation.
   */
  private def route(verb: String, controller: String, list: (String, String, () => Handler)*) =
    list.map { case (path, name, handler) => (verb, path, controller + "." + name, handler) }

  /**
   * Each handler is wrapped in a thunk, so no controller action is built until a request selects
   * it. The entries are GET reads, POST writes and the GET index with an empty path.
   */
  private val table = route("GET", "solridor.controllers.Application", ("", "index", () => Application.index)) ++
    route("GET", "solridor.reader.flow.FlowWebReaderCode",
      ("flow/get-flow-name-list", "getFlowNameListView", () => FlowWebReaderCode.getFlowNameListView),
      ("flow/get-details", "getDetailsView", () => FlowWebReaderCode.getDetailsView),
      ("flow/get-level-1-task-list", "getLevel1TaskListView", () => FlowWebReaderCode.getLevel1TaskListView),
      ("flow/get-worker-task-list", "getWorkerTaskListView", () => FlowWebReaderCode.getWorkerTaskListView),
      ("flow/search", "searchView", () => FlowWebReaderCode.searchView),
      ("flow/all-flow-state-count", "allFlowStateCountView", () => FlowWebReaderCode.allFlowStateCountView),
      ("flow/get-init-document-schema", "getInitDocumentSchemaView", () => FlowWebReaderCode.getInitDocumentSchemaView),
      ("flow/get-document-schema", "getDocumentSchemaView", () => FlowWebReaderCode.getDocumentSchemaView),
      ("flow/exit-check-with-output", "exitCheckWithOutputView", () => FlowWebReaderCode.exitCheckWithOutputView)) ++
    route("GET", "solridor.reader.task.TaskWebReaderCode",
      ("task/get-task-name-list", "getTaskNameListView", () => TaskWebReaderCode.getTaskNameListView),
      ("task/search", "searchView", () => TaskWebReaderCode.searchView),
      ("task/get-workable-task-summary", "getWorkableTaskSummaryView", () => TaskWebReaderCode.getWorkableTaskSummaryView),
      ("task/get-mi-task-summary", "getMiTaskSummaryView", () => TaskWebReaderCode.getMiTaskSummaryView),
      ("task/get-flow-task-summary", "getFlowTaskSummaryView", () => TaskWebReaderCode.getFlowTaskSummaryView),
      ("task/get-task-output-schema", "getTaskOutputSchemaView", () => TaskWebReaderCode.getTaskOutputSchemaView),
      ("task/exit-check", "exitCheckView", () => TaskWebReaderCode.exitCheckView),
      ("task/exit-check-with-output", "exitCheckWithOutputView", () => TaskWebReaderCode.exitCheckWithOutputView)) ++
    route("POST", "solridor.writer.flow.FlowWebWriterCode",
      ("flow/recreate", "recreateAction", () => FlowWebWriterCode.recreateAction),
      ("flow/can-create-document", "canCreateDocumentAction", () => FlowWebWriterCode.canCreateDocumentAction),
      ("flow/create", "createAction", () => FlowWebWriterCode.createAction),
      ("flow/recheck", "recheckAction", () => FlowWebWriterCode.recheckAction),
      ("flow/rescue", "rescueAction", () => FlowWebWriterCode.rescueAction),
      ("flow/force-complete", "forceCompleteAction", () => FlowWebWriterCode.forceCompleteAction),
      ("flow/cancel", "cancelAction", () => FlowWebWriterCode.cancelAction),
      ("flow/add-comment", "addCommentAction", () => FlowWebWriterCode.addCommentAction),
      ("flow/change-priority", "changePriorityAction", () => FlowWebWriterCode.changePriorityAction),
      ("flow/fire-connector-if-possible", "fireConnectorIfPossibleAction", () => FlowWebWriterCode.fireConnectorIfPossibleAction),
      ("flow/cancel-if-possible", "cancelIfPossibleAction", () => FlowWebWriterCode.cancelIfPossibleAction),
      ("flow/reset", "resetAction", () => FlowWebWriterCode.resetAction)) ++
    route("POST", "solridor.writer.task.TaskWebWriterCode",
      ("task/assign", "assignAction", () => TaskWebWriterCode.assignAction),
      ("task/pull", "pullAction", () => TaskWebWriterCode.pullAction),
      ("task/deallocate", "deallocateAction", () => TaskWebWriterCode.deallocateAction),
      ("task/deallocate-all", "deallocateAllAction", () => TaskWebWriterCode.deallocateAllAction),
      ("task/reassign", "reassignAction", () => TaskWebWriterCode.reassignAction),
      ("task/start", "startAction", () => TaskWebWriterCode.startAction),
      ("task/proceed", "proceedAction", () => TaskWebWriterCode.proceedAction),
      ("task/save", "saveAction", () => TaskWebWriterCode.saveAction),
      ("task/save-and-complete", "saveAndCompleteAction", () => TaskWebWriterCode.saveAndCompleteAction),
      ("task/suspend", "suspendAction", () => TaskWebWriterCode.suspendAction),
      ("task/resume", "resumeAction", () => TaskWebWriterCode.resumeAction),
      ("task/rescue", "rescueAction", () => TaskWebWriterCode.rescueAction),
      ("task/complete", "completeAction", () => TaskWebWriterCode.completeAction),
      ("task/force-complete", "forceCompleteAction", () => TaskWebWriterCode.forceCompleteAction),
      ("task/retry", "retryAction", () => TaskWebWriterCode.retryAction),
      ("task/cancel", "cancelAction", () => TaskWebWriterCode.cancelAction),
      ("task/change-priority", "changePriorityAction", () => TaskWebWriterCode.changePriorityAction),
      ("task/add-comment", "addCommentAction", () => TaskWebWriterCode.addCommentAction),
      ("task/complete-if-possible", "completeIfPossibleAction", () => TaskWebWriterCode.completeIfPossibleAction),
      ("task/cancel-if-possible", "cancelIfPossibleAction", () => TaskWebWriterCode.cancelIfPossibleAction),
      ("task/recheck", "recheckAction", () => TaskWebWriterCode.recheckAction))

  /** The full path of a route, without a trailing slash, so the index answers at the prefix with or without one. */
  private def full(path: String) = (prefix.stripSuffix("/") + "/" + path).stripSuffix("/")

  /**
   * The key is (verb, full path), so the same path under a different verb is not matched. With
   * prefix "/" the index key is ("GET", ""), because full("") is "/" with its trailing slash
   * removed.
   */
  private val handlers = table.map { case (verb, path, _, handler) => (verb, full(path)) -> handler }.toMap

  /**
   * Gives (verb, path, controller.method) for every table entry in table order. The index's path
   * gets its trailing slash back, so it reads "/" or "/api/" and not an empty string.
   */
  def documentation: Seq[(String, String, String)] =
    table.map { case (verb, path, name, _) => (verb, full(path) + (if (path.isEmpty) "/" else ""), name) }

  /**
   * The trailing slash makes only paths inside the folder match, for example "/assets/app.js" but
   * not "/assetsX". A request for "/assets/" itself leaves an empty file name.
   */
  private val assets = full("assets") + "/"

  /**
   * The request path loses one trailing slash before lookup, so "/api/" and "/api" both reach the
   * index when the prefix is "/api". A thunk is called only on a match. Only when no table entry
   * matches does a GET under the assets path go to Application.asset with the prefix removed, for
   * example "/assets/app.js" becomes "app.js". Function.unlift turns the Option into the partial
   * function Router.Routes expects, so other requests are outside its domain.
   */
  def routes: Router.Routes = Function.unlift((rh: RequestHeader) => handlers.get(rh.method -> rh.path.stripSuffix("/")).map(_())
    .orElse(Some(rh).filter(r => r.method == "GET" && r.path.startsWith(assets)).map(r => Application.asset(r.path.drop(assets.length)))))

  /**
   * Calls RoutesPrefix.setPrefix before it builds the new router, which is a separate instance;
   * this instance keeps its own prefix.
   */
  def withPrefix(prefix: String): Router = {
    RoutesPrefix.setPrefix(prefix)
    new Routes(prefix)
  }
}

/**
 * The default router is mounted at "/", through the no-argument constructor.
 */
object Routes extends Routes
