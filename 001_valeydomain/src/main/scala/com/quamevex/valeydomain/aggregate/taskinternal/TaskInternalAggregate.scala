/*
 * Exposes twenty task commands, each in three calling styles, and forwards each one to a command
 * object that runs against the flow and task domains. Every command gets a blocking call that
 * returns Try, a direct IfRequirePass call that returns Unit, and an asynchronous call that
 * returns a Future. Each style except IfRequirePass also has an overload that builds the command's
 * Input from separate fields. All of these lead into two protected hooks per command, which
 * TaskInternalAggregateImpl fills by passing the Input and a DomainRef to executeAllTheWay or
 * executeIfRequirePass. DomainRef looks up FlowDomain and TaskDomain lazily through Smile.grab,
 * and TaskInternalAggregateCommands separately declares one function per command from Input and
 * Pre to EventRaised.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import akka.util.Timeout
import com.iteration3.Smile
import com.iteration3.smile.{ObjectId, DateTime}
import com.quamevex.valeydomain.domain.{FlowDomain, TaskDomain}

import scala.concurrent.{ExecutionContextExecutor, Future}
import scala.concurrent.duration.DurationInt
import scala.util.Try

/**
 * Template for the command entry points. A subclass supplies only domainRef and the two protected
 * hooks per command. The public overloads here decide how a hook runs: blocking with its result
 * wrapped in Try, called directly, or scheduled on the dispatcher as a Future.
 */
trait TaskInternalAggregate {

  /**
   * Implicit execution context picked up by every Future(...) below, so asynchronous commands run
   * on the default dispatcher of the Akka actor system held by Smile. It is lazy, so the actor
   * system is read on the first asynchronous call rather than when the aggregate is constructed.
   */
  implicit private lazy val dispatcher: ExecutionContextExecutor =
    Smile.actorSystem.akkaActorSystem.dispatcher
  implicit private val timeout: Timeout = Timeout(30.seconds)

  /**
   * Passed by the implementation as the second argument list to every command object.
   * TaskInternalAggregateImpl fills it from Smile.
   */
  def domainRef: DomainRef

  // Aggregate Actions

  def createTaskNow(
    fqFlowName: String,
    flowId: ObjectId,
    taskId: ObjectId,
    index: Int,
    taskName: String,
    taskType: String,
    priority: Int,
    inputData: String,
    parentTaskId: Option[ObjectId] = None,
    source: Option[String] = None
  ): Try[CreateTaskCommand.Output] = {
    // Packs the fields into CreateTaskCommand.Input in declaration order and delegates to the
    // Input overload, so both forms share one path. A call that leaves out the last two arguments
    // builds an Input with parentTaskId = None and source = None.
    createTaskNow(
      CreateTaskCommand.Input(
        fqFlowName,
        flowId,
        taskId,
        index,
        taskName,
        taskType,
        priority,
        inputData,
        parentTaskId,
        source
      )
    )
  }

  /**
   * This overload declares no defaults. Scala allows default arguments on only one alternative of
   * an overloaded method, so adding defaults here while the field overload has them would stop the
   * trait compiling. The same holds for every command below.
   */
  def createTaskNow(
    input: CreateTaskCommand.Input
  ): Try[CreateTaskCommand.Output] =
    // Runs the hook on the calling thread and blocks until it returns. A non-fatal exception from
    // the command comes back as Failure instead of propagating. For example, a command that throws
    // IllegalStateException yields Failure(IllegalStateException), and the caller continues
    // normally.
    Try(createTaskCode(input))

  /**
   * The conditional path has no field overload, so the caller must build the Input itself.
   */
  def createTaskIfRequirePass(
    input: CreateTaskCommand.Input
  ): Unit =
    // Not wrapped in Try or Future. The call runs on the caller's thread, and any exception from
    // the hook reaches the caller unchanged.
    createTaskIfRequirePassCode(input)

  def createTask(
    fqFlowName: String,
    flowId: ObjectId,
    taskId: ObjectId,
    index: Int,
    taskName: String,
    taskType: String,
    priority: Int,
    inputData: String,
    parentTaskId: Option[ObjectId] = None,
    source: Option[String] = None
  ): Future[CreateTaskCommand.Output] = {
    // Asynchronous twin of the field overload of createTaskNow, with the same Input assembly and
    // the same None defaults.
    createTask(
      CreateTaskCommand.Input(
        fqFlowName,
        flowId,
        taskId,
        index,
        taskName,
        taskType,
        priority,
        inputData,
        parentTaskId,
        source
      )
    )
  }

  def createTask(
    input: CreateTaskCommand.Input
  ): Future[CreateTaskCommand.Output] =
    // Future.apply schedules the hook on the implicit dispatcher and returns at once. An exception
    // thrown by the command completes the Future as failed rather than reaching this caller.
    Future(createTaskCode(input))

  /**
   * Hook behind both createTaskNow and createTask. It must return the Output or throw, because the
   * wrappers turn a throw into Failure or a failed Future.
   */
  protected def createTaskCode(
    input: CreateTaskCommand.Input
  ): CreateTaskCommand.Output

  /**
   * Hook behind createTaskIfRequirePass. Its result is Unit, so an implementation can report
   * failure only by throwing.
   */
  protected def createTaskIfRequirePassCode(
    input: CreateTaskCommand.Input
  ): Unit

  /**
   * The Input carries only a task id. The wrappers follow the same blocking, direct and
   * asynchronous pattern as createTask.
   */
  def createChildrenTaskNow(
    taskId: ObjectId
  ): Try[CreateChildrenTaskCommand.Output] = {
    createChildrenTaskNow(CreateChildrenTaskCommand.Input(taskId))
  }

  def createChildrenTaskNow(
    input: CreateChildrenTaskCommand.Input
  ): Try[CreateChildrenTaskCommand.Output] =
    // Blocks the caller until CreateChildrenTaskCommand finishes in the implementation. A
    // non-fatal error is returned as Failure.
    Try(createChildrenTaskCode(input))

