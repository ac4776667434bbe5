package com.quamevex.valeydomain.reactor

import akka.actor.{ActorRef, Cancellable}
import com.iteration3.Smile
import com.iteration3.smile.{DateTime, ObjectId, RichThrowable, appLogger}
import com.iteration3.smile.stream.Event
import com.mongodb.BasicDBObject
import com.quamevex.valey.enums.{FlowState, TaskState}
import com.quamevex.valeydomain.ValeyDomainObject
import com.quamevex.valeydomain.aggregate.{flow => f, flowinternal => fi, task => t, taskinternal => ti}
import com.quamevex.valeydomain.custom.TaskContext
import com.quamevex.valeydomain.domain.TaskDomain
import com.quamevex.valeydomain.handler.valeystream.ValeyStreamHandlers
import com.quamevex.valeymongo.ValeyMongoGateway
import com.quamevex.valeymongo.deferredentry.DeferredEntryQuery
import com.quamevex.valeymongo.flowtimeoutentry.FlowTimeoutEntryQuery
import com.quamevex.valeymongo.futurecommententry.{FutureCommentEntryQuery, FutureCommentEntryWriter}
import com.quamevex.valeymongo.tasktimeoutentry.TaskTimeoutEntryQuery
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._
import scala.concurrent.duration._
import scala.util.Try
import scala.util.control.NonFatal

/** Tells the reactor to read the stream on. */
case object ReactorRound

/** A deferred re-check or a timeout due at `at`; it fires only if its write-model entry still waits for that time. */
sealed trait Due { def at: DateTime }
case class DeferredDue(taskId: ObjectId, at: DateTime) extends Due
case class TaskTimeoutDue(taskId: ObjectId, state: String, at: DateTime) extends Due
case class FlowTimeoutDue(flowId: ObjectId, state: String, at: DateTime) extends Due

/**
 * Drives the flows: reads the ValeyStream in order and runs, for each event, the internal command it calls for
 * (when that command's Require passes); deferred re-checks and timeouts go through the actor system's scheduler
 * and come back as Due messages. It lives in the command actor, so its commands never interleave with the
 * API's. Its position in the stream is kept in the write model, so a restart goes on after the last event it
 * reacted to; pending deferred entries and timeouts are scheduled again from the write model at start.
 */
class ValeyDomainReactor(actor: ActorRef) {
  private lazy val system = Smile.actorSystem.akkaActorSystem
  private lazy val checkpoints = ValeyMongoGateway.getDb.getCollection("reactor-checkpoint")
  private val checkpointId = new BasicDBObject("_id", ValeyDomainObject.moduleName)
  private var seqNo = 0L
  private var ticks: Option[Cancellable] = None

  private val eventNames = List[ValeyStreamEventCompanion[_]](FlowCreated, FlowCreateRequested, TaskCreateRequested,
    TaskCreated, TaskAllocated, TaskStarted, TaskOutputSaved, TaskCompleted, TaskForceCompleted, OutboundConnectorEnabled,
    FireConnectorRequested, NopTaskFound, ChildTaskCompleted, ChildTaskForceCompleted, ChildTaskCancelled,
    ChildFlowCompleted, ChildFlowForceCompleted, ChildFlowCancelled, FlowCompleted, FlowForceCompleted, FlowCancelled,
    FlowCancelRequested, TaskCancelRequested, TaskCancelled, FlowResetRequested, TaskRetryRequested, TaskRescueRequested,
    TaskPriorityChangeRequested, FlowPriorityChangeRequested, TaskProceedRequested, TaskRequestToCompleteIfPossible,
    TaskDeferred, TaskTimeoutScheduled, FlowTimeoutScheduled, NoChildFound).map(_.name)

  def start(): Unit = {
    seqNo = Option(checkpoints.findOne(checkpointId)).map(_.get("seqNo").asInstanceOf[Number].longValue).getOrElse(0L)
    system.eventStream.subscribe(actor, ValeyStreamEventAppendIndicator.getClass)
    val every = ValeyDomainObject.conf.getInt("reactor.interval").getOrElse(5).seconds
    ticks = Some(system.scheduler.schedule(every, every, actor, ReactorRound)(system.dispatcher))
    DeferredEntryQuery().find().foreach(e => schedule(DeferredDue(e.taskId, e.timestamp)))
    TaskTimeoutEntryQuery().find().foreach(e => schedule(TaskTimeoutDue(e.taskEntry_oid, e.taskState.id, e.at)))
    FlowTimeoutEntryQuery().find().foreach(e => schedule(FlowTimeoutDue(e.flowEntry_oid, e.flowState.id, e.at)))
    actor ! ReactorRound
  }

