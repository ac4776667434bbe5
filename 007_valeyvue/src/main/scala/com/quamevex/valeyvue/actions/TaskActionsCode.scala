/*
 * Client-side task actions: each function value takes the Store plus string arguments, builds an
 * Input for a task reader or task writer backend call, and in its success callback either writes
 * decoded data into the Store or reloads the affected task. Reads turn backend JSON into view
 * types and commit them through Store mutations. Writes, once accepted, refresh the task through
 * loadTaskSummary, which picks a summary loader by task type string. The exit-check variants run a
 * reader check on the output JSON before deciding whether to call the matching writer, and backend
 * errors arrive as a Left and are shown as toasts.
 */
package com.quamevex.valeyvue.actions
import com.iteration3.smilejs.ClientErrors
import com.iteration3.smilejs.ClientExceptions
import com.iteration3.smilejs.util.Toastr
import com.quamevex.valeyvue.bus.ValeyBus
import com.quamevex.valeyvue.data.ExitCheckConstraint
import com.quamevex.valeyvue.data.FlowTaskSummary
import com.quamevex.valeyvue.data.MiTaskSummary
import com.quamevex.valeyvue.data.TaskSearchQueryForm
import com.quamevex.valeyvue.data.TaskSearchResult
import com.quamevex.valeyvue.data.WorkableTaskSummary
import com.quamevex.valeyvue.service.taskreader.ExitCheckWithOutput
import com.quamevex.valeyvue.service.taskreader.GetFlowTaskSummary
import com.quamevex.valeyvue.service.taskreader.GetMiTaskSummary
import com.quamevex.valeyvue.service.taskreader.GetTaskNameList
import com.quamevex.valeyvue.service.taskreader.GetTaskOutputSchema
import com.quamevex.valeyvue.service.taskreader.GetWorkableTaskSummary
import com.quamevex.valeyvue.service.taskreader.Search
import com.quamevex.valeyvue.service.taskreader.TaskReaderBackend
import com.quamevex.valeyvue.service.taskwriter.AddComment
import com.quamevex.valeyvue.service.taskwriter.ChangePriority
import com.quamevex.valeyvue.service.taskwriter.Recheck
import com.quamevex.valeyvue.service.taskwriter.Proceed
import com.quamevex.valeyvue.service.taskwriter.CancelIfPossible
import com.quamevex.valeyvue.service.taskwriter.CompleteIfPossible
import com.quamevex.valeyvue.service.taskwriter.Cancel
import com.quamevex.valeyvue.service.taskwriter.ForceComplete
import com.quamevex.valeyvue.service.taskwriter.Rescue
import com.quamevex.valeyvue.service.taskwriter.Complete
import com.quamevex.valeyvue.service.taskwriter.Save
import com.quamevex.valeyvue.service.taskwriter.SaveAndComplete
import com.quamevex.valeyvue.service.taskwriter.Retry
import com.quamevex.valeyvue.service.taskwriter.Resume
import com.quamevex.valeyvue.service.taskwriter.Suspend
import com.quamevex.valeyvue.service.taskwriter.Start
import com.quamevex.valeyvue.service.taskwriter.TaskWriterBackend
import com.quamevex.valeyvue.store.Store

import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import js.timers._
import scala.concurrent.ExecutionContext.Implicits.global

/**
 * Every handler matches the same Left shapes: ClientErrors shows its messages joined by newlines,
 * ClientExceptions shows them with an "Error : " prefix, and any other Left is dropped silently,
 * except in the three exit-check functions, which toast a generic message instead.
 */
