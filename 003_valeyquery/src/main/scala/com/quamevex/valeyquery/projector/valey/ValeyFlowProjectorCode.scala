/*
 * Keeps a stored read model of flows in step with flow lifecycle events, one `project` overload
 * per event type. Plain state transitions update the flow row by id, setting `state` and stamping
 * `updatedTime`/`updatedDate` from the event context. Error events also insert a `FlowErrorRow`,
 * and before that insert they call `markErrorAsHistory`, so only the earlier open errors are
 * retired and the new row stays current. Every handler except `FlowCreated` expects the flow row
 * to exist already; those that call `.get` on a lookup throw if it does not.
 */
package com.quamevex.valeyquery.projector.valey

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.stream.EventContext
import com.quamevex.valey.enums.FlowState
import com.quamevex.valeyquery.ValeyQueryObject
import com.quamevex.valeyquery.projector.valey.ValeyProjector.FlowGroup
import com.quamevex.valeyquery.query.FlowCtxQuery
import com.quamevex.valeyreadmongo.flow._
import com.quamevex.valeyreadmongo.flowerror.{FlowErrorQuery, FlowErrorRow, FlowErrorUpdate, FlowErrorWriter}
import com.quamevex.valeystream.stream._
import play.api.libs.json.{JsObject, Json}

object ValeyFlowProjectorCode extends FlowGroup {

  /**
   * Builds the one row this handler inserts, with state CREATED and identical created/updated
   * stamps. `sourceFlow_oid` is looked up only when `parentTaskId` is present and is None
   * otherwise. `documentData` must parse to a JSON object, because `asInstanceOf[JsObject]` throws
   * for an array or scalar, while `initDoc` keeps the raw string.
   */
  override def project(event: FlowCreated, context: EventContext): Unit = {
    val row = FlowRow(
      _id = event.flowId,
      displayId = event.displayId,
      fqFlowName = event.fqFlowName,
      flowName = ValeyQueryObject.getFlowName(event.fqFlowName),
      teamCode = event.teamCode,
      netName = event.netName,
      priority = event.priority,
      state = FlowState.CREATED,
      sourceFlow_oid = event.parentTaskId.map(Smile.grab[FlowCtxQuery].getSourceFlowForTask),
      parentTask_oid = event.parentTaskId,
      documentData = JsonConverter.toDbObject(Json.parse(event.documentData).asInstanceOf[JsObject]),
      createdTime = context.timestamp,
      updatedTime = context.timestamp,
      createdDate = context.timestamp.toCalendarDateLocal,
      updatedDate = context.timestamp.toCalendarDateLocal,
      initDoc = event.documentData
    )
    FlowWriter().insert(row)
  }

  override def project(event: FlowDocumentUpdated, context: EventContext): Unit = {
    // `.get` throws NoSuchElementException when no row has this id, so a document update projected
    // before its `FlowCreated` fails.
    val flowRow = FlowQuery.findById(event.flowId).get
    val existingOutput = JsonConverter.fromDbObject(flowRow.documentData)

    //DEV: we need to deep merge here
    val givenOutput = Json.parse(event.data).asInstanceOf[JsObject]
    // `++` merges only top-level keys, and the given value wins on a clash: existing
    // {"a":{"x":1},"b":2} plus given {"a":{"y":3}} yields {"a":{"y":3},"b":2}.
    val merged = existingOutput ++ givenOutput

    val q = FlowQuery withId event.flowId
    val u = FlowUpdate().documentData.set(JsonConverter toDbObject merged)
      .updatedTime.set(context.timestamp)
      .updatedDate.set(context.timestamp.toCalendarDateLocal)
    FlowWriter().updateOne(q, u)

  }

  override def project(event: CommentAddedToFlow, context: EventContext): Unit = {
    val q = FlowQuery.withId(event.flowId)
    // Appends to `commentList` without reading the row first and leaves `state` unchanged.
    val u = FlowUpdate().commentList.push(event.comment)
      .updatedTime.set(context.timestamp)
      .updatedDate.set(context.timestamp.toCalendarDateLocal)
    FlowWriter().updateOne(q, u)
  }

  override def project(event: FlowPriorityChanged, context: EventContext): Unit = {
    val q = FlowQuery withId event.flowId
    val u = FlowUpdate()
      .priority.set(event.to)
      .updatedTime.set(context.timestamp)
      .updatedDate.set(context.timestamp.toCalendarDateLocal)
    FlowWriter().updateOne(q, u)
  }