  def createChildrenTaskIfRequirePass(
    input: CreateChildrenTaskCommand.Input
  ): Unit =
    createChildrenTaskIfRequirePassCode(input)

  def createChildrenTask(
    taskId: ObjectId
  ): Future[CreateChildrenTaskCommand.Output] = {
    createChildrenTask(CreateChildrenTaskCommand.Input(taskId))
  }

  def createChildrenTask(
    input: CreateChildrenTaskCommand.Input
  ): Future[CreateChildrenTaskCommand.Output] =
    // Returns before the children exist. The caller learns the outcome only by completing or
    // mapping the Future.
    Future(createChildrenTaskCode(input))

  protected def createChildrenTaskCode(
    input: CreateChildrenTaskCommand.Input
  ): CreateChildrenTaskCommand.Output

  protected def createChildrenTaskIfRequirePassCode(
    input: CreateChildrenTaskCommand.Input
  ): Unit

  /**
   * The Input takes only a task id. Nothing else about the child flow is passed in from here.
   */
  def createChildFlowNow(
    taskId: ObjectId
  ): Try[CreateChildFlowCommand.Output] = {
    createChildFlowNow(CreateChildFlowCommand.Input(taskId))
  }

  def createChildFlowNow(
    input: CreateChildFlowCommand.Input
  ): Try[CreateChildFlowCommand.Output] =
    // Blocking form. Its Try holds the Output or the non-fatal exception thrown while the command
    // ran.
    Try(createChildFlowCode(input))

  def createChildFlowIfRequirePass(
    input: CreateChildFlowCommand.Input
  ): Unit =
    createChildFlowIfRequirePassCode(input)

  def createChildFlow(
    taskId: ObjectId
  ): Future[CreateChildFlowCommand.Output] = {
    createChildFlow(CreateChildFlowCommand.Input(taskId))
  }

  def createChildFlow(
    input: CreateChildFlowCommand.Input
  ): Future[CreateChildFlowCommand.Output] =
    // Runs on the shared dispatcher, so long-running commands occupy its threads for their whole
    // duration.
    Future(createChildFlowCode(input))

  protected def createChildFlowCode(
    input: CreateChildFlowCommand.Input
  ): CreateChildFlowCommand.Output

  protected def createChildFlowIfRequirePassCode(
    input: CreateChildFlowCommand.Input
  ): Unit

  /**
   * The Input takes only a task id. The three entry styles differ only in how the hook is run and
   * how its errors reach the caller.
   */
  def saveMiTaskNow(
    taskId: ObjectId
  ): Try[SaveMiTaskCommand.Output] = {
    saveMiTaskNow(SaveMiTaskCommand.Input(taskId))
  }

  def saveMiTaskNow(
    input: SaveMiTaskCommand.Input
  ): Try[SaveMiTaskCommand.Output] =
    Try(saveMiTaskCode(input))

  def saveMiTaskIfRequirePass(
    input: SaveMiTaskCommand.Input
  ): Unit =
    // Errors from the conditional save propagate directly to the caller.
    saveMiTaskIfRequirePassCode(input)

  def saveMiTask(
    taskId: ObjectId
  ): Future[SaveMiTaskCommand.Output] = {
    saveMiTask(SaveMiTaskCommand.Input(taskId))
  }

  def saveMiTask(
    input: SaveMiTaskCommand.Input
  ): Future[SaveMiTaskCommand.Output] =
    Future(saveMiTaskCode(input))

  protected def saveMiTaskCode(
    input: SaveMiTaskCommand.Input
  ): SaveMiTaskCommand.Output

  protected def saveMiTaskIfRequirePassCode(
    input: SaveMiTaskCommand.Input
  ): Unit

  /**
   * The Input takes only a task id, like saveMiTask, but the call is routed to
   * SaveFlowTaskCommand.
   */
  def saveFlowTaskNow(
    taskId: ObjectId
  ): Try[SaveFlowTaskCommand.Output] = {
    saveFlowTaskNow(SaveFlowTaskCommand.Input(taskId))
  }

  def saveFlowTaskNow(
    input: SaveFlowTaskCommand.Input
  ): Try[SaveFlowTaskCommand.Output] =
    Try(saveFlowTaskCode(input))

  def saveFlowTaskIfRequirePass(
    input: SaveFlowTaskCommand.Input
  ): Unit =
    saveFlowTaskIfRequirePassCode(input)

  def saveFlowTask(
    taskId: ObjectId
  ): Future[SaveFlowTaskCommand.Output] = {
    saveFlowTask(SaveFlowTaskCommand.Input(taskId))
  }

  def saveFlowTask(
    input: SaveFlowTaskCommand.Input
  ): Future[SaveFlowTaskCommand.Output] =
    // Asynchronous form. A failure appears only in the returned Future.
    Future(saveFlowTaskCode(input))

  protected def saveFlowTaskCode(
    input: SaveFlowTaskCommand.Input
  ): SaveFlowTaskCommand.Output

  protected def saveFlowTaskIfRequirePassCode(
    input: SaveFlowTaskCommand.Input
  ): Unit

  /**
   * The Input takes only a task id. The name is repeated verbatim by the hook declarations, the
   * Impl overrides and TaskInternalAggregateCommands, so renaming the command means changing all
   * of them together.
   */
  def copyInputDocumentOutputFlowTaskNow(
    taskId: ObjectId
  ): Try[CopyInputDocumentOutputFlowTaskCommand.Output] = {
    copyInputDocumentOutputFlowTaskNow(
      CopyInputDocumentOutputFlowTaskCommand.Input(taskId)
    )
  }

  def copyInputDocumentOutputFlowTaskNow(
    input: CopyInputDocumentOutputFlowTaskCommand.Input
  ): Try[CopyInputDocumentOutputFlowTaskCommand.Output] =
    Try(copyInputDocumentOutputFlowTaskCode(input))

  def copyInputDocumentOutputFlowTaskIfRequirePass(
    input: CopyInputDocumentOutputFlowTaskCommand.Input
  ): Unit =
    copyInputDocumentOutputFlowTaskIfRequirePassCode(input)