  def stop(): Unit = {
    ticks.foreach(_.cancel())
    system.eventStream.unsubscribe(actor)
  }

  val receive: PartialFunction[Any, Unit] = {
    case ReactorRound | ValeyStreamEventAppendIndicator => round()
    case due: Due => fire(due)
  }

  /** Reacts to every event after the checkpoint, those its own commands append included. */
  private def round(): Unit = {
    var batch = ValeyStreamWriter.readAfter(seqNo, eventNames, 100)
    while (batch.nonEmpty) {
      batch.foreach { case (context, event) =>
        try react(event) catch { case NonFatal(e) => appLogger.error("ValeyDomain reactor: " + e.stackTraceString) }
        seqNo = context.seqNo
        checkpoints.update(checkpointId, new BasicDBObject("$set", new BasicDBObject("seqNo", seqNo)), true, false)
      }
      batch = ValeyStreamWriter.readAfter(seqNo, eventNames, 100)
    }
  }

  // the aggregates' IfRequirePass forms; a fresh aggregate (and domain cache) for every command
  private def flowInternal = Smile.grab[fi.FlowInternalAggregate]
  private def taskInternal = Smile.grab[ti.TaskInternalAggregate]
  private def flowAggregate = Smile.grab[f.FlowAggregate]
  private def taskAggregate = Smile.grab[t.TaskAggregate]

  /** A reaction that fails is logged and raised as a listener exception of its flow or task. */
  private def guarded(report: (String, String) => ValeyStreamEvent)(body: => Unit): Unit =
    try body catch { case NonFatal(e) =>
      appLogger.error("ValeyDomain reactor: " + e.stackTraceString)
      Try(ValeyStreamHandlers.appendAndApplyEvent(report(e.toString, e.stackTraceString)))
    }
  private def onFlow(flowId: ObjectId)(body: => Unit) = guarded(FlowListenerExceptionOccurred(flowId, _, _))(body)
  private def onTask(taskId: ObjectId)(body: => Unit) = guarded(TaskListenerExceptionOccurred(taskId, _, _))(body)

  private def fireConnector(flowId: ObjectId, name: String) =
    onFlow(flowId)(flowInternal.fireConnectorIfRequirePass(fi.FireConnectorCommand.Input(flowId, name)))
  private def endFlow(flowId: ObjectId) = onFlow(flowId)(flowInternal.endFlowIfRequirePass(fi.EndFlowCommand.Input(flowId)))
  private def start(taskId: ObjectId) = taskAggregate.startIfRequirePass(t.StartCommand.Input(taskId))
  private def saveMiTask(taskId: ObjectId) = onTask(taskId)(taskInternal.saveMiTaskIfRequirePass(ti.SaveMiTaskCommand.Input(taskId)))
  private def saveFlowTask(taskId: ObjectId) = onTask(taskId)(taskInternal.saveFlowTaskIfRequirePass(ti.SaveFlowTaskCommand.Input(taskId)))
  private def taskDomain = Smile.grab[TaskDomain]

  /** A completed top-level task: its output goes into the document, it enables its outbound connector and ends. */
  private def taskDone(flowId: ObjectId, taskId: ObjectId, taskName: String): Unit = {
    onFlow(flowId)(taskInternal.updateDocumentIfRequirePass(ti.UpdateDocumentCommand.Input(flowId, taskId)))
    onFlow(flowId)(flowInternal.enableOutboundConnectorIfRequirePass(fi.EnableOutboundConnectorCommand.Input(flowId, taskName)))
    onTask(taskId)(taskInternal.endTaskIfRequirePass(ti.EndTaskCommand.Input(taskId)))
  }