  override def project(event: FlowTaskInputCreationException, context: EventContext): Unit = {
    // Task-input failures move the flow to EXCEPTION_Q, the same state used by the connector,
    // generic and exit-check exception handlers.
    val state = FlowState.EXCEPTION_Q
    val q = FlowQuery withId event.flowId
    val u = FlowUpdate().state.set(state)
      .updatedTime.set(context.timestamp)
      .updatedDate.set(context.timestamp.toCalendarDateLocal)
    FlowWriter().updateOne(q, u)

    // Runs after the state update but before the insert below, so the error row created here is
    // not itself flagged as history.
    markErrorAsHistory(event.flowId)

    // Re-reads the row after the update. The summary is the task name, and the details hold the
    // string form of the document's Option wrapper.
    val flow = q.findOne().get
    val flowErrRow =
      FlowErrorRow(
        flow_oid = event.flowId,
        sourceFlowId = q.findOne().flatMap(_.sourceFlow_oid),
        state = state,
        errorType = event.getClass.getSimpleName,
        summary = event.taskName.option,
        details = flow.documentData.option.toString.option,
        createdTime = context.timestamp,
        createdDate = context.timestamp.toCalendarDateLocal,
        documentData = flow.documentData.option
      )

    FlowErrorWriter().insert(flowErrRow)
  }

  override def project(event: FlowConnectorException, context: EventContext): Unit = {
    val state = FlowState.EXCEPTION_Q

    val q = FlowQuery withId event.flowId
    val u = FlowUpdate().state.set(state)
      .updatedTime.set(context.timestamp)
      .updatedDate.set(context.timestamp.toCalendarDateLocal)
    FlowWriter().updateOne(q, u)

    // Here the row is read before the old errors are retired; only `documentData` and
    // `sourceFlow_oid` are used, and neither changes in between.
    val flow = q.findOne().get
    markErrorAsHistory(event.flowId)

    val flowErrRow = FlowErrorRow(
      flow_oid = event.flowId,
      sourceFlowId = q.findOne().flatMap(_.sourceFlow_oid),
      state = state,
      errorType = event.getClass.getSimpleName,
      summary = event.summary.option,
      details = event.details.option,
      createdTime = context.timestamp,
      createdDate = context.timestamp.toCalendarDateLocal,
      documentData = flow.documentData.option
    )

    FlowErrorWriter().insert(flowErrRow)
  }

  /**
   * Same sequence as the connector handler; only the summary differs.
   */
  override def project(event: FlowGenericException, context: EventContext): Unit = {
    val state = FlowState.EXCEPTION_Q
    val q = FlowQuery.withId(event.flowId)
    val u = FlowUpdate().state.set(state)
      .updatedTime.set(context.timestamp)
      .updatedDate.set(context.timestamp.toCalendarDateLocal)
    FlowWriter().updateOne(q, u)

    val flow = q.findOne().get
    markErrorAsHistory(event.flowId)

    val flowErrRow = FlowErrorRow(
      flow_oid = event.flowId,
      sourceFlowId = q.findOne().flatMap(_.sourceFlow_oid),
      state = state,
      errorType = event.getClass.getSimpleName,
      summary = Some(s"${event.messageType} | ${event.exceptionType} | ${event.summary}"),
      details = event.details.option,
      createdTime = context.timestamp,
      createdDate = context.timestamp.toCalendarDateLocal,
      documentData = flow.documentData.option
    )

    FlowErrorWriter().insert(flowErrRow)
  }

  override def project(event: FlowPendingCancelled, context: EventContext): Unit = {
    val q = FlowQuery.withId(event.flowId)
    // Sets only the state and stamps, and leaves existing errors open.
    val u = FlowUpdate().state.set(FlowState.PENDING_CANCELLED)
      .updatedTime.set(context.timestamp)
      .updatedDate.set(context.timestamp.toCalendarDateLocal)
    FlowWriter().updateOne(q, u)
  }

  override def project(event: ChildFlowCancelled, context: EventContext): Unit = {
    val q = FlowQuery.withId(event.flowId)
    // A missing reason is stored as null rather than left unset.
    val u = FlowUpdate().state.set(FlowState.CANCELLED)
      .cancelReason.set(event.reason.orNull)
      .updatedTime.set(context.timestamp)
      .updatedDate.set(context.timestamp.toCalendarDateLocal)
    FlowWriter().updateOne(q, u)

    markErrorAsHistory(event.flowId)
  }

  override def project(event: FlowCancelled, context: EventContext): Unit = {
    val q = FlowQuery withId event.flowId
    val u = FlowUpdate().state.set(FlowState.CANCELLED)
      .cancelReason.set(event.reason.orNull)
      .updatedTime.set(context.timestamp)
      .updatedDate.set(context.timestamp.toCalendarDateLocal)
    FlowWriter().updateOne(q, u)

    markErrorAsHistory(event.flowId)
  }

  override def project(event: FlowListenerExceptionOccurred, context: EventContext): Unit = {
    // Leaves the flow's state unchanged, so the error row records whatever state the flow is in
    // now. The row must exist or `.get` throws.
    val flow = FlowQuery.findById(event.flowId).get

    markErrorAsHistory(event.flowId)

    val flowErrRow = FlowErrorRow(
      flow_oid = event.flowId,
      sourceFlowId = flow.sourceFlow_oid,
      state = flow.state,
      errorType = event.getClass.getSimpleName,
      summary = event.summary.option,
      details = event.details.option,
      createdTime = context.timestamp,
      createdDate = context.timestamp.toCalendarDateLocal,
      documentData = flow.documentData.option
    )
    FlowErrorWriter().insert(flowErrRow)
  }