  def copyInputDocumentOutputFlowTask(
    taskId: ObjectId
  ): Future[CopyInputDocumentOutputFlowTaskCommand.Output] = {
    copyInputDocumentOutputFlowTask(
      CopyInputDocumentOutputFlowTaskCommand.Input(taskId)
    )
  }

  def copyInputDocumentOutputFlowTask(
    input: CopyInputDocumentOutputFlowTaskCommand.Input
  ): Future[CopyInputDocumentOutputFlowTaskCommand.Output] =
    // Returns immediately. The copy has not necessarily happened when this method returns.
    Future(copyInputDocumentOutputFlowTaskCode(input))

  protected def copyInputDocumentOutputFlowTaskCode(
    input: CopyInputDocumentOutputFlowTaskCommand.Input
  ): CopyInputDocumentOutputFlowTaskCommand.Output

  protected def copyInputDocumentOutputFlowTaskIfRequirePassCode(
    input: CopyInputDocumentOutputFlowTaskCommand.Input
  ): Unit

  /**
   * The Input takes only a task id.
   */
  def allocateTaskNow(
    taskId: ObjectId
  ): Try[AllocateTaskCommand.Output] = {
    allocateTaskNow(AllocateTaskCommand.Input(taskId))
  }

  def allocateTaskNow(
    input: AllocateTaskCommand.Input
  ): Try[AllocateTaskCommand.Output] =
    // Blocks the caller until AllocateTaskCommand returns.
    Try(allocateTaskCode(input))

  def allocateTaskIfRequirePass(
    input: AllocateTaskCommand.Input
  ): Unit =
    allocateTaskIfRequirePassCode(input)

  def allocateTask(
    taskId: ObjectId
  ): Future[AllocateTaskCommand.Output] = {
    allocateTask(AllocateTaskCommand.Input(taskId))
  }

  def allocateTask(
    input: AllocateTaskCommand.Input
  ): Future[AllocateTaskCommand.Output] =
    Future(allocateTaskCode(input))

  protected def allocateTaskCode(
    input: AllocateTaskCommand.Input
  ): AllocateTaskCommand.Output

  protected def allocateTaskIfRequirePassCode(
    input: AllocateTaskCommand.Input
  ): Unit

  /**
   * check is required and counter defaults to None. The Input order is (taskId, check, counter),
   * so doDeferredTaskNow(id, true) builds Input(id, true, None) and doDeferredTaskNow(id, false,
   * Some(3)) builds Input(id, false, Some(3)).
   */
  def doDeferredTaskNow(
    taskId: ObjectId,
    check: Boolean,
    counter: Option[Int] = None
  ): Try[DoDeferredTaskCommand.Output] = {
    doDeferredTaskNow(DoDeferredTaskCommand.Input(taskId, check, counter))
  }

  def doDeferredTaskNow(
    input: DoDeferredTaskCommand.Input
  ): Try[DoDeferredTaskCommand.Output] =
    Try(doDeferredTaskCode(input))

  def doDeferredTaskIfRequirePass(
    input: DoDeferredTaskCommand.Input
  ): Unit =
    doDeferredTaskIfRequirePassCode(input)

  /**
   * Same argument layout and default as doDeferredTaskNow, but the work runs on the dispatcher.
   */
  def doDeferredTask(
    taskId: ObjectId,
    check: Boolean,
    counter: Option[Int] = None
  ): Future[DoDeferredTaskCommand.Output] = {
    doDeferredTask(DoDeferredTaskCommand.Input(taskId, check, counter))
  }

  def doDeferredTask(
    input: DoDeferredTaskCommand.Input
  ): Future[DoDeferredTaskCommand.Output] =
    Future(doDeferredTaskCode(input))

  protected def doDeferredTaskCode(
    input: DoDeferredTaskCommand.Input
  ): DoDeferredTaskCommand.Output

  protected def doDeferredTaskIfRequirePassCode(
    input: DoDeferredTaskCommand.Input
  ): Unit

  /**
   * Both parameters are ObjectId, so swapping flowId and taskId still compiles. The Input receives
   * them in (flowId, taskId) order.
   */
  def updateDocumentNow(
    flowId: ObjectId,
    taskId: ObjectId
  ): Try[UpdateDocumentCommand.Output] = {
    updateDocumentNow(UpdateDocumentCommand.Input(flowId, taskId))
  }

  def updateDocumentNow(
    input: UpdateDocumentCommand.Input
  ): Try[UpdateDocumentCommand.Output] =
    Try(updateDocumentCode(input))

  def updateDocumentIfRequirePass(
    input: UpdateDocumentCommand.Input
  ): Unit =
    updateDocumentIfRequirePassCode(input)

  /**
   * Asynchronous form with the same (flowId, taskId) order as updateDocumentNow.
   */
  def updateDocument(
    flowId: ObjectId,
    taskId: ObjectId
  ): Future[UpdateDocumentCommand.Output] = {
    updateDocument(UpdateDocumentCommand.Input(flowId, taskId))
  }

  def updateDocument(
    input: UpdateDocumentCommand.Input
  ): Future[UpdateDocumentCommand.Output] =
    Future(updateDocumentCode(input))

  protected def updateDocumentCode(
    input: UpdateDocumentCommand.Input
  ): UpdateDocumentCommand.Output

  protected def updateDocumentIfRequirePassCode(
    input: UpdateDocumentCommand.Input
  ): Unit

  /**
   * reason has a default but comes before the required sourceId, so a positional call cannot skip
   * it. Both cancelLeafTaskNow(id, None, src) and cancelLeafTaskNow(id, sourceId = src) build
   * Input(id, None, src). cancelLeafTaskNow(id, src) does not compile, because src is not an
   * Option[String].
   */
  def cancelLeafTaskNow(
    taskId: ObjectId,
    reason: Option[String] = None,
    sourceId: ObjectId
  ): Try[CancelLeafTaskCommand.Output] = {
    cancelLeafTaskNow(CancelLeafTaskCommand.Input(taskId, reason, sourceId))
  }

