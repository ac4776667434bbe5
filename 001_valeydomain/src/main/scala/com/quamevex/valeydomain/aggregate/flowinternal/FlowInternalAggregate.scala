/*
 * Exposes nine flow commands through one aggregate trait, each in a blocking form and an
 * asynchronous form: recreate, reset all, fire connector, enable outbound connector, cancel flow,
 * end flow, and schedule, cancel or satisfy a timeout. Every public method either builds the
 * command's Input from plain arguments or takes an Input, then hands it to a protected hook.
 * FlowInternalAggregateImpl binds each hook to the command object's executeAllTheWay or
 * executeIfRequirePass, passing a DomainRef. The Now variants run the hook on the caller's thread
 * inside a Try, and the async variants run it on the actor system's dispatcher, except recreate,
 * which is sent to a named root actor.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

import scala.language.postfixOps
import com.quamevex.valeydomain.domain._
import scala.concurrent.Future
import scala.util.Try

import com.iteration3._
import com.iteration3.smile.{DateTime, ObjectId}

/**
 * Holder passed to every command execution in the Impl, so that lookup of the FlowDomain waits
 * until a command first reads it.
 */
class DomainRef {
    /**
     * Lazy, so Smile.grab runs on first access rather than when DomainRef is built, and later
     * reads return that same value.
     */
    lazy val flowDomain: FlowDomain = Smile.grab[FlowDomain]
}

/**
 * Every command follows one pattern of five public methods plus two abstract hooks, so adding a
 * command means declaring both hooks here and binding them in the Impl.
 */
trait FlowInternalAggregate {
    /**
     * Gives domain access to the concrete hooks, which pass it on to the command objects.
     */
    def domainRef: DomainRef

    /**
     * Execution context for every Future(...) call and for mapTo in recreate. Being lazy, it is
     * looked up from the actor system only on the first asynchronous call.
     */
    private implicit lazy val dispatcher = Smile.actorSystem.akkaActorSystem.dispatcher

    import scala.concurrent.duration._
    import akka.util.Timeout
    import akka.pattern.ask

    /**
     * Only the ask in recreate uses this. If the actor sends no reply within 30 seconds, the
     * returned Future fails with an ask timeout.
     */
    private implicit val timeout = Timeout(30 seconds)

    /**
     * Builds the Input from the two ids and delegates to the Input form, so both overloads share
     * the same error handling.
     */
    def recreateNow(flowId: ObjectId, newFlowId: ObjectId)                         : Try[RecreateCommand.Output] = recreateNow(RecreateCommand.Input(flowId = flowId, newFlowId = newFlowId))
        // Runs the hook on the calling thread, and non-fatal exceptions become a Failure instead
        // of being thrown. For example, a command that throws yields Failure(e), and a normal run
        // yields Success(output).
        def recreateNow(input: RecreateCommand.Input): Try[RecreateCommand.Output] = Try(recreateCode(input))
        // Has no Try and no result, so exceptions from the hook reach the caller directly, and the
        // caller gets no outcome back.
        def recreateIfRequirePass(input: RecreateCommand.Input)                    : Unit = recreateIfRequirePassCode(input)
    def recreate   (flowId: ObjectId, newFlowId: ObjectId)                         : Future[RecreateCommand.Output] = recreate(RecreateCommand.Input(flowId = flowId, newFlowId = newFlowId))
        // Unlike the other async methods, recreate does not run its hook on the dispatcher. It
        // looks up the root actor, asks it with a QMessage carrying this aggregate and the input,
        // then casts the reply. The lookup and sys.error run before ask, so a missing actor throws
        // at call time rather than producing a failed Future. A reply of any other type fails the
        // Future through mapTo.
        def recreate   (input: RecreateCommand.Input)                              : Future[RecreateCommand.Output] = (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? RecreateCommand.QMessage(aggregate = this, input = input)).mapTo[RecreateCommand.Output]
    /**
     * Hook that produces the command's Output. recreateNow calls it directly, while recreate
     * leaves execution to whatever handles the QMessage.
     */
    protected def recreateCode(input: RecreateCommand.Input): RecreateCommand.Output
    /**
     * Hook behind recreateIfRequirePass. It returns Unit, so its caller learns nothing about the
     * result.
     */
    protected def recreateIfRequirePassCode(input: RecreateCommand.Input): Unit

