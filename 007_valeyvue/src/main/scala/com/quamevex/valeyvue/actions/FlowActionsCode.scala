/*
 * Client-side actions that call the flow reader and writer backends, map their responses into
 * store mutations and route changes, and report the outcome as toast messages. Each action is a
 * function value taking the shared Store plus request fields; it fires one backend request and
 * reacts in an onSuccess partial function, so it returns before any response arrives. Many write
 * actions re-read the flow through loadFlowSummary after a timer, which in turn fans out to three
 * more reads. Read results are written into the Store, while errors are shown as toasts or
 * ignored.
 */
package com.quamevex.valeyvue.actions

import com.iteration3.smilejs.util.{Toastr, VueRouter}
import com.iteration3.smilejs.{Forbidden, ServerTimeout, Unauthorized}
import com.quamevex.valeyvue.data._
import com.quamevex.valeyvue.service.flowreader.{AllFlowStateCount, ExitCheckWithOutput, FlowReaderBackend, GetDetails, GetDocumentSchema, GetFlowNameList, GetInitDocumentSchema, GetLevel1TaskList, GetWorkerTaskList, Search}
import com.quamevex.valeyvue.service.flowwriter._
import com.quamevex.valeyvue.store.Store

import scala.concurrent.ExecutionContext.Implicits.global
import com.iteration3.smilejs.ClientErrors
import com.iteration3.smilejs.ClientExceptions
import scala.scalajs.js
import scala.scalajs.js.JSConverters.JSRichGenTraversableOnce

/**
 * Stateless holder of action functions; all state lives in the Store passed to each call, and the
 * backends' futures run on the global execution context imported above.
 */
object FlowActionsCode {

  /**
   * Validates the initial document first and only sends the create request when that check answers
   * exactly true, so a false answer never reaches the writer's create call.
   */
  def createFlow: (Store, String, String, Int, String, js.Dynamic) => Unit = (store, fqFlowName, netName, priority, initDocument, router) =>{
    println(" I am in createFlow")
    FlowWriterBackend.canCreateDocument(CanCreateDocument.Input(fqFlowName, initDocument)).onSuccess {
      case (_, Right(output)) =>
        // The check returns a boolean-like value compared with true; any other value, including
        // false, falls to the "not valid" toast.
        if(output==true){
          FlowWriterBackend.create(Create.Input(fqFlowName, netName, priority, initDocument)).onSuccess {
            case (_, Right(output)) => {
              println("Flow created successfully" + output)
              // The refresh of the new flow starts 2000 ms after the create response, not
              // immediately.
              js.timers.setTimeout(2000) {
                loadFlowSummary(store, output.flowId)
                // This inner timer is only scheduled once the outer one fires, so navigation
                // happens about 3000 ms after the create response, and it does not wait for
                // loadFlowSummary's own requests to finish.
                js.timers.setTimeout(1000) {
                  VueRouter
                    .param("flowId" -> output.flowId)
                    .name("flowSummary")
                    .push();
                }
              }
              // Runs synchronously in the handler, so the success toast appears before either
              // timer fires.
              Toastr.success("Flow has been created successfully.")
            }
            // ClientErrors messages are joined one per line, e.g. two messages "a" and "b" become
            // "a\nb" with no prefix, while ClientExceptions below get an "Error : " prefix.
            case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
            case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
            case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
            case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
            case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
            // Any other Left value matches here and is dropped without a toast; without this case
            // the partial function would simply not apply and the result would also be ignored.
            case (_, Left(error)) =>
          }
        }
        else{
          // Shown when the validity check does not return true; no create request is sent.
          Toastr.error("The inputs are not valid.")
        }
      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
      case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
      case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
      case (_, Left(error)) =>
    }
  }

  /**
   * Runs the same document check as createFlow but only reports the answer as a toast; nothing is
   * written to the store.
   */
  def canCreateDocument: (Store, String, String) => Unit = (store, fqFlowName, initDocument) =>{
    FlowWriterBackend.canCreateDocument(CanCreateDocument.Input(fqFlowName, initDocument)).onSuccess {
      case (_, Right(output)) =>{

          if(output==true){
            Toastr.success("The inputs are valid.")
          }
          else{
            Toastr.error("The inputs are not valid.")
          }
      }

      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
      case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
      case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
      case (_, Left(error)) =>
    }
  }