  def cancelLeafTaskNow(
    input: CancelLeafTaskCommand.Input
  ): Try[CancelLeafTaskCommand.Output] =
    Try(cancelLeafTaskCode(input))

  def cancelLeafTaskIfRequirePass(
    input: CancelLeafTaskCommand.Input
  ): Unit =
    cancelLeafTaskIfRequirePassCode(input)

  /**
   * Same parameter rule as cancelLeafTaskNow. Name sourceId whenever reason is left out.
   */
  def cancelLeafTask(
    taskId: ObjectId,
    reason: Option[String] = None,
    sourceId: ObjectId
  ): Future[CancelLeafTaskCommand.Output] = {
    cancelLeafTask(CancelLeafTaskCommand.Input(taskId, reason, sourceId))
  }

  def cancelLeafTask(
    input: CancelLeafTaskCommand.Input
  ): Future[CancelLeafTaskCommand.Output] =
    Future(cancelLeafTaskCode(input))

  protected def cancelLeafTaskCode(
    input: CancelLeafTaskCommand.Input
  ): CancelLeafTaskCommand.Output

  protected def cancelLeafTaskIfRequirePassCode(
    input: CancelLeafTaskCommand.Input
  ): Unit

  /**
   * The Input takes only a task id and is routed to RetryAutoCommand.
   */
  def retryAutoNow(
    taskId: ObjectId
  ): Try[RetryAutoCommand.Output] = {
    retryAutoNow(RetryAutoCommand.Input(taskId))
  }

  def retryAutoNow(
    input: RetryAutoCommand.Input
  ): Try[RetryAutoCommand.Output] =
    Try(retryAutoCode(input))

  def retryAutoIfRequirePass(
    input: RetryAutoCommand.Input
  ): Unit =
    retryAutoIfRequirePassCode(input)

  def retryAuto(
    taskId: ObjectId
  ): Future[RetryAutoCommand.Output] = {
    retryAuto(RetryAutoCommand.Input(taskId))
  }

  def retryAuto(
    input: RetryAutoCommand.Input
  ): Future[RetryAutoCommand.Output] =
    Future(retryAutoCode(input))

  protected def retryAutoCode(
    input: RetryAutoCommand.Input
  ): RetryAutoCommand.Output

  protected def retryAutoIfRequirePassCode(
    input: RetryAutoCommand.Input
  ): Unit

  /**
   * Same shape as retryAuto, with a task id only, but it reaches RetryWorkerCommand instead.
   */
  def retryWorkerNow(
    taskId: ObjectId
  ): Try[RetryWorkerCommand.Output] = {
    retryWorkerNow(RetryWorkerCommand.Input(taskId))
  }

  def retryWorkerNow(
    input: RetryWorkerCommand.Input
  ): Try[RetryWorkerCommand.Output] =
    Try(retryWorkerCode(input))

  def retryWorkerIfRequirePass(
    input: RetryWorkerCommand.Input
  ): Unit =
    retryWorkerIfRequirePassCode(input)

  def retryWorker(
    taskId: ObjectId
  ): Future[RetryWorkerCommand.Output] = {
    retryWorker(RetryWorkerCommand.Input(taskId))
  }

  def retryWorker(
    input: RetryWorkerCommand.Input
  ): Future[RetryWorkerCommand.Output] =
    Future(retryWorkerCode(input))

  protected def retryWorkerCode(
    input: RetryWorkerCommand.Input
  ): RetryWorkerCommand.Output

  protected def retryWorkerIfRequirePassCode(
    input: RetryWorkerCommand.Input
  ): Unit

  /**
   * Same argument layout as cancelLeafTask, including the defaulted reason before the required
   * sourceId, but routed to CancelMiTaskCommand.
   */
  def cancelMiTaskNow(
    taskId: ObjectId,
    reason: Option[String] = None,
    sourceId: ObjectId
  ): Try[CancelMiTaskCommand.Output] = {
    cancelMiTaskNow(CancelMiTaskCommand.Input(taskId, reason, sourceId))
  }

  def cancelMiTaskNow(
    input: CancelMiTaskCommand.Input
  ): Try[CancelMiTaskCommand.Output] =
    Try(cancelMiTaskCode(input))

  def cancelMiTaskIfRequirePass(
    input: CancelMiTaskCommand.Input
  ): Unit =
    cancelMiTaskIfRequirePassCode(input)

  /**
   * Asynchronous form. Name sourceId whenever reason is omitted.
   */
  def cancelMiTask(
    taskId: ObjectId,
    reason: Option[String] = None,
    sourceId: ObjectId
  ): Future[CancelMiTaskCommand.Output] = {
    cancelMiTask(CancelMiTaskCommand.Input(taskId, reason, sourceId))
  }

  def cancelMiTask(
    input: CancelMiTaskCommand.Input
  ): Future[CancelMiTaskCommand.Output] =
    Future(cancelMiTaskCode(input))

  protected def cancelMiTaskCode(
    input: CancelMiTaskCommand.Input
  ): CancelMiTaskCommand.Output

  protected def cancelMiTaskIfRequirePassCode(
    input: CancelMiTaskCommand.Input
  ): Unit

  /**
   * Same layout and default rule as the other cancel commands, routed to CancelFlowTaskCommand.
   */
  def cancelFlowTaskNow(
    taskId: ObjectId,
    reason: Option[String] = None,
    sourceId: ObjectId
  ): Try[CancelFlowTaskCommand.Output] = {
    cancelFlowTaskNow(CancelFlowTaskCommand.Input(taskId, reason, sourceId))
  }

  def cancelFlowTaskNow(
    input: CancelFlowTaskCommand.Input
  ): Try[CancelFlowTaskCommand.Output] =
    Try(cancelFlowTaskCode(input))

  def cancelFlowTaskIfRequirePass(
    input: CancelFlowTaskCommand.Input
  ): Unit =
    cancelFlowTaskIfRequirePassCode(input)

  def cancelFlowTask(
    taskId: ObjectId,
    reason: Option[String] = None,
    sourceId: ObjectId
  ): Future[CancelFlowTaskCommand.Output] = {
    cancelFlowTask(CancelFlowTaskCommand.Input(taskId, reason, sourceId))
  }

