/*
 * Turns flow lifecycle events from the stream into writes on database collections, one handle
 * method per event type: flow entries, connectors, tags, timeout entries, stall markers, stalled
 * flows and deferred comments. Most flow-entry handlers share one guard: they update the row by id
 * only while its state is outside the terminal list, so a terminal flow keeps its last state and
 * data. When a flow ends, a config flag decides whether the flow and everything tied to it is
 * deleted. Deletion walks the flow's tasks and recursively clears any sub-flows they started. The
 * object holds no mutable state; everything lives in the collections.
 */
package com.quamevex.valeydomain.handler.valeystream

import play.api.libs.json._
import com.quamevex.valeystream.stream._
import com.quamevex.valeymongo.flowentry._
import com.quamevex.valeymongo.flowtag._
import com.quamevex.valeymongo.flowstalled._
import com.quamevex.valeymongo.flowstalledentry._
import com.quamevex.valeymongo.taskentry._
import com.quamevex.valeymongo.tasktag._
import com.quamevex.valeymongo.connector._
import com.quamevex.valeymongo.flowtimeoutentry._
import com.quamevex.valeymongo.tasktimeoutentry._
import com.quamevex.valeymongo.retrycounter._
import com.quamevex.valeymongo.deferredentry._
import com.quamevex.valeymongo.deallocateentry._
import com.quamevex.valeymongo.futurecommententry._
import com.iteration3.smile.stream.EventContext
import com.iteration3.smile.JsonConverter
import com.quamevex.valey.enums._
import com.quamevex.valeystream.ValeyStreamObject

object ValeyStreamFlowHandlerCode extends ValeyStream.FlowGroup {
  import FlowState._

  /**
   * Lazy, so the setting is read when FlowEnded first needs it; a missing key counts as true,
   * meaning cleanup runs unless it is turned off.
   */
  lazy val cleanDataOnFlowEnd = ValeyStreamObject.conf.getBoolean("clean.data.on.flow.end").getOrElse(true)

  /**
   * Every guarded update filters with notIn on this list, so a FlowCancelled arriving after
   * FlowCompleted matches no row and the flow stays COMPLETED; PENDING_CANCELLED, EXIT_Q and
   * EXCEPTION_Q are not listed and can still be replaced.
   */
  val FLOW_TERMINAL_STATE_LIST = List(COMPLETED, FORCE_COMPLETED, CANCELLED, RESET)

  override def handle(event: FlowCreated, context: EventContext): Unit = {
    // The cast throws if the document is valid JSON but not an object; the converted value seeds
    // both document and data, and only data is changed by later merges in this object.
    val data = JsonConverter.toDbObject(Json.parse(event.documentData).asInstanceOf[JsObject])
    val row = FlowEntryRow(_id = event.flowId,
      fqFlowName = event.fqFlowName,
      teamCode = event.teamCode,
      netName = event.netName,
      priority = event.priority,
      state = CREATED,
      document = data,
      data = data,
      cid = event.cid,
      parentTaskEntry_oid = event.parentTaskId,
      source = event.source,
      whoCreated = event.whoCreated)
    FlowEntryWriter().insert(row)
    // a parked flow, once created, is parked no more
    FlowStalledEntryWriter().removeById(event.flowId)
  }

  override def handle(event: OutboundConnectorEnabled, context: EventContext): Unit = {
    // One connector row per flow and connector name; upsert creates it on first enable, and
    // addToSet keeps task names distinct, so enabling the same task twice stores it once.
    val q = ConnectorQuery()
      .flowEntry_oid.is(event.flowId)
      .connectorName.is(event.connectorName)
    val u = ConnectorUpdate()
      .taskNameList.addToSet(event.taskName)
    ConnectorWriter().upsertOne(q, u)
  }