    def resetAllNow(flowId: ObjectId)        : Try[ResetAllCommand.Output] = resetAllNow(ResetAllCommand.Input(flowId = flowId))
        def resetAllNow(input: ResetAllCommand.Input): Try[ResetAllCommand.Output] = Try(resetAllCode(input))
        def resetAllIfRequirePass(input: ResetAllCommand.Input): Unit = resetAllIfRequirePassCode(input)
    def resetAll   (flowId: ObjectId)        : Future[ResetAllCommand.Output] = resetAll(ResetAllCommand.Input(flowId = flowId))
        // Runs resetAllCode on the dispatcher, so an exception thrown by the hook fails the Future
        // rather than the call.
        def resetAll   (input: ResetAllCommand.Input): Future[ResetAllCommand.Output] = Future(resetAllCode(input))
    protected def resetAllCode(input: ResetAllCommand.Input): ResetAllCommand.Output
    protected def resetAllIfRequirePassCode(input: ResetAllCommand.Input): Unit

    def fireConnectorNow(flowId: ObjectId, connectorName: String)        : Try[FireConnectorCommand.Output] = fireConnectorNow(FireConnectorCommand.Input(flowId = flowId, connectorName = connectorName))
        def fireConnectorNow(input: FireConnectorCommand.Input): Try[FireConnectorCommand.Output] = Try(fireConnectorCode(input))
        def fireConnectorIfRequirePass(input: FireConnectorCommand.Input): Unit = fireConnectorIfRequirePassCode(input)
    def fireConnector   (flowId: ObjectId, connectorName: String)        : Future[FireConnectorCommand.Output] = fireConnector(FireConnectorCommand.Input(flowId = flowId, connectorName = connectorName))
        // Same shape as resetAll: fireConnectorNow and fireConnector differ only in which thread
        // runs the hook and how a failure is wrapped.
        def fireConnector   (input: FireConnectorCommand.Input): Future[FireConnectorCommand.Output] = Future(fireConnectorCode(input))
    protected def fireConnectorCode(input: FireConnectorCommand.Input): FireConnectorCommand.Output
    protected def fireConnectorIfRequirePassCode(input: FireConnectorCommand.Input): Unit

    def enableOutboundConnectorNow(flowId: ObjectId, taskName: String)        : Try[EnableOutboundConnectorCommand.Output] = enableOutboundConnectorNow(EnableOutboundConnectorCommand.Input(flowId = flowId, taskName = taskName))
        def enableOutboundConnectorNow(input: EnableOutboundConnectorCommand.Input): Try[EnableOutboundConnectorCommand.Output] = Try(enableOutboundConnectorCode(input))
        def enableOutboundConnectorIfRequirePass(input: EnableOutboundConnectorCommand.Input): Unit = enableOutboundConnectorIfRequirePassCode(input)
    def enableOutboundConnector   (flowId: ObjectId, taskName: String)        : Future[EnableOutboundConnectorCommand.Output] = enableOutboundConnector(EnableOutboundConnectorCommand.Input(flowId = flowId, taskName = taskName))
        def enableOutboundConnector   (input: EnableOutboundConnectorCommand.Input): Future[EnableOutboundConnectorCommand.Output] = Future(enableOutboundConnectorCode(input))
    protected def enableOutboundConnectorCode(input: EnableOutboundConnectorCommand.Input): EnableOutboundConnectorCommand.Output
    protected def enableOutboundConnectorIfRequirePassCode(input: EnableOutboundConnectorCommand.Input): Unit