  def cancelFlowTask(
    input: CancelFlowTaskCommand.Input
  ): Future[CancelFlowTaskCommand.Output] =
    Future(cancelFlowTaskCode(input))

  protected def cancelFlowTaskCode(
    input: CancelFlowTaskCommand.Input
  ): CancelFlowTaskCommand.Output

  protected def cancelFlowTaskIfRequirePassCode(
    input: CancelFlowTaskCommand.Input
  ): Unit

  /**
   * outputJson is passed on as a plain String and is neither parsed nor checked here. Malformed
   * text therefore reaches RescueWorkerTaskCommand, and any failure comes back from there as
   * Failure, a failed Future or a thrown exception, depending on the entry point.
   */
  def rescueWorkerTaskNow(
    taskId: ObjectId,
    outputJson: String
  ): Try[RescueWorkerTaskCommand.Output] = {
    rescueWorkerTaskNow(RescueWorkerTaskCommand.Input(taskId, outputJson))
  }

  def rescueWorkerTaskNow(
    input: RescueWorkerTaskCommand.Input
  ): Try[RescueWorkerTaskCommand.Output] =
    Try(rescueWorkerTaskCode(input))

  def rescueWorkerTaskIfRequirePass(
    input: RescueWorkerTaskCommand.Input
  ): Unit =
    rescueWorkerTaskIfRequirePassCode(input)

  /**
   * Asynchronous form with the same (taskId, outputJson) order as the blocking one.
   */
  def rescueWorkerTask(
    taskId: ObjectId,
    outputJson: String
  ): Future[RescueWorkerTaskCommand.Output] = {
    rescueWorkerTask(RescueWorkerTaskCommand.Input(taskId, outputJson))
  }

  def rescueWorkerTask(
    input: RescueWorkerTaskCommand.Input
  ): Future[RescueWorkerTaskCommand.Output] =
    Future(rescueWorkerTaskCode(input))

  protected def rescueWorkerTaskCode(
    input: RescueWorkerTaskCommand.Input
  ): RescueWorkerTaskCommand.Output

  protected def rescueWorkerTaskIfRequirePassCode(
    input: RescueWorkerTaskCommand.Input
  ): Unit

  /**
   * Same (taskId, outputJson) pair as rescueWorkerTask, routed to RescueAutoMiFlowTaskCommand. The
   * JSON is not validated here either.
   */
  def rescueAutoMiFlowTaskNow(
    taskId: ObjectId,
    outputJson: String
  ): Try[RescueAutoMiFlowTaskCommand.Output] = {
    rescueAutoMiFlowTaskNow(RescueAutoMiFlowTaskCommand.Input(taskId, outputJson))
  }

  def rescueAutoMiFlowTaskNow(
    input: RescueAutoMiFlowTaskCommand.Input
  ): Try[RescueAutoMiFlowTaskCommand.Output] =
    Try(rescueAutoMiFlowTaskCode(input))

  def rescueAutoMiFlowTaskIfRequirePass(
    input: RescueAutoMiFlowTaskCommand.Input
  ): Unit =
    rescueAutoMiFlowTaskIfRequirePassCode(input)

  def rescueAutoMiFlowTask(
    taskId: ObjectId,
    outputJson: String
  ): Future[RescueAutoMiFlowTaskCommand.Output] = {
    rescueAutoMiFlowTask(RescueAutoMiFlowTaskCommand.Input(taskId, outputJson))
  }

  def rescueAutoMiFlowTask(
    input: RescueAutoMiFlowTaskCommand.Input
  ): Future[RescueAutoMiFlowTaskCommand.Output] =
    Future(rescueAutoMiFlowTaskCode(input))

  protected def rescueAutoMiFlowTaskCode(
    input: RescueAutoMiFlowTaskCommand.Input
  ): RescueAutoMiFlowTaskCommand.Output

  protected def rescueAutoMiFlowTaskIfRequirePassCode(
    input: RescueAutoMiFlowTaskCommand.Input
  ): Unit

  /**
   * The Input takes only a task id.
   */
  def endTaskNow(
    taskId: ObjectId
  ): Try[EndTaskCommand.Output] = {
    endTaskNow(EndTaskCommand.Input(taskId))
  }

  def endTaskNow(
    input: EndTaskCommand.Input
  ): Try[EndTaskCommand.Output] =
    Try(endTaskCode(input))

  def endTaskIfRequirePass(
    input: EndTaskCommand.Input
  ): Unit =
    endTaskIfRequirePassCode(input)

  def endTask(
    taskId: ObjectId
  ): Future[EndTaskCommand.Output] = {
    endTask(EndTaskCommand.Input(taskId))
  }

  def endTask(
    input: EndTaskCommand.Input
  ): Future[EndTaskCommand.Output] =
    // Runs EndTaskCommand on the dispatcher and completes the Future with its Output or its
    // exception.
    Future(endTaskCode(input))

  protected def endTaskCode(
    input: EndTaskCommand.Input
  ): EndTaskCommand.Output

  protected def endTaskIfRequirePassCode(
    input: EndTaskCommand.Input
  ): Unit

  /**
   * The Input order is (taskId, state, at). cancelTimeout and satisfyTimeout take the same taskId
   * and state pair without the DateTime.
   */
  def scheduleTimeoutNow(
    taskId: ObjectId,
    state: String,
    at: DateTime
  ): Try[ScheduleTimeoutCommand.Output] = {
    scheduleTimeoutNow(ScheduleTimeoutCommand.Input(taskId, state, at))
  }

  def scheduleTimeoutNow(
    input: ScheduleTimeoutCommand.Input
  ): Try[ScheduleTimeoutCommand.Output] =
    Try(scheduleTimeoutCode(input))

  def scheduleTimeoutIfRequirePass(
    input: ScheduleTimeoutCommand.Input
  ): Unit =
    scheduleTimeoutIfRequirePassCode(input)