  override def project(event: FlowExitCheckFailed, context: EventContext): Unit = {
    // Exit-check failures use EXIT_Q, and their error row carries `constraintList` in place of a
    // summary and details.
    val state = FlowState.EXIT_Q

    val q = FlowQuery.withId(event.flowId)
    // Read before the state update. The update below does not touch `documentData`, so the
    // document copied into the error row is the same either way.
    val flow = FlowQuery.findById(event.flowId).get
    val u = FlowUpdate().state.set(state)
      .updatedTime.set(context.timestamp)
      .updatedDate.set(context.timestamp.toCalendarDateLocal)
    FlowWriter().updateOne(q, u)

    markErrorAsHistory(event.flowId)

    val flowErrRow = FlowErrorRow(
      flow_oid = event.flowId,
      sourceFlowId = q.findOne().flatMap(_.sourceFlow_oid),
      state = state,
      errorType = event.getClass.getSimpleName,
      constraintList = event.constraintList,
      createdTime = context.timestamp,
      createdDate = context.timestamp.toCalendarDateLocal,
      documentData = flow.documentData.option
    )
    FlowErrorWriter().insert(flowErrRow)
  }

  override def project(event: FlowExitCheckException, context: EventContext): Unit = {
    val state = FlowState.EXCEPTION_Q

    val q = FlowQuery.withId(event.flowId)
    // Reads the row before the state update, as the failed-exit-check handler does, but records
    // the failure as EXCEPTION_Q with a summary and details.
    val flow = FlowQuery.findById(event.flowId).get
    val u = FlowUpdate().state.set(state)
      .updatedTime.set(context.timestamp)
      .updatedDate.set(context.timestamp.toCalendarDateLocal)
    FlowWriter().updateOne(q, u)

    markErrorAsHistory(event.flowId)

    val flowErrRow = FlowErrorRow(
      flow_oid = event.flowId,
      sourceFlowId = q.findOne().flatMap(_.sourceFlow_oid),
      state = state,
      errorType = event.getClass.getSimpleName,
      summary = event.summary.option,
      details = event.details.option,
      createdTime = context.timestamp,
      createdDate = context.timestamp.toCalendarDateLocal,
      documentData = flow.documentData.option
    )
    FlowErrorWriter().insert(flowErrRow)
  }

  /**
   * Terminal transitions such as this one retire any open errors without recording a new one.
   */
  override def project(event: ChildFlowForceCompleted, context: EventContext): Unit = {
    val q = FlowQuery withId event.flowId
    val u = FlowUpdate().state.set(FlowState.FORCE_COMPLETED)
      .updatedTime.set(context.timestamp)
      .updatedDate.set(context.timestamp.toCalendarDateLocal)
    FlowWriter().updateOne(q, u)

    markErrorAsHistory(event.flowId)
  }

  override def project(event: FlowForceCompleted, context: EventContext): Unit = {
    val q = FlowQuery.withId(event.flowId)
    val u = FlowUpdate().state.set(FlowState.FORCE_COMPLETED)
      .updatedTime.set(context.timestamp)
      .updatedDate.set(context.timestamp.toCalendarDateLocal)
    FlowWriter().updateOne(q, u)

    markErrorAsHistory(event.flowId)
  }

  /**
   * Completion of a child flow and of a top-level flow write the same update.
   */
  override def project(event: ChildFlowCompleted, context: EventContext): Unit = {
    val q = FlowQuery withId event.flowId
    val u = FlowUpdate().state.set(FlowState.COMPLETED)
      .updatedTime.set(context.timestamp)
      .updatedDate.set(context.timestamp.toCalendarDateLocal)
    FlowWriter().updateOne(q, u)

    markErrorAsHistory(event.flowId)
  }

  override def project(event: FlowCompleted, context: EventContext): Unit = {
    val q = FlowQuery withId event.flowId
    val u = FlowUpdate().state.set(FlowState.COMPLETED)
      .updatedTime.set(context.timestamp)
      .updatedDate.set(context.timestamp.toCalendarDateLocal)
    FlowWriter().updateOne(q, u)

    markErrorAsHistory(event.flowId)
  }

  // flags every current (non-history) error of the flow as history
  private def markErrorAsHistory(flowId: ObjectId) = {
    // Matches only this flow's error rows whose `isHistory` field is absent; a row that stored
    // false would not match.
    val errorQry = FlowErrorQuery().flow_oid.is(flowId).isHistory.notExists
    val errUpd = FlowErrorUpdate().isHistory.set(true)
    // Flags every matching row in a single call, and does nothing when the flow has no open
    // errors.
    FlowErrorWriter().updateMulti(errorQry, errUpd)
  }

  /**
   * Reset changes only the state and stamps; unlike the terminal handlers it does not retire open
   * errors.
   */
  override def project(event: FlowReset, context: EventContext): Unit = {
    val q = FlowQuery.withId(event.flowId)
    val u = FlowUpdate().state.set(FlowState.RESET)
      .updatedTime.set(context.timestamp)
      .updatedDate.set(context.timestamp.toCalendarDateLocal)
    FlowWriter().updateOne(q, u)
  }
}