    /**
     * reason defaults to None, but sourceId follows it with no default, so callers that skip
     * reason must name sourceId. For example, cancelFlowNow(flowId = f, sourceId = s) builds
     * Input(f, None, s).
     */
    def cancelFlowNow(flowId: ObjectId, reason: Option[String] = None, sourceId: ObjectId)        : Try[CancelFlowCommand.Output] = cancelFlowNow(CancelFlowCommand.Input(flowId = flowId, reason = reason, sourceId = sourceId))
        def cancelFlowNow(input: CancelFlowCommand.Input): Try[CancelFlowCommand.Output] = Try(cancelFlowCode(input))
        def cancelFlowIfRequirePass(input: CancelFlowCommand.Input): Unit = cancelFlowIfRequirePassCode(input)
    def cancelFlow   (flowId: ObjectId, reason: Option[String] = None, sourceId: ObjectId)        : Future[CancelFlowCommand.Output] = cancelFlow(CancelFlowCommand.Input(flowId = flowId, reason = reason, sourceId = sourceId))
        def cancelFlow   (input: CancelFlowCommand.Input): Future[CancelFlowCommand.Output] = Future(cancelFlowCode(input))
    protected def cancelFlowCode(input: CancelFlowCommand.Input): CancelFlowCommand.Output
    protected def cancelFlowIfRequirePassCode(input: CancelFlowCommand.Input): Unit

    def endFlowNow(flowId: ObjectId)        : Try[EndFlowCommand.Output] = endFlowNow(EndFlowCommand.Input(flowId = flowId))
        def endFlowNow(input: EndFlowCommand.Input): Try[EndFlowCommand.Output] = Try(endFlowCode(input))
        def endFlowIfRequirePass(input: EndFlowCommand.Input): Unit = endFlowIfRequirePassCode(input)
    def endFlow   (flowId: ObjectId)        : Future[EndFlowCommand.Output] = endFlow(EndFlowCommand.Input(flowId = flowId))
        def endFlow   (input: EndFlowCommand.Input): Future[EndFlowCommand.Output] = Future(endFlowCode(input))
    protected def endFlowCode(input: EndFlowCommand.Input): EndFlowCommand.Output
    protected def endFlowIfRequirePassCode(input: EndFlowCommand.Input): Unit

    /**
     * The time at is copied into the Input as given, with no check here on whether it lies in the
     * past.
     */
    def scheduleTimeoutNow(flowId: ObjectId, state: String, at: DateTime)        : Try[ScheduleTimeoutCommand.Output] = scheduleTimeoutNow(ScheduleTimeoutCommand.Input(flowId = flowId, state = state, at = at))
        def scheduleTimeoutNow(input: ScheduleTimeoutCommand.Input): Try[ScheduleTimeoutCommand.Output] = Try(scheduleTimeoutCode(input))
        def scheduleTimeoutIfRequirePass(input: ScheduleTimeoutCommand.Input): Unit = scheduleTimeoutIfRequirePassCode(input)
    def scheduleTimeout   (flowId: ObjectId, state: String, at: DateTime)        : Future[ScheduleTimeoutCommand.Output] = scheduleTimeout(ScheduleTimeoutCommand.Input(flowId = flowId, state = state, at = at))
        def scheduleTimeout   (input: ScheduleTimeoutCommand.Input): Future[ScheduleTimeoutCommand.Output] = Future(scheduleTimeoutCode(input))
    protected def scheduleTimeoutCode(input: ScheduleTimeoutCommand.Input): ScheduleTimeoutCommand.Output
    protected def scheduleTimeoutIfRequirePassCode(input: ScheduleTimeoutCommand.Input): Unit