  /**
   * Asynchronous form. The Future completes when the command finishes, not at the DateTime at.
   */
  def scheduleTimeout(
    taskId: ObjectId,
    state: String,
    at: DateTime
  ): Future[ScheduleTimeoutCommand.Output] = {
    scheduleTimeout(ScheduleTimeoutCommand.Input(taskId, state, at))
  }

  def scheduleTimeout(
    input: ScheduleTimeoutCommand.Input
  ): Future[ScheduleTimeoutCommand.Output] =
    Future(scheduleTimeoutCode(input))

  protected def scheduleTimeoutCode(
    input: ScheduleTimeoutCommand.Input
  ): ScheduleTimeoutCommand.Output

  protected def scheduleTimeoutIfRequirePassCode(
    input: ScheduleTimeoutCommand.Input
  ): Unit

  /**
   * The Input order is (taskId, state).
   */
  def cancelTimeoutNow(
    taskId: ObjectId,
    state: String
  ): Try[CancelTimeoutCommand.Output] = {
    cancelTimeoutNow(CancelTimeoutCommand.Input(taskId, state))
  }

  def cancelTimeoutNow(
    input: CancelTimeoutCommand.Input
  ): Try[CancelTimeoutCommand.Output] =
    Try(cancelTimeoutCode(input))

  def cancelTimeoutIfRequirePass(
    input: CancelTimeoutCommand.Input
  ): Unit =
    cancelTimeoutIfRequirePassCode(input)

  def cancelTimeout(
    taskId: ObjectId,
    state: String
  ): Future[CancelTimeoutCommand.Output] = {
    cancelTimeout(CancelTimeoutCommand.Input(taskId, state))
  }

  def cancelTimeout(
    input: CancelTimeoutCommand.Input
  ): Future[CancelTimeoutCommand.Output] =
    Future(cancelTimeoutCode(input))

  protected def cancelTimeoutCode(
    input: CancelTimeoutCommand.Input
  ): CancelTimeoutCommand.Output

  protected def cancelTimeoutIfRequirePassCode(
    input: CancelTimeoutCommand.Input
  ): Unit

  /**
   * The Input order is (taskId, state), routed to SatisfyTimeoutCommand.
   */
  def satisfyTimeoutNow(
    taskId: ObjectId,
    state: String
  ): Try[SatisfyTimeoutCommand.Output] = {
    satisfyTimeoutNow(SatisfyTimeoutCommand.Input(taskId, state))
  }

  def satisfyTimeoutNow(
    input: SatisfyTimeoutCommand.Input
  ): Try[SatisfyTimeoutCommand.Output] =
    Try(satisfyTimeoutCode(input))

  def satisfyTimeoutIfRequirePass(
    input: SatisfyTimeoutCommand.Input
  ): Unit =
    satisfyTimeoutIfRequirePassCode(input)

  def satisfyTimeout(
    taskId: ObjectId,
    state: String
  ): Future[SatisfyTimeoutCommand.Output] = {
    satisfyTimeout(SatisfyTimeoutCommand.Input(taskId, state))
  }

  def satisfyTimeout(
    input: SatisfyTimeoutCommand.Input
  ): Future[SatisfyTimeoutCommand.Output] =
    Future(satisfyTimeoutCode(input))

  protected def satisfyTimeoutCode(
    input: SatisfyTimeoutCommand.Input
  ): SatisfyTimeoutCommand.Output

  /**
   * Last hook pair of the trait. A new command needs one Code hook and one IfRequirePassCode hook
   * declared like these, plus matching overrides in TaskInternalAggregateImpl.
   */
  protected def satisfyTimeoutIfRequirePassCode(
    input: SatisfyTimeoutCommand.Input
  ): Unit

}

/**
 * Bundle of the two domains that the command objects receive as their second argument list. It
 * holds nothing besides these cached lookups.
 */
class DomainRef()  {

  /**
   * Resolved through Smile.grab on first access and cached afterwards, so constructing a DomainRef
   * does not require FlowDomain to be available yet. If the lookup throws, the exception reaches
   * the command that first touched it, and the next access tries the lookup again.
   */
  lazy val flowDomain: FlowDomain = Smile.grab[FlowDomain]
  /**
   * Looked up independently of flowDomain, so a command that reads only one domain never triggers
   * the other lookup.
   */
  lazy val taskDomain: TaskDomain = Smile.grab[TaskDomain]

}

/**
 * Concrete aggregate. Every Code hook forwards its Input and this instance's DomainRef to the
 * matching command's executeAllTheWay, and every IfRequirePassCode hook forwards them to
 * executeIfRequirePass.
 */
class TaskInternalAggregateImpl() extends TaskInternalAggregate {

  /**
   * A strict val, so it is resolved once during construction, unlike the lazy members of
   * DomainRef. The trait body initialises first but never reads domainRef, so no hook can see it
   * uninitialised.
   */
  override val domainRef: DomainRef = Smile.grab[DomainRef]

  protected override def createTaskCode(
    input: CreateTaskCommand.Input
  ): CreateTaskCommand.Output =
    // The first argument list is the command Input and the second is the DomainRef. The value
    // returned here becomes the Success value or the Future result in the trait wrappers.
    CreateTaskCommand.executeAllTheWay(input)(domainRef)
  protected override def createTaskIfRequirePassCode(
    input: CreateTaskCommand.Input
  ): Unit =
    // Same arguments as the line above, but through executeIfRequirePass. Because the hook returns
    // Unit, only an exception can reach the caller.
    CreateTaskCommand.executeIfRequirePass(input)(domainRef)

  protected override def createChildrenTaskCode(
    input: CreateChildrenTaskCommand.Input
  ): CreateChildrenTaskCommand.Output =
    // From here on, every command follows the same two-override pattern, differing only in the
    // command object named.
    CreateChildrenTaskCommand.executeAllTheWay(input)(domainRef)
  protected override def createChildrenTaskIfRequirePassCode(
    input: CreateChildrenTaskCommand.Input
  ): Unit =
    CreateChildrenTaskCommand.executeIfRequirePass(input)(domainRef)