   // Sends a recreate for the flow id and toasts on success; unlike the other writes it does not
   // refresh the flow summary afterwards.
   def recreateFlow: (Store, String) => Unit = (store, flowId) => {
    FlowWriterBackend.recreate(Recreate.Input(flowId)).onSuccess {
      case (_, Right(_)) => Toastr.success("Flow has been re-created successfully.")
      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
      case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
      case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
      case (_, Left(error)) =>
    }
  }

  /**
   * Loads the list of fully qualified flow names and stores it as a JS array, replacing whatever
   * list the store held.
   */
  def loadFlowNameList: Store => Unit = store => {
    FlowReaderBackend.getFlowNameList().onSuccess {
      case (_, Right(output: GetFlowNameList.Output)) =>
        store.MUTATE_FLOW_NAME_LIST(output.fqFlowNameList.toJSArray)

      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
      case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
      case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
      case (_, Left(error)) =>
    }
  }

  /**
   * Reads one flow's details into the store, then starts three independent reads whose responses
   * may arrive in any order.
   */
  def loadFlowSummary: (Store, String) => Unit = (store, flowId) => {
    FlowReaderBackend.getDetails(GetDetails.Input(flowId)).onSuccess {
      case (_, Right(output: GetDetails.Output)) =>
        // The backend output is serialised to JSON and rebuilt as the client-side FlowSummary
        // model before being stored.
        val flowDetails: FlowSummary = FlowSummary.fromDynamic(output.toJson)
        store.MUTATE_FLOW_DETAILS(flowDetails)
        // The task lists are only requested after the details succeed, so a failed details call
        // leaves the task lists and schema in the store unchanged.
        loadLevel1TaskList(store, flowId)
        loadWorkerTaskList(store, flowId)
        // The schema lookup is keyed by the flow name from the details response, not by the flow
        // id.
        getDocumentSchema(store, output.fqFlowName)

      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
      case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
      case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
      case (_, Left(error)) =>
    }
  }

  /**
   * Private helper used only by loadFlowSummary; replaces the stored level-1 task rows for the
   * flow.
   */
  private def loadLevel1TaskList: (Store, String) => Unit = (store, flowId) => {
    FlowReaderBackend.getLevel1TaskList( GetLevel1TaskList.Input(flowId)).onSuccess {
      case (_, Right(output: GetLevel1TaskList.Output)) =>
        // Each task is converted through its JSON form into a Level1TaskRow; an empty backend list
        // stores an empty array.
        val taskList = output.taskList.map(task => Level1TaskRow.fromDynamic(task.toJson)).toJSArray
        store.MUTATE_LEVEL_1_TASK_ROW_LIST(taskList)

      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
      case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
      case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
      case (_, Left(error)) =>
    }
  }

  /**
   * Private helper used only by loadFlowSummary; replaces the stored worker task rows in the same
   * way as the level-1 list.
   */
  private def loadWorkerTaskList: (Store, String) => Unit = (store, flowId) => {
    FlowReaderBackend.getWorkerTaskList(GetWorkerTaskList.Input(flowId)).onSuccess {
      case (_, Right(output: GetWorkerTaskList.Output)) =>
        val taskList = output.taskList.map(task => WorkerTaskRow.fromDynamic(task.toJson)).toJSArray
        store.MUTATE_WORKER_TASK_ROW(taskList)

      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
      case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
      case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
      case (_, Left(error)) =>
    }
  }

  /**
   * Runs a search from the form, stores both the results and the form that produced them, then
   * navigates to the search route.
   */
  def searchFlow: (Store, FlowSearchQueryForm) => Unit = (store, flowSearchQueryForm) => {
    // The form is converted to the request type through its JSON representation, so the two must
    // share field names for the conversion to succeed.
    val input: Search.Input = Search.Input.fromJson(flowSearchQueryForm.toJson)
    FlowReaderBackend.search(input).onSuccess {
      case (_, Right(outputList)) =>
        // Results are stored even when empty, so a search with no matches clears the previous
        // result list.
        val flowResultList: js.Array[FlowSearchResult] = outputList.map(output => FlowSearchResult.fromDynamic(output.toJson)).toJSArray
        store.MUTATE_FLOW_RESULT_LIST(flowResultList)
        store.MUTATE_FLOW_SEARCH_QUERY(flowSearchQueryForm)
        Toastr.success("Search result Loaded")

        js.JSON.parse( s"""{ "name": "flowSearch"}""")
        // Navigation happens only on a successful search; on error the user stays on the current
        // route.
        VueRouter
          .name("flowSearch")
          .push()

      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
      case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
      case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
      case (_, Left(error)) =>
    }
  }