  def react(event: Event): Unit = event match {
    case e: FlowCreated => fireConnector(e.flowId, "START")
    case FlowCreateRequested(flowId, teamCode, flowName, netName, priority, initDocument, parentTaskId, source) =>
      val report: (String, String) => ValeyStreamEvent = parentTaskId match {
        case Some(taskId) => TaskListenerExceptionOccurred(taskId, _, _)
        case None => FlowListenerExceptionOccurred(flowId, _, _)
      }
      guarded(report) {
        flowAggregate.createNow(f.CreateCommand.Input(flowName, netName, priority, initDocument, teamCode, source,
          None, parentTaskId, Some(flowId))).get
      }
    case e: TaskCreateRequested => onFlow(e.flowId)(taskInternal.createTaskIfRequirePass(ti.CreateTaskCommand.Input(e.fqFlowName,
      e.flowId, e.taskId, e.index, e.taskName, e.taskType, e.priority, e.inputData, e.parentTaskId, e.source)))
    // manual, worker and auto tasks are allocated; the others have no one to work them and start at once
    case e: TaskCreated => onTask(e.taskId) {
      // comments added for the task before it existed are added to it first
      FutureCommentEntryQuery().flowId.is(e.flowId).taskName.is(e.taskName).find().foreach { c =>
        taskAggregate.addCommentIfRequirePass(t.AddCommentCommand.Input(e.taskId, c.comment, c.userName))
        FutureCommentEntryWriter().removeById(c._id)
      }
      if (taskDomain.isAllocatableTask(e.taskId)) taskInternal.allocateTaskIfRequirePass(ti.AllocateTaskCommand.Input(e.taskId))
      else start(e.taskId)
    }
    case TaskAllocated(taskId, _, _) => onTask(taskId)(if (TaskContext(taskId).isAutoTask) start(taskId))
    case TaskStarted(taskId, _, _) => onTask(taskId) {
      val task = TaskContext(taskId)
      if (task.isAutoTask) taskInternal.retryAutoIfRequirePass(ti.RetryAutoCommand.Input(taskId))
      else if (task.isMiTask) taskInternal.createChildrenTaskIfRequirePass(ti.CreateChildrenTaskCommand.Input(taskId))
      else if (task.isFlowTask) taskInternal.createChildFlowIfRequirePass(ti.CreateChildFlowCommand.Input(taskId))
      else if (task.isNopDeferredTask) taskInternal.doDeferredTaskIfRequirePass(ti.DoDeferredTaskCommand.Input(taskId, check = true))
    }
    // the engine's own output completes an auto, MI or flow task
    case TaskOutputSaved(taskId, _) => onTask(taskId) {
      val task = TaskContext(taskId)
      if (task.isAutoTask || task.isMiTask || task.isFlowTask) taskAggregate.completeIfRequirePass(t.CompleteCommand.Input(taskId))
    }
    case TaskCompleted(taskName, taskId, flowId) => taskDone(flowId, taskId, taskName)
    case TaskForceCompleted(taskName, taskId, flowId, _) => taskDone(flowId, taskId, taskName)
    case OutboundConnectorEnabled(flowId, _, connectorName) => fireConnector(flowId, connectorName)
    case FireConnectorRequested(flowId, connectorName) => fireConnector(flowId, connectorName)
    // a NOP task that is not deferred is never created: the flow goes on past it
    case NopTaskFound(flowId, taskName) =>
      onFlow(flowId)(flowInternal.enableOutboundConnectorIfRequirePass(fi.EnableOutboundConnectorCommand.Input(flowId, taskName)))
    // an MI task with no children is saved at once, so it is not left waiting
    case NoChildFound(taskId) => saveMiTask(taskId)
    case ChildTaskCompleted(_, parentTaskId) => saveMiTask(parentTaskId)
    case ChildTaskForceCompleted(_, parentTaskId, _) => saveMiTask(parentTaskId)
    case ChildTaskCancelled(_, parentTaskId, reason, sourceId) =>
      saveMiTask(parentTaskId)
      onTask(parentTaskId)(if (taskDomain.isInPendingCancelled(parentTaskId) && taskDomain.allChildrenTasksTerminated(parentTaskId))
        taskInternal.cancelMiTaskIfRequirePass(ti.CancelMiTaskCommand.Input(parentTaskId, reason, sourceId)))
    case ChildFlowCompleted(flowId, parentTaskId) => saveFlowTask(parentTaskId); endFlow(flowId)
    case ChildFlowForceCompleted(flowId, parentTaskId, _) => saveFlowTask(parentTaskId); endFlow(flowId)
    case ChildFlowCancelled(flowId, reason, sourceId, parentTaskId) =>
      onTask(parentTaskId)(if (taskDomain.isInPendingCancelled(parentTaskId))
        taskInternal.cancelFlowTaskIfRequirePass(ti.CancelFlowTaskCommand.Input(parentTaskId, reason, sourceId)))
      endFlow(flowId)
    case FlowCompleted(flowId) => endFlow(flowId)
    case FlowForceCompleted(flowId, _) => endFlow(flowId)
    case FlowCancelled(flowId, _, _) => endFlow(flowId)
    case FlowCancelRequested(flowId, reason, sourceId) =>
      onFlow(flowId)(flowInternal.cancelFlowIfRequirePass(fi.CancelFlowCommand.Input(flowId, reason, sourceId)))
    case TaskCancelRequested(taskId, reason, sourceId) => onTask(taskId) {
      val task = TaskContext(taskId)
      if (task.isMiTask) taskInternal.cancelMiTaskIfRequirePass(ti.CancelMiTaskCommand.Input(taskId, reason, sourceId))
      else if (task.isFlowTask) taskInternal.cancelFlowTaskIfRequirePass(ti.CancelFlowTaskCommand.Input(taskId, reason, sourceId))
      else taskInternal.cancelLeafTaskIfRequirePass(ti.CancelLeafTaskCommand.Input(taskId, reason, sourceId))
    }
    // the last task of a flow being cancelled lets the flow be cancelled (when the nudge's Require passes), with
    // the reason it was given
    case TaskCancelled(_, _, flowId, reason, sourceId) => onFlow(flowId) {
      val cancelIfPossible = f.CancelIfPossibleCommand
      if (cancelIfPossible.createRequire(cancelIfPossible.Input(flowId), cancelIfPossible.createDomainRef).failFirst().isEmpty)
        flowInternal.cancelFlowIfRequirePass(fi.CancelFlowCommand.Input(flowId, reason, sourceId))
    }
    case FlowResetRequested(flowId, newFlowId) => onFlow(flowId) {
      flowInternal.resetAllIfRequirePass(fi.ResetAllCommand.Input(flowId))
      flowInternal.recreateIfRequirePass(fi.RecreateCommand.Input(flowId, newFlowId))
    }
    case TaskRetryRequested(taskId) => onTask(taskId) {
      val task = TaskContext(taskId)
      if (task.isAutoTask) taskInternal.retryAutoIfRequirePass(ti.RetryAutoCommand.Input(taskId))
      else if (task.isWorkerTask) taskInternal.retryWorkerIfRequirePass(ti.RetryWorkerCommand.Input(taskId))
    }
    case TaskRescueRequested(taskId, outputJson) => onTask(taskId) {
      val task = TaskContext(taskId)
      if (task.isAutoTask || task.isMiTask || task.isFlowTask)
        taskInternal.rescueAutoMiFlowTaskIfRequirePass(ti.RescueAutoMiFlowTaskCommand.Input(taskId, outputJson))
      else taskInternal.rescueWorkerTaskIfRequirePass(ti.RescueWorkerTaskCommand.Input(taskId, outputJson))
    }
    case TaskPriorityChangeRequested(taskId, priority) =>
      onTask(taskId)(taskAggregate.changePriorityIfRequirePass(t.ChangePriorityCommand.Input(taskId, priority)))
    case FlowPriorityChangeRequested(flowId, priority) =>
      onFlow(flowId)(flowAggregate.changePriorityIfRequirePass(f.ChangePriorityCommand.Input(flowId, priority)))
    case TaskProceedRequested(_, taskId) =>
      onTask(taskId)(taskInternal.doDeferredTaskIfRequirePass(ti.DoDeferredTaskCommand.Input(taskId, check = false)))
    case TaskRequestToCompleteIfPossible(taskId) =>
      onTask(taskId)(if (TaskContext(taskId).isMiTask) saveMiTask(taskId) else saveFlowTask(taskId))
    case e: TaskDeferred => schedule(DeferredDue(e.taskId, e.till))
    case e: TaskTimeoutScheduled => schedule(TaskTimeoutDue(e.taskId, e.state, e.at))
    case e: FlowTimeoutScheduled => schedule(FlowTimeoutDue(e.flowId, e.state, e.at))
    case _ =>
  }