  protected override def createChildFlowCode(
    input: CreateChildFlowCommand.Input
  ): CreateChildFlowCommand.Output =
    CreateChildFlowCommand.executeAllTheWay(input)(domainRef)
  protected override def createChildFlowIfRequirePassCode(
    input: CreateChildFlowCommand.Input
  ): Unit =
    CreateChildFlowCommand.executeIfRequirePass(input)(domainRef)

  protected override def saveMiTaskCode(
    input: SaveMiTaskCommand.Input
  ): SaveMiTaskCommand.Output =
    SaveMiTaskCommand.executeAllTheWay(input)(domainRef)
  protected override def saveMiTaskIfRequirePassCode(
    input: SaveMiTaskCommand.Input
  ): Unit =
    SaveMiTaskCommand.executeIfRequirePass(input)(domainRef)

  protected override def saveFlowTaskCode(
    input: SaveFlowTaskCommand.Input
  ): SaveFlowTaskCommand.Output =
    SaveFlowTaskCommand.executeAllTheWay(input)(domainRef)
  protected override def saveFlowTaskIfRequirePassCode(
    input: SaveFlowTaskCommand.Input
  ): Unit =
    SaveFlowTaskCommand.executeIfRequirePass(input)(domainRef)

  protected override def copyInputDocumentOutputFlowTaskCode(
    input: CopyInputDocumentOutputFlowTaskCommand.Input
  ): CopyInputDocumentOutputFlowTaskCommand.Output =
    // The override name has to match the trait's hook exactly. A mismatch fails to compile because
    // of the override modifier, not silently.
    CopyInputDocumentOutputFlowTaskCommand.executeAllTheWay(input)(domainRef)
  protected override def copyInputDocumentOutputFlowTaskIfRequirePassCode(
    input: CopyInputDocumentOutputFlowTaskCommand.Input
  ): Unit =
    CopyInputDocumentOutputFlowTaskCommand.executeIfRequirePass(input)(domainRef)

  protected override def allocateTaskCode(
    input: AllocateTaskCommand.Input
  ): AllocateTaskCommand.Output =
    AllocateTaskCommand.executeAllTheWay(input)(domainRef)
  protected override def allocateTaskIfRequirePassCode(
    input: AllocateTaskCommand.Input
  ): Unit =
    AllocateTaskCommand.executeIfRequirePass(input)(domainRef)

  protected override def doDeferredTaskCode(
    input: DoDeferredTaskCommand.Input
  ): DoDeferredTaskCommand.Output =
    // DoDeferredTaskCommand receives the full Input, so check and counter reach it unchanged.
    DoDeferredTaskCommand.executeAllTheWay(input)(domainRef)
  protected override def doDeferredTaskIfRequirePassCode(
    input: DoDeferredTaskCommand.Input
  ): Unit =
    DoDeferredTaskCommand.executeIfRequirePass(input)(domainRef)

  protected override def updateDocumentCode(
    input: UpdateDocumentCommand.Input
  ): UpdateDocumentCommand.Output =
    UpdateDocumentCommand.executeAllTheWay(input)(domainRef)
  protected override def updateDocumentIfRequirePassCode(
    input: UpdateDocumentCommand.Input
  ): Unit =
    UpdateDocumentCommand.executeIfRequirePass(input)(domainRef)

  protected override def cancelLeafTaskCode(
    input: CancelLeafTaskCommand.Input
  ): CancelLeafTaskCommand.Output =
    // The reason and sourceId values built in the trait reach CancelLeafTaskCommand as one Input.
    CancelLeafTaskCommand.executeAllTheWay(input)(domainRef)
  protected override def cancelLeafTaskIfRequirePassCode(
    input: CancelLeafTaskCommand.Input
  ): Unit =
    CancelLeafTaskCommand.executeIfRequirePass(input)(domainRef)

  protected override def retryAutoCode(
    input: RetryAutoCommand.Input
  ): RetryAutoCommand.Output =
    RetryAutoCommand.executeAllTheWay(input)(domainRef)
  protected override def retryAutoIfRequirePassCode(
    input: RetryAutoCommand.Input
  ): Unit =
    RetryAutoCommand.executeIfRequirePass(input)(domainRef)

  protected override def retryWorkerCode(
    input: RetryWorkerCommand.Input
  ): RetryWorkerCommand.Output =
    RetryWorkerCommand.executeAllTheWay(input)(domainRef)
  protected override def retryWorkerIfRequirePassCode(
    input: RetryWorkerCommand.Input
  ): Unit =
    RetryWorkerCommand.executeIfRequirePass(input)(domainRef)

  protected override def cancelMiTaskCode(
    input: CancelMiTaskCommand.Input
  ): CancelMiTaskCommand.Output =
    CancelMiTaskCommand.executeAllTheWay(input)(domainRef)
  protected override def cancelMiTaskIfRequirePassCode(
    input: CancelMiTaskCommand.Input
  ): Unit =
    CancelMiTaskCommand.executeIfRequirePass(input)(domainRef)

  protected override def cancelFlowTaskCode(
    input: CancelFlowTaskCommand.Input
  ): CancelFlowTaskCommand.Output =
    CancelFlowTaskCommand.executeAllTheWay(input)(domainRef)
  protected override def cancelFlowTaskIfRequirePassCode(
    input: CancelFlowTaskCommand.Input
  ): Unit =
    CancelFlowTaskCommand.executeIfRequirePass(input)(domainRef)

  protected override def rescueWorkerTaskCode(
    input: RescueWorkerTaskCommand.Input
  ): RescueWorkerTaskCommand.Output =
    // outputJson travels inside the Input exactly as the caller supplied it.
    RescueWorkerTaskCommand.executeAllTheWay(input)(domainRef)
  protected override def rescueWorkerTaskIfRequirePassCode(
    input: RescueWorkerTaskCommand.Input
  ): Unit =
    RescueWorkerTaskCommand.executeIfRequirePass(input)(domainRef)