  /**
   * Cancels a flow with the given reason, always wrapped in Some, then refreshes the summary 2000
   * ms later.
   */
  def cancel: (Store, String, String) => Unit = (store, flowId, reason) => {
    FlowWriterBackend.cancel(Cancel.Input(flowId, Some(reason))).onSuccess {
      case (_, Right(_)) =>
        // The toast below is shown immediately, before this delayed refresh runs.
        js.timers.setTimeout(2000) { loadFlowSummary(store, flowId) }
        Toastr.success("Request has been processed.")

      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
      case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
      case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
      case (_, Left(error)) =>
    }
  }

  /**
   * Sends the supplied document data as a rescue for the flow and refreshes the summary 2000 ms
   * after success.
   */
  def rescue: (Store, String, String) => Unit = (store, flowId, documentData) => {
    FlowWriterBackend.rescue(Rescue.Input(flowId, documentData)).onSuccess {
      case (_, Right(_)) =>
        js.timers.setTimeout(2000) { loadFlowSummary(store, flowId) }
        Toastr.success("Request has been processed.")

      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
      case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
      case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
      case (_, Left(error)) =>
    }
  }

  /**
   * Runs the exit check on the proposed output and only performs the rescue when no constraint
   * fails.
   */
  def rescueWithExitCheck: (Store, String, String) => Unit = (store, flowId, outputJson) => {
    FlowReaderBackend.exitCheckWithOutput(ExitCheckWithOutput.Input(flowId,outputJson)).onSuccess {
      case (_, Right(outputList)) =>
        // A non-empty list means at least one constraint failed; the failures are stored and no
        // rescue is sent.
        if(outputList.size>0){
          val exitCheckConstraintFailedList = outputList.map(output => ExitCheckConstraint.fromDynamic(output.toJson)).toJSArray
          // Commits by mutation name rather than through the typed
          // MUTATE_EXIT_CHECK_CONSTRAINTS_FAILED method used elsewhere; both target a mutation
          // with that name.
          store.commit("MUTATE_EXIT_CHECK_CONSTRAINTS_FAILED", exitCheckConstraintFailedList)
        }else{
          // The rescue request is asynchronous, so the failure list is cleared on the next line
          // before the rescue response arrives.
          rescue(store, flowId, outputJson)
          store.MUTATE_EXIT_CHECK_CONSTRAINTS_FAILED(js.Array[ExitCheckConstraint]())
        }
      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      // Unlike most handlers here, every other error, including Forbidden and ServerTimeout,
      // becomes a single generic toast rather than being ignored.
      case (_, Left(error)) => Toastr.error("Some unknown error")
    }
  }

  /**
   * Forces the flow to complete with the comment wrapped in Some, then refreshes the summary 2000
   * ms after success.
   */
  def forceComplete: (Store, String, String) => Unit = (store, flowId, comment) => {
    FlowWriterBackend.forceComplete(ForceComplete.Input(flowId, Some(comment))).onSuccess {
      case (_, Right(_)) =>
        js.timers.setTimeout(2000) { loadFlowSummary(store, flowId) }
        Toastr.success("Request has been processed.")

      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
      case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
      case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
      case (_, Left(error)) =>
    }
  }

  /**
   * Asks the writer to recheck the flow and refreshes the summary 2000 ms after success.
   */
  def recheck: (Store, String) => Unit = (store, flowId) => {
    FlowWriterBackend.recheck(Recheck.Input(flowId)).onSuccess {
      case (_, Right(_)) =>
        js.timers.setTimeout(2000) { loadFlowSummary(store, flowId) }
        Toastr.success("Request has been processed.")

      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
      case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
      case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
      case (_, Left(error)) =>
    }
  }

  /**
   * Requests that the named connector be fired for the flow; success only means the request was
   * accepted, and the refreshed summary shows the effect.
   */
  def fireConnectorIfPossible: (Store, String, String) => Unit = (store, flowId, connectorName) => {
    FlowWriterBackend.fireConnectorIfPossible(FireConnectorIfPossible.Input(flowId, connectorName)).onSuccess {
      case (_, Right(_)) =>
        js.timers.setTimeout(2000) { loadFlowSummary(store, flowId) }
        Toastr.success("Request has been processed.")

      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
      case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
      case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
      case (_, Left(error)) =>
    }
  }