object TaskActionsCode {
  def loadTaskNameList:(Store, String) => Unit =
    (store, fqFlowName) => {
      // Pushes an empty array to bus listeners before the request, so a view stops showing the
      // previous flow's names while the new list loads or when the request fails.
      ValeyBus.emitTaskNameList(Nil.toJSArray)
      val input = GetTaskNameList.Input(fqFlowName)
      TaskReaderBackend.getTaskNameList(input)
        .onSuccess {
          case (getTaskNameListEvent, Right(output)) =>
            // Drops every entry equal to "FlowSupervision" before either the Store or the bus sees
            // the list; for example [A, FlowSupervision, B] becomes [A, B], and the Store and bus
            // receive the same filtered array.
            val taskNameList = output.taskNameList.filterNot(_ == "FlowSupervision").toJSArray
            println(s"taskNameList : $taskNameList")
            store.MUTATE_TASK_NAME_LIST(taskNameList)
            ValeyBus.emitTaskNameList(taskNameList)
          case (getTaskNameListEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (getTaskNameListEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " + list.map(_.message).mkString("\n"))
          case (getTaskNameListEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * Runs a task search and, only when it succeeds, stores both the result list and the query form,
   * so the stored query matches the stored results; on any Left neither is changed.
   */
  def searchTask: (Store, TaskSearchQueryForm) => Unit =
    (store, taskSearchQueryForm) => {
      println(s"taskSearchQueryForm.fromDate : ${taskSearchQueryForm.fromDate}")
      // Converts the form into the backend input by a JSON round trip, so the fields written by
      // TaskSearchQueryForm.toJson must be the ones Search.Input.fromJson reads; the printlns
      // around it log fromDate before and after conversion.
      val input = Search.Input.fromJson(taskSearchQueryForm.toJson)
      println(s"input.fromDate : ${input.fromDate}")
      TaskReaderBackend.search(input)
        .onSuccess {
          case (searchEvent, Right(outputList)) =>
            // Each backend output is re-encoded to JSON and decoded as a TaskSearchResult, giving
            // a JS array for the Store; an empty output list stores an empty array and still shows
            // the success toast.
            val taskResultList = outputList.map(output => TaskSearchResult.fromDynamic(output.toJson)).toJSArray
            store.MUTATE_TASK_RESULT_LIST(taskResultList)
            store.MUTATE_TASK_SEARCH_QUERY(taskSearchQueryForm)
            Toastr.success("Search result Loaded")
          case (searchEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (searchEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (searchEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * Loads the summary used for WORKER, AUTO, MANUAL and NOP tasks, then on success chains a second
   * read for that task's output schema.
   */
  def loadWorkableTaskSummary: (Store, String) => Unit =
    (store, taskId) => {

      val input = GetWorkableTaskSummary.Input(taskId)
      TaskReaderBackend.getWorkableTaskSummary(input)
        .onSuccess {
          case (getWorkableTaskSummaryEvent, Right(output)) =>
            val workableTaskSummary = WorkableTaskSummary.fromDynamic(output.toJson)
            store.MUTATE_WORKABLE_TASK_SUMMARY(workableTaskSummary)
            // The schema request needs taskName and fqFlowName, which are known only from this
            // response, so it cannot start earlier; the schema reaches the Store in its own
            // mutation, after the summary.
            getTaskOutputSchema(store,workableTaskSummary.taskName,workableTaskSummary.flow.fqFlowName)
          case (getWorkableTaskSummaryEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (getWorkableTaskSummaryEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (getWorkableTaskSummaryEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * Same read, decode and mutate pattern as the other loaders, used for MI tasks; no follow-up
   * request is made.
   */
  def loadMiTaskSummary: (Store, String) => Unit =
    (store, taskId) => {

      val input = GetMiTaskSummary.Input(taskId)
      TaskReaderBackend.getMiTaskSummary(input)
        .onSuccess {
          case (getMiTaskSummaryEvent, Right(output)) =>
            val miTaskSummary = MiTaskSummary.fromDynamic(output.toJson)
            store.MUTATE_MI_TASK_SUMMARY(miTaskSummary)
          case (getMiTaskSummaryEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (getMiTaskSummaryEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (getMiTaskSummaryEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * Loader for FLOW tasks; decodes the response into FlowTaskSummary and commits it, with no
   * follow-up request.
   */
  def loadFlowTaskSummary: (Store, String) => Unit =
    (store, taskId) => {

      val input = GetFlowTaskSummary.Input(taskId)
      TaskReaderBackend.getFlowTaskSummary(input)
        .onSuccess {
          case (getFlowTaskSummaryEvent, Right(output)) =>
            val flowTaskSummary = FlowTaskSummary.fromDynamic(output.toJson)
            store.MUTATE_FLOW_TASK_SUMMARY(flowTaskSummary)
          case (getFlowTaskSummaryEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (getFlowTaskSummaryEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " + list.map(_.message).mkString("\n"))
          case (getFlowTaskSummaryEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * Dispatches to one of the three loaders by the task type string. The match has no default case,
   * so any other value, such as "HUMAN" or a lower-case "mi", throws scala.MatchError; callers
   * must pass one of the six listed strings exactly.
   */
  private def loadTaskSummary: (Store, String, String) => Unit =
    (store, taskId, taskType) => {
      taskType match {
        case "WORKER" | "AUTO" | "MANUAL" | "NOP" => loadWorkableTaskSummary(store, taskId)
        case "MI" => loadMiTaskSummary(store, taskId)
        case "FLOW" => loadFlowTaskSummary(store, taskId)
      }
    }

  /**
   * The writer actions from here through saveAndComplete share one shape: send the request, and on
   * a Right show a success toast at once and reload the task summary after a delay.
   */
  def cancel: (Store, String, String, String) => Unit =
    (store, taskId, taskType, reason) => {

      // The reason is always sent wrapped in Some; this action never sends None.
      val input = Cancel.Input(taskId, reason = Some(reason))
      TaskWriterBackend.cancel(input)
        .onSuccess {
          case (cancelEvent, Right(output)) =>
            // setTimeout only queues the reload, so the toast below shows first and the summary
            // read is issued 2000 ms after the write is acknowledged rather than immediately.
            setTimeout(2000){
              loadTaskSummary(store, taskId, taskType)
            }
            Toastr.success(s"Request has been processed.")

          case (cancelEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (cancelEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (cancelEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * Sends outputData unchanged as the rescue output with no check; rescueWithExitCheck calls this
   * only after its exit check passes.
   */
  def rescue: (Store, String, String, String) => Unit =
    (store, taskId, taskType , outputData) => {

      val input = Rescue.Input(taskId, outputData)
      TaskWriterBackend.rescue(input)
        .onSuccess {
          case (rescueEvent, Right(output)) =>
            setTimeout(2000){
              loadTaskSummary(store, taskId, taskType)
            }
            Toastr.success(s"Request has been processed.")
          case (rescueEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (rescueEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (rescueEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * Validates outputJson with a reader exit check first and sends the rescue only when no
   * constraint fails.
   */
  def rescueWithExitCheck: (Store, String, String, String) => Unit =
    (store, taskId, taskType , outputJson) => {
      val input = ExitCheckWithOutput.Input(taskId,outputJson)

      TaskReaderBackend.exitCheckWithOutput(input)
        .onSuccess {
          case (exitCheckWithOutputEvent, Right(outputList)) =>
            // A non-empty list means at least one constraint failed: the failures are committed to
            // the Store and no rescue request is sent. For example, two failed constraints give a
            // two-element array and the task is left unchanged.
            if(outputList.size>0){
              val exitCheckConstraintFailedList = outputList.map(output => ExitCheckConstraint.fromDynamic(output.toJson)).toJSArray
              store.commit("MUTATE_EXIT_CHECK_CONSTRAINTS_FAILED",exitCheckConstraintFailedList)
            }else{
              // rescue only sends its request here; the failure list is cleared right after,
              // without waiting for the rescue result, so old failures disappear even if the
              // rescue is later rejected.
              rescue(store, taskId, taskType, outputJson)
              store.MUTATE_EXIT_CHECK_CONSTRAINTS_FAILED(js.Array())
            }

          case (exitCheckWithOutputEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (exitCheckWithOutputEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (exitCheckWithOutputEvent, Left(_)) =>
            // Unlike most actions, an unrecognised Left is reported here instead of being ignored.
            Toastr.error("Some unknown error")
        }

    }

  /**
   * Sends the comment wrapped in Some together with the task id, then follows the delayed-reload
   * pattern.
   */
  def forceComplete: (Store, String, String, String) => Unit =
    (store, taskId, taskType, comment) => {

      val input = ForceComplete.Input(taskId, comment = Some(comment))
      TaskWriterBackend.forceComplete(input)
        .onSuccess {
          case (forceCompleteEvent, Right(output)) =>
            setTimeout(2000){
              loadTaskSummary(store, taskId, taskType)
            }
            Toastr.success(s"Request has been processed.")
          case (forceCompleteEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (forceCompleteEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (forceCompleteEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * Only the task id is sent; no output is attached, unlike save and saveAndComplete.
   */
  def complete: (Store, String, String) => Unit =
    (store, taskId, taskType) => {

      val input = Complete.Input(taskId)
      TaskWriterBackend.complete(input)
        .onSuccess {
          case (completeEvent, Right(output)) =>
            setTimeout(2000){
              loadTaskSummary(store, taskId, taskType)
            }
            Toastr.success(s"Request has been processed.")
          case (completeEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (completeEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (completeEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * Sends the reason wrapped in Some; resume below takes no reason.
   */
  def suspend: (Store, String, String, String) => Unit =
    (store, taskId, taskType, reason) => {

      val input = Suspend.Input(taskId, reason = Some(reason))
      TaskWriterBackend.suspend(input)
        .onSuccess {
          case (suspendEvent, Right(output)) =>
            setTimeout(2000){
              loadTaskSummary(store, taskId, taskType)
            }
            Toastr.success(s"Request has been processed.")
          case (suspendEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (suspendEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (suspendEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * Sends only the task id, then reloads after the same 2000 ms delay.
   */
  def resume: (Store, String, String) => Unit =
    (store, taskId, taskType) => {

      val input = Resume.Input(taskId)
      TaskWriterBackend.resume(input)
        .onSuccess {
          case (resumeEvent, Right(output)) =>
            setTimeout(2000){
              loadTaskSummary(store, taskId, taskType)
            }
            Toastr.success(s"Request has been processed.")
          case (resumeEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (resumeEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (resumeEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * Sends only the task id, then reloads after the same 2000 ms delay.
   */
  def retry: (Store, String, String) => Unit =
    (store, taskId, taskType) => {

      val input = Retry.Input(taskId)
      TaskWriterBackend.retry(input)
        .onSuccess {
          case (retryEvent, Right(output)) =>
            setTimeout(2000){
              loadTaskSummary(store, taskId, taskType)
            }
            Toastr.success(s"Request has been processed.")
          case (retryEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (retryEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (retryEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * Sends only the task id, then reloads after the same 2000 ms delay.
   */
  def start: (Store, String, String) => Unit =
    (store, taskId, taskType) => {

      val input = Start.Input(taskId)
      TaskWriterBackend.start(input)
        .onSuccess {
          case (startEvent, Right(output)) =>
            setTimeout(2000){
              loadTaskSummary(store, taskId, taskType)
            }
            Toastr.success(s"Request has been processed.")
          case (startEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (startEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " + list.map(_.message).mkString("\n"))
          case (startEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * The success value is bound to saveOutput so that it does not shadow the output parameter; the
   * output string goes into Save.Input as given.
   */
  def save: (Store, String, String, String) => Unit =
    (store, taskId, taskType, output) => {

      val input = Save.Input(taskId, output)
      TaskWriterBackend.save(input)
        .onSuccess {
          case (saveEvent, Right(saveOutput)) =>
            setTimeout(2000){
              loadTaskSummary(store, taskId, taskType)
            }
            Toastr.success(s"Request has been processed.")
          case (saveEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (saveEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (saveEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * In the Right case the pattern variable output shadows the parameter of the same name; the
   * parameter is already inside the input by then, so the shadowing does not change what is sent.
   */
  def saveAndComplete: (Store, String, String, String) => Unit =
    (store, taskId, taskType, output) => {

      val input = SaveAndComplete.Input(taskId, output)
      TaskWriterBackend.saveAndComplete(input)
        .onSuccess {
          case (saveAndCompleteEvent, Right(output)) =>
            setTimeout(2000){
              loadTaskSummary(store, taskId, taskType)
            }
            Toastr.success(s"Request has been processed.")
          case (saveAndCompleteEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (saveAndCompleteEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (saveAndCompleteEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * Public, so views may call it directly, and loadWorkableTaskSummary also calls it after each
   * successful summary load; it is keyed by task name and flow name, not by task id.
   */
  def getTaskOutputSchema: (Store, String, String) => Unit =
    (store, taskName, fqFlowName) => {

      val input = GetTaskOutputSchema.Input(taskName, fqFlowName)
      TaskReaderBackend.getTaskOutputSchema(input)
        .onSuccess {
          case (getTaskOutputSchemaEvent, Right(output)) =>
            store.MUTATE_WORKABLE_TASK_SUMMARY_OUTPUT_SCHEMA(output.outputSchema)
          case (getTaskOutputSchemaEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (getTaskOutputSchemaEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (getTaskOutputSchemaEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * Same flow as rescueWithExitCheck, but once the check passes it calls saveAndComplete with the
   * same outputJson; while any constraint fails nothing is saved.
   */
  def saveCompleteWithExitCheck: (Store, String, String, String) => Unit =
    (store, taskId, taskType , outputJson) => {

      val input = ExitCheckWithOutput.Input(taskId,outputJson)

      TaskReaderBackend.exitCheckWithOutput(input)
        .onSuccess {
          case (exitCheckWithOutputEvent, Right(outputList)) =>
            if(outputList.size>0){
              val exitCheckConstraintFailedList = outputList.map(output => ExitCheckConstraint.fromDynamic(output.toJson)).toJSArray
              store.commit("MUTATE_EXIT_CHECK_CONSTRAINTS_FAILED",exitCheckConstraintFailedList)
            }else{
              saveAndComplete(store, taskId, taskType, outputJson)
              store.MUTATE_EXIT_CHECK_CONSTRAINTS_FAILED(js.Array())
            }

          case (exitCheckWithOutputEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (exitCheckWithOutputEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (exitCheckWithOutputEvent, Left(_)) =>
            Toastr.error("Some unknown error")
        }

    }

  /**
   * Check-only variant: it runs the same exit check but never sends a write, and it replaces the
   * stored failure list on every Right.
   */
  def exitCheckWithOutput:(Store, String, String, String) => Unit =
    (store, taskId, taskType, outputJson) => {
      val input = ExitCheckWithOutput.Input(taskId,outputJson)

      TaskReaderBackend.exitCheckWithOutput(input)
        .onSuccess {
          case (exitCheckWithOutputEvent, Right(outputList)) =>
            if(outputList.size>0){
              val exitCheckConstraintFailedList = outputList.map(output => ExitCheckConstraint.fromDynamic(output.toJson)).toJSArray
              store.MUTATE_EXIT_CHECK_CONSTRAINTS_FAILED(exitCheckConstraintFailedList)
            }else{
              // The empty array clears failures left from an earlier check, so the view stops
              // listing them, and the toast confirms that every constraint passed.
              store.MUTATE_EXIT_CHECK_CONSTRAINTS_FAILED(js.Array())
              Toastr.success("Outputs are all good.")
            }

          case (exitCheckWithOutputEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (exitCheckWithOutputEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (exitCheckWithOutputEvent, Left(_)) =>
            Toastr.error("Some unknown error")
        }

    }

  /**
   * From here on the writer actions reload the summary immediately on success, with no timer,
   * right after showing the toast.
   */
  def proceed: (Store, String, String) => Unit =
    (store, taskId, taskType) => {

      TaskWriterBackend.proceed(Proceed.Input(taskId))
        .onSuccess {
          case (proceedEvent, Right(value)) =>
            Toastr.success("Request as been accepted.")
            loadTaskSummary(store, taskId, taskType)
          case (proceedEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (proceedEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (proceedEvent, Left(_)) =>
          //ignore
        }

    }

  def recheck: (Store, String, String) => Unit =
    (store, taskId, taskType) => {

      TaskWriterBackend.recheck(Recheck.Input(taskId))
        .onSuccess {
          case (recheckEvent, Right(value)) =>
            Toastr.success("Request as been accepted.")
            loadTaskSummary(store, taskId, taskType)
          case (recheckEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (recheckEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (recheckEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * Arguments come in the order taskId, priority, taskType, unlike the other actions, where
   * taskType directly follows taskId.
   */
  def changePriority: (Store, String, String, String) => Unit =
    (store, taskId, priority, taskType) => {

      // Parsed before any request is sent: "5" becomes 5, while a non-numeric string such as
      // "high" throws NumberFormatException here and no request is made.
      val priorityInt = priority.toInt

      TaskWriterBackend.changePriority(ChangePriority.Input(taskId, priorityInt))
        .onSuccess {
          case (changePriorityEvent, Right(value)) =>
            Toastr.success("Request as been accepted.")
            loadTaskSummary(store, taskId, taskType)
          case (changePriorityEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (changePriorityEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (changePriorityEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * Argument order is taskId, comment, userName, taskType; comment and userName go straight into
   * AddComment.Input, and the toast text differs from the other writers.
   */
  def addComment: (Store, String, String, String, String) => Unit =
    (store, taskId, comment, userName, taskType) => {

      TaskWriterBackend.addComment(AddComment.Input(taskId,comment,userName))
        .onSuccess {
          case (addCommentEvent, Right(value)) =>
            Toastr.success("Comment has been added.")
            loadTaskSummary(store, taskId, taskType)
          case (addCommentEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (addCommentEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (addCommentEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * Sends only the task id and reloads the summary on any Right, whatever the backend decided
   * about completing.
   */
  def completeIfPossible: (Store, String, String) => Unit =
    (store, taskId, taskType) => {

      TaskWriterBackend.completeIfPossible(CompleteIfPossible.Input(taskId))
        .onSuccess {
          case (completeIfPossibleEvent, Right(value)) =>
            Toastr.success("Request has been accepted.")
            loadTaskSummary(store, taskId, taskType)
          case (completeIfPossibleEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (completeIfPossibleEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (completeIfPossibleEvent, Left(_)) =>
          //ignore
        }

    }

  /**
   * Sends only the task id and reloads the summary on any Right, whatever the backend decided
   * about cancelling.
   */
  def cancelIfPossible: (Store, String, String) => Unit =
    (store, taskId, taskType) => {

      TaskWriterBackend.cancelIfPossible(CancelIfPossible.Input(taskId))
        .onSuccess {
          case (cancelIfPossibleEvent, Right(value)) =>
            Toastr.success("Request has been accepted.")
            loadTaskSummary(store, taskId, taskType)
          case (cancelIfPossibleEvent, Left(ClientErrors(list))) =>
            Toastr.error(list.map(_.message).mkString("\n"))
          case (cancelIfPossibleEvent, Left(ClientExceptions(list))) =>
            Toastr.error("Error : " +list.map(_.message).mkString("\n"))
          case (cancelIfPossibleEvent, Left(_)) =>
          //ignore
        }

    }


}