  protected override def rescueAutoMiFlowTaskCode(
    input: RescueAutoMiFlowTaskCommand.Input
  ): RescueAutoMiFlowTaskCommand.Output =
    RescueAutoMiFlowTaskCommand.executeAllTheWay(input)(domainRef)
  protected override def rescueAutoMiFlowTaskIfRequirePassCode(
    input: RescueAutoMiFlowTaskCommand.Input
  ): Unit =
    RescueAutoMiFlowTaskCommand.executeIfRequirePass(input)(domainRef)

  protected override def endTaskCode(
    input: EndTaskCommand.Input
  ): EndTaskCommand.Output =
    EndTaskCommand.executeAllTheWay(input)(domainRef)
  protected override def endTaskIfRequirePassCode(
    input: EndTaskCommand.Input
  ): Unit =
    EndTaskCommand.executeIfRequirePass(input)(domainRef)

  protected override def scheduleTimeoutCode(
    input: ScheduleTimeoutCommand.Input
  ): ScheduleTimeoutCommand.Output =
    // The scheduled DateTime is passed through inside the Input without adjustment.
    ScheduleTimeoutCommand.executeAllTheWay(input)(domainRef)
  protected override def scheduleTimeoutIfRequirePassCode(
    input: ScheduleTimeoutCommand.Input
  ): Unit =
    ScheduleTimeoutCommand.executeIfRequirePass(input)(domainRef)

  protected override def cancelTimeoutCode(
    input: CancelTimeoutCommand.Input
  ): CancelTimeoutCommand.Output =
    CancelTimeoutCommand.executeAllTheWay(input)(domainRef)
  protected override def cancelTimeoutIfRequirePassCode(
    input: CancelTimeoutCommand.Input
  ): Unit =
    CancelTimeoutCommand.executeIfRequirePass(input)(domainRef)

  protected override def satisfyTimeoutCode(
    input: SatisfyTimeoutCommand.Input
  ): SatisfyTimeoutCommand.Output =
    // Final pair. The satisfyTimeout state string reaches SatisfyTimeoutCommand as given.
    SatisfyTimeoutCommand.executeAllTheWay(input)(domainRef)
  protected override def satisfyTimeoutIfRequirePassCode(
    input: SatisfyTimeoutCommand.Input
  ): Unit =
    SatisfyTimeoutCommand.executeIfRequirePass(input)(domainRef)

}

/**
 * Declares one member per command, twenty in all, with the same names as the aggregate's commands.
 * Each is a parameterless def returning a function from the command's Input and Pre values to its
 * EventRaised value. An implementation can therefore supply each member as a lambda.
 */
trait TaskInternalAggregateCommands {

  /**
   * Invoked as createTask(input, pre), which first obtains the function and then applies it to
   * both arguments.
   */
  def createTask: (CreateTaskCommand.Input, CreateTaskCommand.Pre) => CreateTaskCommand.EventRaised

  def createChildrenTask: (CreateChildrenTaskCommand.Input, CreateChildrenTaskCommand.Pre) => CreateChildrenTaskCommand.EventRaised

  def createChildFlow: (CreateChildFlowCommand.Input, CreateChildFlowCommand.Pre) => CreateChildFlowCommand.EventRaised

  def saveMiTask: (SaveMiTaskCommand.Input, SaveMiTaskCommand.Pre) => SaveMiTaskCommand.EventRaised

  def saveFlowTask: (SaveFlowTaskCommand.Input, SaveFlowTaskCommand.Pre) => SaveFlowTaskCommand.EventRaised

  def copyInputDocumentOutputFlowTask: (CopyInputDocumentOutputFlowTaskCommand.Input, CopyInputDocumentOutputFlowTaskCommand.Pre) => CopyInputDocumentOutputFlowTaskCommand.EventRaised

  def allocateTask: (AllocateTaskCommand.Input, AllocateTaskCommand.Pre) => AllocateTaskCommand.EventRaised

  def doDeferredTask: (DoDeferredTaskCommand.Input, DoDeferredTaskCommand.Pre) => DoDeferredTaskCommand.EventRaised

  def updateDocument: (UpdateDocumentCommand.Input, UpdateDocumentCommand.Pre) => UpdateDocumentCommand.EventRaised

  /**
   * Takes the same CancelLeafTaskCommand.Input that the aggregate builds, paired with that
   * command's Pre value.
   */
  def cancelLeafTask: (CancelLeafTaskCommand.Input, CancelLeafTaskCommand.Pre) => CancelLeafTaskCommand.EventRaised

  def retryAuto: (RetryAutoCommand.Input, RetryAutoCommand.Pre) => RetryAutoCommand.EventRaised

  def retryWorker: (RetryWorkerCommand.Input, RetryWorkerCommand.Pre) => RetryWorkerCommand.EventRaised

  def cancelMiTask: (CancelMiTaskCommand.Input, CancelMiTaskCommand.Pre) => CancelMiTaskCommand.EventRaised

  def cancelFlowTask: (CancelFlowTaskCommand.Input, CancelFlowTaskCommand.Pre) => CancelFlowTaskCommand.EventRaised

  def rescueWorkerTask: (RescueWorkerTaskCommand.Input, RescueWorkerTaskCommand.Pre) => RescueWorkerTaskCommand.EventRaised

  def rescueAutoMiFlowTask: (RescueAutoMiFlowTaskCommand.Input, RescueAutoMiFlowTaskCommand.Pre) => RescueAutoMiFlowTaskCommand.EventRaised

  def endTask: (EndTaskCommand.Input, EndTaskCommand.Pre) => EndTaskCommand.EventRaised

  /**
   * The Input here already carries taskId, state and at, so the function needs no separate time
   * argument.
   */
  def scheduleTimeout: (ScheduleTimeoutCommand.Input, ScheduleTimeoutCommand.Pre) => ScheduleTimeoutCommand.EventRaised

  def cancelTimeout: (CancelTimeoutCommand.Input, CancelTimeoutCommand.Pre) => CancelTimeoutCommand.EventRaised

  /**
   * Last member. Its order follows the command order of TaskInternalAggregate.
   */
  def satisfyTimeout: (SatisfyTimeoutCommand.Input, SatisfyTimeoutCommand.Pre) => SatisfyTimeoutCommand.EventRaised

}