    def cancelTimeoutNow(flowId: ObjectId, state: String)        : Try[CancelTimeoutCommand.Output] = cancelTimeoutNow(CancelTimeoutCommand.Input(flowId = flowId, state = state))
        def cancelTimeoutNow(input: CancelTimeoutCommand.Input): Try[CancelTimeoutCommand.Output] = Try(cancelTimeoutCode(input))
        def cancelTimeoutIfRequirePass(input: CancelTimeoutCommand.Input): Unit = cancelTimeoutIfRequirePassCode(input)
    def cancelTimeout   (flowId: ObjectId, state: String)        : Future[CancelTimeoutCommand.Output] = cancelTimeout(CancelTimeoutCommand.Input(flowId = flowId, state = state))
        def cancelTimeout   (input: CancelTimeoutCommand.Input): Future[CancelTimeoutCommand.Output] = Future(cancelTimeoutCode(input))
    protected def cancelTimeoutCode(input: CancelTimeoutCommand.Input): CancelTimeoutCommand.Output
    protected def cancelTimeoutIfRequirePassCode(input: CancelTimeoutCommand.Input): Unit

    def satisfyTimeoutNow(flowId: ObjectId, state: String)        : Try[SatisfyTimeoutCommand.Output] = satisfyTimeoutNow(SatisfyTimeoutCommand.Input(flowId = flowId, state = state))
        def satisfyTimeoutNow(input: SatisfyTimeoutCommand.Input): Try[SatisfyTimeoutCommand.Output] = Try(satisfyTimeoutCode(input))
        def satisfyTimeoutIfRequirePass(input: SatisfyTimeoutCommand.Input): Unit = satisfyTimeoutIfRequirePassCode(input)
    def satisfyTimeout   (flowId: ObjectId, state: String)        : Future[SatisfyTimeoutCommand.Output] = satisfyTimeout(SatisfyTimeoutCommand.Input(flowId = flowId, state = state))
        def satisfyTimeout   (input: SatisfyTimeoutCommand.Input): Future[SatisfyTimeoutCommand.Output] = Future(satisfyTimeoutCode(input))
    protected def satisfyTimeoutCode(input: SatisfyTimeoutCommand.Input): SatisfyTimeoutCommand.Output
    protected def satisfyTimeoutIfRequirePassCode(input: SatisfyTimeoutCommand.Input): Unit

    
}

/**
 * Concrete aggregate that binds every hook to the matching command object, passing its own
 * DomainRef so all commands share one lookup point.
 */
class FlowInternalAggregateImpl extends FlowInternalAggregate {
    /**
     * A strict val, so Smile.grab for DomainRef runs when the aggregate is constructed, while
     * FlowDomain itself is still resolved lazily inside it.
     */
    val domainRef = Smile.grab[DomainRef]

    /**
     * executeAllTheWay yields the Output that the Now and async wrappers return.
     */
    protected def recreateCode(input: RecreateCommand.Input): RecreateCommand.Output = RecreateCommand.executeAllTheWay(input, domainRef)
    /**
     * executeIfRequirePass is the Unit path used by the IfRequirePass wrappers. The pairs below
     * repeat this mapping for the other eight commands.
     */
    protected def recreateIfRequirePassCode(input: RecreateCommand.Input): Unit = RecreateCommand.executeIfRequirePass(input, domainRef)

    protected def resetAllCode(input: ResetAllCommand.Input): ResetAllCommand.Output = ResetAllCommand.executeAllTheWay(input, domainRef)
    protected def resetAllIfRequirePassCode(input: ResetAllCommand.Input): Unit = ResetAllCommand.executeIfRequirePass(input, domainRef)

    protected def fireConnectorCode(input: FireConnectorCommand.Input): FireConnectorCommand.Output = FireConnectorCommand.executeAllTheWay(input, domainRef)
    protected def fireConnectorIfRequirePassCode(input: FireConnectorCommand.Input): Unit = FireConnectorCommand.executeIfRequirePass(input, domainRef)