  /** The scheduler waits a day at most; a later time is reached in several hops. */
  private def schedule(due: Due): Unit = system.scheduler.scheduleOnce(
    math.min(math.max(0L, due.at.millis - DateTime.now.millis), 1.day.toMillis).millis, actor, due)(system.dispatcher)

  private def fire(due: Due): Unit = if (due.at > DateTime.now) schedule(due) else due match {
    // checked again while it waits, or let through once it may proceed
    case DeferredDue(taskId, at) => onTask(taskId) {
      DeferredEntryQuery().taskId.is(taskId).findOne().filter(_.timestamp == at).foreach { e =>
        taskInternal.doDeferredTaskIfRequirePass(ti.DoDeferredTaskCommand.Input(taskId, e.checkAgain, if (e.checkAgain) Some(e.counter + 1) else None))
      }
    }
    case TaskTimeoutDue(taskId, state, at) => onTask(taskId) {
      if (TaskTimeoutEntryQuery().taskEntry_oid.is(taskId).taskState.is(TaskState.withId(state)).find().exists(_.at == at))
        taskInternal.satisfyTimeoutIfRequirePass(ti.SatisfyTimeoutCommand.Input(taskId, state))
    }
    case FlowTimeoutDue(flowId, state, at) => onFlow(flowId) {
      if (FlowTimeoutEntryQuery().flowEntry_oid.is(flowId).flowState.is(FlowState.withId(state)).find().exists(_.at == at))
        flowInternal.satisfyTimeoutIfRequirePass(fi.SatisfyTimeoutCommand.Input(flowId, state))
    }
  }
}