  /**
   * Requests a conditional cancel with no reason and refreshes the summary 2000 ms after success.
   */
  def cancelIfPossible: (Store, String) => Unit = (store, flowId) => {
    FlowWriterBackend.cancelIfPossible(CancelIfPossible.Input(flowId)).onSuccess {
      case (_, Right(_)) =>
        js.timers.setTimeout(2000) { loadFlowSummary(store, flowId) }
        Toastr.success("Request has been processed.")

      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
      case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
      case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
      case (_, Left(error)) =>
    }
  }

  /**
   * Takes the priority as a string and converts it to an Int before building the request.
   */
  def changePriority: (Store, String, String) => Unit = (store, flowId, priority) => {
    // A non-numeric value throws NumberFormatException here, before any request, e.g. "5" becomes
    // 5 but "high" or an empty string throws.
    val priorityInt = priority.toInt
    FlowWriterBackend.changePriority(ChangePriority.Input(flowId, priorityInt)).onSuccess {
      case (_, Right(_)) =>
        js.timers.setTimeout(2000) { loadFlowSummary(store, flowId) }
        Toastr.success("Request has been processed.")

      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
      case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
      case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
      case (_, Left(error)) =>
    }
  }

  /**
   * Loads per-module flow state counts and replaces the stored statistics with the converted list.
   */
  def loadAllFlowStateCount: Store => Unit = store => {
    FlowReaderBackend.allFlowStateCount().onSuccess {
      case (_, Right(output)) => {

        // Each output entry goes through its JSON form into a FlowStatsByModule value.
        store.MUTATE_ALL_FLOW_STATS_BY_MODULE(output.map(x => FlowStatsByModule.fromDynamic(x.toJson)).toJSArray)
      }
      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
      case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
      case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
      case (_, Left(error)) =>
    }
  }

  /**
   * Loads the initial document schema for a flow name and stores it as returned.
   */
  def getInitDocumentSchema: (Store, String) => Unit = (store, fqFlowName) => {
    // The second input field is always the fixed string "Default"; callers cannot choose another
    // value.
    FlowReaderBackend.getInitDocumentSchema(GetInitDocumentSchema.Input(fqFlowName,"Default")).onSuccess {
      case (_, Right(output: GetInitDocumentSchema.Output)) =>
        store.MUTATE_INIT_DOCUMENT_SCHEMA(output.initDocumentSchema)

      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
      case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
      case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
      case (_, Left(error)) =>
    }
  }

  /**
   * Loads the document schema for a flow name; loadFlowSummary also calls this with the flow name
   * from the details.
   */
  def getDocumentSchema: (Store, String) => Unit = (store, fqFlowName) => {
    FlowReaderBackend.getDocumentSchema(GetDocumentSchema.Input(fqFlowName)).onSuccess {
      case (_, Right(output: GetDocumentSchema.Output)) =>
        store.MUTATE_DOCUMENT_SCHEMA(output.documentSchema)

      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      case (_, Left(error: Forbidden)) => Toastr.error("You are not Authorized")
      case (_, Left(error: Unauthorized)) => Toastr.error("You are not Authorized")
      case (_, Left(error: ServerTimeout)) => Toastr.error("Server is not responding")
      case (_, Left(error)) =>
    }
  }

  /**
   * Runs the exit check on a document without rescuing, storing the failed constraints so they can
   * be shown.
   */
  def exitCheckWithOutput: (Store, String, String) => Unit = (store, flowId, documentJson) => {
    FlowReaderBackend.exitCheckWithOutput(ExitCheckWithOutput.Input(flowId, documentJson)).onSuccess {
      case (_, Right(outputList)) => {
        // A non-empty list replaces the stored failures. An empty list shows a toast and
        // clears the stored failures to an empty array.
        if(outputList.size>0){
          val outputList1 = outputList.map(output => ExitCheckConstraint.fromDynamic(output.toJson)).toJSArray
          store.MUTATE_EXIT_CHECK_CONSTRAINTS_FAILED(outputList1)
        }else{
          store.MUTATE_EXIT_CHECK_CONSTRAINTS_FAILED(js.Array[ExitCheckConstraint]())
          Toastr.success("Outputs are all good.")
        }
      }
      case (_, Left(error: ClientErrors)) => Toastr.error(error.list.map(_.message).mkString("\n"))
      case (_, Left(error: ClientExceptions)) => Toastr.error("Error : "+ error.list.map(_.message).mkString("\n"))
      // All error types other than the two client error lists end in the same generic toast.
      case (_, Left(error)) => Toastr.error("Some unknown error")
    }
  }

}