    protected def enableOutboundConnectorCode(input: EnableOutboundConnectorCommand.Input): EnableOutboundConnectorCommand.Output = EnableOutboundConnectorCommand.executeAllTheWay(input, domainRef)
    protected def enableOutboundConnectorIfRequirePassCode(input: EnableOutboundConnectorCommand.Input): Unit = EnableOutboundConnectorCommand.executeIfRequirePass(input, domainRef)

    protected def cancelFlowCode(input: CancelFlowCommand.Input): CancelFlowCommand.Output = CancelFlowCommand.executeAllTheWay(input, domainRef)
    protected def cancelFlowIfRequirePassCode(input: CancelFlowCommand.Input): Unit = CancelFlowCommand.executeIfRequirePass(input, domainRef)

    protected def endFlowCode(input: EndFlowCommand.Input): EndFlowCommand.Output = EndFlowCommand.executeAllTheWay(input, domainRef)
    protected def endFlowIfRequirePassCode(input: EndFlowCommand.Input): Unit = EndFlowCommand.executeIfRequirePass(input, domainRef)

    protected def scheduleTimeoutCode(input: ScheduleTimeoutCommand.Input): ScheduleTimeoutCommand.Output = ScheduleTimeoutCommand.executeAllTheWay(input, domainRef)
    protected def scheduleTimeoutIfRequirePassCode(input: ScheduleTimeoutCommand.Input): Unit = ScheduleTimeoutCommand.executeIfRequirePass(input, domainRef)

    protected def cancelTimeoutCode(input: CancelTimeoutCommand.Input): CancelTimeoutCommand.Output = CancelTimeoutCommand.executeAllTheWay(input, domainRef)
    protected def cancelTimeoutIfRequirePassCode(input: CancelTimeoutCommand.Input): Unit = CancelTimeoutCommand.executeIfRequirePass(input, domainRef)

    protected def satisfyTimeoutCode(input: SatisfyTimeoutCommand.Input): SatisfyTimeoutCommand.Output = SatisfyTimeoutCommand.executeAllTheWay(input, domainRef)
    protected def satisfyTimeoutIfRequirePassCode(input: SatisfyTimeoutCommand.Input): Unit = SatisfyTimeoutCommand.executeIfRequirePass(input, domainRef)

}

/**
 * Declares, for the same nine commands, functions that take the command's Input and Pre and return
 * its EventRaised. Nothing in the aggregate above calls them.
 */
trait FlowInternalAggregateCommands {
    def recreate: (RecreateCommand.Input, RecreateCommand.Pre) => RecreateCommand.EventRaised
    def resetAll: (ResetAllCommand.Input, ResetAllCommand.Pre) => ResetAllCommand.EventRaised
    def fireConnector: (FireConnectorCommand.Input, FireConnectorCommand.Pre) => FireConnectorCommand.EventRaised
    def enableOutboundConnector: (EnableOutboundConnectorCommand.Input, EnableOutboundConnectorCommand.Pre) => EnableOutboundConnectorCommand.EventRaised
    def cancelFlow: (CancelFlowCommand.Input, CancelFlowCommand.Pre) => CancelFlowCommand.EventRaised
    def endFlow: (EndFlowCommand.Input, EndFlowCommand.Pre) => EndFlowCommand.EventRaised
    def scheduleTimeout: (ScheduleTimeoutCommand.Input, ScheduleTimeoutCommand.Pre) => ScheduleTimeoutCommand.EventRaised
    def cancelTimeout: (CancelTimeoutCommand.Input, CancelTimeoutCommand.Pre) => CancelTimeoutCommand.EventRaised
    /**
     * Each member is a function value, so an implementation can supply it as a val holding a
     * lambda.
     */
    def satisfyTimeout: (SatisfyTimeoutCommand.Input, SatisfyTimeoutCommand.Pre) => SatisfyTimeoutCommand.EventRaised
}