  override def handle(event: FlowConnectorFired, context: EventContext): Unit = {
    val q = ConnectorQuery()
      .flowEntry_oid.is(event.flowId)
      .connectorName.is(event.connectorName)
    // Drops the whole row for this flow and connector, including every task name collected by the
    // enable events.
    ConnectorWriter().remove(q)
  }

  override def handle(event: FlowCompleted, context: EventContext): Unit = {
    val q = FlowEntryQuery
      .withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)

    val u = FlowEntryUpdate()
      .state.set(COMPLETED)

    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: ChildFlowCompleted, context: EventContext): Unit = {
    val q = FlowEntryQuery
      .withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)

    val u = FlowEntryUpdate()
      .state.set(COMPLETED)

    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: FlowDocumentUpdated, context: EventContext): Unit = {
    // Throws if no flow row has this id; the read is not guarded by state, so a merge is built
    // even for a terminal flow, but the guarded write then matches nothing.
    val flowRow = FlowEntryQuery.findById(event.flowId).get
    val existingOutput = JsonConverter.fromDbObject(flowRow.data)
    val givenOutput = Json.parse(event.data).asInstanceOf[JsObject]
    // Shallow merge: top-level keys in the event win, e.g. existing {"a":1,"b":{"x":1}} plus given
    // {"b":{"y":2}} gives {"a":1,"b":{"y":2}}, so nested objects are replaced whole.
    val merged = existingOutput ++ givenOutput

    val q = FlowEntryQuery
      .withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)
    val u = FlowEntryUpdate()
      .data.set(JsonConverter.toDbObject(merged))
    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: FlowPendingCancelled, context: EventContext): Unit = {
    val q = FlowEntryQuery
      .withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)

    // PENDING_CANCELLED is not terminal, so a later FlowCancelled or completion can still
    // overwrite it.
    val u = FlowEntryUpdate()
      .state.set(PENDING_CANCELLED)

    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: FlowCancelled, context: EventContext): Unit = {
    val q = FlowEntryQuery
      .withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)

    val u = FlowEntryUpdate()
      .state.set(CANCELLED)

    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: FlowReset, context: EventContext): Unit = {
    val q = FlowEntryQuery
      .withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)

    val u = FlowEntryUpdate()
      .state.set(RESET)

    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: ChildFlowCancelled, context: EventContext): Unit = {
    val q = FlowEntryQuery
      .withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)

    val u = FlowEntryUpdate()
      .state.set(CANCELLED)

    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: FlowExitCheckFailed, context: EventContext): Unit = {
    val q = FlowEntryQuery
      .withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)

    val u = FlowEntryUpdate()
      .state.set(EXIT_Q)

    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: FlowExitCheckException, context: EventContext): Unit = {
    val q = FlowEntryQuery
      .withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)

    // Exit-check, connector, task-input, task-creation and generic exceptions all end in
    // EXCEPTION_Q, and EXCEPTION_Q is not terminal either.
    val u = FlowEntryUpdate()
      .state.set(EXCEPTION_Q)

    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: FlowConnectorException, context: EventContext): Unit = {
    val q = FlowEntryQuery
      .withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)

    val u = FlowEntryUpdate()
      .state.set(EXCEPTION_Q)

    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: FlowTaskInputCreationException, context: EventContext): Unit = {
    val q = FlowEntryQuery
      .withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)

    val u = FlowEntryUpdate()
      .state.set(EXCEPTION_Q)

    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: TaskCreationException, context: EventContext): Unit = {
    val q = FlowEntryQuery
      .withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)

    val u = FlowEntryUpdate()
      .state.set(EXCEPTION_Q)

    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: FlowGenericException, context: EventContext): Unit = {
    val q = FlowEntryQuery
      .withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)

    val u = FlowEntryUpdate()
      .state.set(EXCEPTION_Q)

    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: FlowForceCompleted, context: EventContext): Unit = {
    val q = FlowEntryQuery
      .withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)

    val u = FlowEntryUpdate()
      .state.set(FORCE_COMPLETED)

    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: ChildFlowForceCompleted, context: EventContext): Unit = {
    val q = FlowEntryQuery
      .withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)

    val u = FlowEntryUpdate()
      .state.set(FORCE_COMPLETED)

    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: FlowPriorityChanged, context: EventContext): Unit = {
    val q = FlowEntryQuery
      .withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)

    val u = FlowEntryUpdate()
      .priority.set(event.to)

    FlowEntryWriter().updateOne(q, u)
  }

  override def handle(event: FlowResetLinked, context: EventContext): Unit = {
    val q = FlowEntryQuery
      .withId(event.flowId)
      .state.notIn(FLOW_TERMINAL_STATE_LIST)

    val u = FlowEntryUpdate()
      .parentTaskEntry_oid.unset

    FlowEntryWriter().updateOne(q, u)
  }

  // Removes everything stored for the flow, including the data of sub-flows started by its tasks
  private def cleanUpFlowData(flowId: com.iteration3.smile.ObjectId) {
    // Depth first: each task's sub-flows are removed before this flow's task rows, because the
    // task ids are the only link from parent to sub-flow.
    for (taskRow <- TaskEntryQuery()
      .flowEntry_oid.is(flowId)
      .find) {

      for (subFlowRow <- FlowEntryQuery().parentTaskEntry_oid.is(taskRow._id).find) {
        cleanUpFlowData(subFlowRow._id)
      }
    }

    FlowTimeoutEntryWriter().remove(FlowTimeoutEntryQuery()
      .flowEntry_oid.is(flowId))

    TaskTimeoutEntryWriter().remove(TaskTimeoutEntryQuery()
      .flowEntry_oid.is(flowId))

    TaskTagWriter().remove(TaskTagQuery()
      .flowEntry_oid.is(flowId))

    FlowTagWriter().remove(FlowTagQuery()
      .flowEntry_oid.is(flowId))

    DeferredEntryWriter().remove(DeferredEntryQuery()
      .flowId.is(flowId))

    DeallocateEntryWriter().remove(DeallocateEntryQuery()
      .flowEntry_oid.is(flowId))

    ConnectorWriter().remove(ConnectorQuery()
      .flowEntry_oid.is(flowId))

    // Collected before the task rows are deleted below, since retry counters are keyed by task id
    // rather than flow id; an empty list simply matches no counters.
    val taskIdList = TaskEntryQuery().flowEntry_oid.is(flowId).findIdOnly.map { row => row._id }
    RetryCounterWriter().remove(RetryCounterQuery()
      .taskId.in(taskIdList))

    TaskEntryWriter().remove(TaskEntryQuery()
      .flowEntry_oid.is(flowId))

    // The flow entry and any stalled entry share the flow id as _id, so both are removed by id.
    FlowEntryWriter().removeById(flowId)

    FlowStalledEntryWriter().removeById(flowId)

    FutureCommentEntryWriter().remove(FutureCommentEntryQuery()
      .flowId.is(flowId))
  }

  override def handle(event: FlowEnded, context: EventContext): Unit = {
    // When the flag is false nothing is deleted and all rows for the flow remain.
    if (cleanDataOnFlowEnd) {
      // only top-level flows are cleaned up; sub-flows go with their parent
      if (FlowEntryQuery()._id.is(event.flowId).parentTaskEntry_oid.exists.notExists) {
        // The check passes when no row with this id has a parent task, which includes a flow row
        // that is already gone; the remaining collections are then still cleared by flow id.
        cleanUpFlowData(event.flowId)
      }
    }
  }

  override def handle(event: FlowTagAdded, context: EventContext): Unit = {
    val q = FlowTagQuery()
      .flowEntry_oid.is(event.flowId)
      .key.is(event.key)
      .value.is(event.value)
    // A key/value pair already stored for the flow is not saved a second time.
    if (q.notExists) {
      FlowTagWriter().save(FlowTagRow(
        flowEntry_oid = event.flowId,
        key = event.key,
        value = event.value))
    }
  }

  override def handle(event: FlowTagRemoved, context: EventContext): Unit = {
    val q = FlowTagQuery()
      .flowEntry_oid.is(event.flowId)
      .key.is(event.key)
    // Removes every value stored under the key, whereas FlowTagValueRemoved removes just one
    // key/value pair.
    FlowTagWriter().remove(q)
  }

  override def handle(event: FlowTagValueRemoved, context: EventContext): Unit = {
    val q = FlowTagQuery()
      .flowEntry_oid.is(event.flowId)
      .key.is(event.key)
      .value.is(event.value)
    FlowTagWriter().remove(q)
  }

  override def handle(event: FlowTimeoutScheduled, context: EventContext): Unit = {
    val row = FlowTimeoutEntryRow(
      flowEntry_oid = event.flowId,
      flowName = event.flowName,
      flowState = FlowState.withId(event.state),
      at = event.at)
    // One row per scheduled state; cancelling and satisfying both remove by flow id and that same
    // state, so a timeout for another state stays.
    FlowTimeoutEntryWriter().insert(row)
  }

  override def handle(event: FlowTimeoutCancelled, context: EventContext): Unit = {
    val q = FlowTimeoutEntryQuery()
      .flowEntry_oid.is(event.flowId)
      .flowState.is(FlowState.withId(event.state))
    FlowTimeoutEntryWriter().remove(q)
  }

  override def handle(event: FlowTimeoutSatisfied, context: EventContext): Unit = {
    val q = FlowTimeoutEntryQuery()
      .flowEntry_oid.is(event.flowId)
      .flowState.is(FlowState.withId(event.state))
    FlowTimeoutEntryWriter().remove(q)
  }

  override def handle(event: FlowStallSet, context: EventContext): Unit = {
    val row = FlowStalledRow(
      fqFlowName = event.fqFlowName,
      netName = event.netName)
    // Marks the flow name on this net as stalled; the unset event removes these markers.
    FlowStalledWriter().insert(row)
  }

  override def handle(event: FlowStallUnset, context: EventContext): Unit = {
    // With a net name only that net's markers and stalled flows are removed; without one, every
    // net for the flow name is cleared.
    event.netName match {
      case Some(netName) =>
        FlowStalledEntryWriter().remove(FlowStalledEntryQuery()
          .fqFlowName.is(event.fqFlowName)
          .netName.is(netName))
        FlowStalledWriter().remove(FlowStalledQuery()
          .fqFlowName.is(event.fqFlowName)
          .netName.is(netName))
      case None =>
        FlowStalledEntryWriter().remove(FlowStalledEntryQuery()
          .fqFlowName.is(event.fqFlowName))
        FlowStalledWriter().remove(FlowStalledQuery()
          .fqFlowName.is(event.fqFlowName))
    }
  }

  override def handle(event: FlowStalled, context: EventContext): Unit = {
    // Parks the flow under its own id with the document kept as the raw event string, whereas
    // FlowCreated parses and converts it; FlowCreated with the same id later removes this row.
    val row = FlowStalledEntryRow(_id = event.flowId,
      fqFlowName = event.fqFlowName, teamCode = event.teamCode,
      netName = event.netName, priority = event.priority,
      document = event.documentData,
      displayId = event.displayId, cid = event.cid,
      parentTaskEntry_oid = event.parentTaskId,
      source = event.source, whoCreated = event.whoCreated)
    FlowStalledEntryWriter().insert(row)
  }

  override def handle(event: CommentAddedToTaskLater, context: EventContext): Unit = {
    val row = FutureCommentEntryRow(flowId = event.flowId,
      taskName = event.taskName, userName = event.userName,
      comment = event.comment)
    // Stored by flow id and task name, and deleted with the flow during cleanup.
    FutureCommentEntryWriter().insert(row)
  }
}
