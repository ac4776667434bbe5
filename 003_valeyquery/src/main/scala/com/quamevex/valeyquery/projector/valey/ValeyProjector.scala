/*
 * Projects events from the ValeyStream event stream into query views by type-matching each event,
 * skipping ones whose context is already projected, and sending the rest to per-type project
 * methods. Failures are turned into a strategy that can continue, retry, stop or restart the
 * projector's actor later. Three projectors share one handler set: a full view and Flow and Task
 * group views, which differ only in names, config keys and dependent event names. Each projector
 * owns one actor, created by start and torn down by stop, that runs a round on a Repeat message or
 * on a stream-append push.
 */
package com.quamevex.valeyquery.projector.valey

import akka.actor._
import akka.pattern._
import com.iteration3.Smile
import com.quamevex.valeyquery._
import com.iteration3.smile._
import com.iteration3.smile.stream._
import com.iteration3.smile.actor._
import com.iteration3.smile.query._
import com.quamevex.valeystream.stream._
import com.quamevex.valeystream.ValeyStreamWriter
import scala.concurrent.duration._
import scala.concurrent.Await
import scala.concurrent.ExecutionContext.Implicits.global
import scala.util._
import scala.language.postfixOps
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds the dispatch logic and the small traits that a concrete handler object has to fill in.
 */
object ValeyProjector {
  /**
   * Mixing these traits together means one object must supply the duplicate check, the exception
   * strategy and a project overload for every Flow and Task event type that handleGeneric can
   * match.
   */
  trait Handlers extends StreamHandler with Checker with ExceptionHandler
    with FlowGroup with TaskGroup
    {
    /**
     * Returns true when the event was handled, skipped or deliberately let through, and false when
     * the exception strategy asks for a retry or a stop. Stopping goes through actorController as
     * a side effect.
     */
    def handleGeneric(event:Event, context:EventContext, actorController:SmileActorController) = {
      // Every project call runs inside this Try, so an exception thrown by a projection never
      // escapes directly. It is turned into the Failure branch below.
      val re = Try{ 
        event match {
             // Each case follows one pattern: if alreadyProjected says this context was handled
             // before, nothing is done and the event still counts as a success, so replaying an
             // event is harmless. Otherwise the overload picked by the static type of e runs.
             case e:FlowCreated => if (alreadyProjected(context)) {} else project(e, context)
             case e:FlowDocumentUpdated => if (alreadyProjected(context)) {} else project(e, context)
             case e:CommentAddedToFlow => if (alreadyProjected(context)) {} else project(e, context)
             case e:FlowPriorityChanged => if (alreadyProjected(context)) {} else project(e, context)
             case e:FlowTaskInputCreationException => if (alreadyProjected(context)) {} else project(e, context)
             case e:FlowConnectorException => if (alreadyProjected(context)) {} else project(e, context)
             case e:FlowPendingCancelled => if (alreadyProjected(context)) {} else project(e, context)
             case e:ChildFlowCancelled => if (alreadyProjected(context)) {} else project(e, context)
             case e:FlowCancelled => if (alreadyProjected(context)) {} else project(e, context)
             case e:FlowListenerExceptionOccurred => if (alreadyProjected(context)) {} else project(e, context)
             case e:FlowExitCheckFailed => if (alreadyProjected(context)) {} else project(e, context)
             case e:FlowExitCheckException => if (alreadyProjected(context)) {} else project(e, context)
             case e:FlowGenericException => if (alreadyProjected(context)) {} else project(e, context)
             case e:ChildFlowForceCompleted => if (alreadyProjected(context)) {} else project(e, context)
             case e:FlowForceCompleted => if (alreadyProjected(context)) {} else project(e, context)
             case e:ChildFlowCompleted => if (alreadyProjected(context)) {} else project(e, context)
             case e:FlowCompleted => if (alreadyProjected(context)) {} else project(e, context)
             case e:FlowReset => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskCreated => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskToBeAllocatedBySupervisor => if (alreadyProjected(context)) {} else project(e, context)
             case e:ResourceUnavailble => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskAllocated => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskStarted => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskDeallocated => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskReassigned => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskPriorityChanged => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskSuspended => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskResumed => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskMapException => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskReduceException => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskExecutionException => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskCreationException => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskOutputSaved => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskExitCheckFailed => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskExitCheckException => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskGenericException => if (alreadyProjected(context)) {} else project(e, context)
             case e:CommentAddedToTask => if (alreadyProjected(context)) {} else project(e, context)
             case e:ChildTaskCompleted => if (alreadyProjected(context)) {} else project(e, context)
             case e:ChildTaskForceCompleted => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskForceCompleted => if (alreadyProjected(context)) {} else project(e, context)
             case e:ChildTaskCancelled => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskPendingCancelled => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskCancelled => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskListenerExceptionOccurred => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskCompleted => if (alreadyProjected(context)) {} else project(e, context)
             case e:TaskReset => if (alreadyProjected(context)) {} else project(e, context)
             // An event of any type not listed falls through to here, leaves the Try as a Success,
             // and so makes handleGeneric return true.
             case _ => // other events are ignored
      } // match
      } // Try
      // Only two outcomes exist: Success always maps to true, and Failure asks the exception
      // handler which strategy to apply.
      re match {
           case Success(x) => true // ok
           case Failure(ex) => {
             // The cast sits outside the Try, so the event has to be a ValeyStreamEvent. Otherwise
             // this line throws from handleGeneric itself.
             val strategy = handleException(event.asInstanceOf[ValeyStreamEvent], context, ex)
             strategy match {
               // Continue treats the failed event as done, so the caller sees the same true as for
               // a success.
               case ProjectionEHStrategy.Continue => true 
               // Retry returns false but leaves the actor running, so the caller is told the event
               // was not handled.
               case ProjectionEHStrategy.Retry => false
               // Stop halts the actor through its controller and reports the event as not handled.
               case ProjectionEHStrategy.Stop => { 
                 actorController.stop; 
                 false
               }
               // The restart is scheduled before stop is called. For example, with inSec of 30,
               // actorController.start runs about 30 seconds after this point, and the stop
               // happens right away.
               case x:ProjectionEHStrategy.StopNowStartLater => { 
                 Smile.grab[AsyncService].executeLaterInSeconds ( x.inSec ) ( 
                   () => actorController.start
                 )
                 actorController.stop; 
                 false
               }
             }
           } // case Failure
      } // match 
    }
  }
  /**
   * Supplies the failure policy used by handleGeneric. It gets the event, its context and the
   * thrown error, and must return one of the ProjectionEHStrategy cases.
   */
  trait ExceptionHandler {
    def handleException(event:ValeyStreamEvent, context:EventContext, throwable:Throwable):ProjectionEHStrategy
  }
  /**
   * handleGeneric calls this before every project call. Returning true for a context makes the
   * event a no-op that still counts as a success.
   */
  trait Checker  {
    def alreadyProjected(context:EventContext):Boolean
  }
  /**
   * One project overload per Flow event type. handleGeneric picks the overload by the matched
   * static type, so each new Flow event needs an overload here and a case there.
   */
  trait FlowGroup {
    def project(event:FlowCreated, context:EventContext):Unit
    def project(event:FlowDocumentUpdated, context:EventContext):Unit
    def project(event:CommentAddedToFlow, context:EventContext):Unit
    def project(event:FlowPriorityChanged, context:EventContext):Unit
    def project(event:FlowTaskInputCreationException, context:EventContext):Unit
    def project(event:FlowConnectorException, context:EventContext):Unit
    def project(event:FlowPendingCancelled, context:EventContext):Unit
    def project(event:ChildFlowCancelled, context:EventContext):Unit
    def project(event:FlowCancelled, context:EventContext):Unit
    def project(event:FlowListenerExceptionOccurred, context:EventContext):Unit
    def project(event:FlowExitCheckFailed, context:EventContext):Unit
    def project(event:FlowExitCheckException, context:EventContext):Unit
    def project(event:FlowGenericException, context:EventContext):Unit
    def project(event:ChildFlowForceCompleted, context:EventContext):Unit
    def project(event:FlowForceCompleted, context:EventContext):Unit
    def project(event:ChildFlowCompleted, context:EventContext):Unit
    def project(event:FlowCompleted, context:EventContext):Unit
    def project(event:FlowReset, context:EventContext):Unit
  } // FlowGroup
  /**
   * One project overload per Task event type, chosen the same way as in FlowGroup.
   */
  trait TaskGroup {
    def project(event:TaskCreated, context:EventContext):Unit
    def project(event:TaskToBeAllocatedBySupervisor, context:EventContext):Unit
    def project(event:ResourceUnavailble, context:EventContext):Unit
    def project(event:TaskAllocated, context:EventContext):Unit
    def project(event:TaskStarted, context:EventContext):Unit
    def project(event:TaskDeallocated, context:EventContext):Unit
    def project(event:TaskReassigned, context:EventContext):Unit
    def project(event:TaskPriorityChanged, context:EventContext):Unit
    def project(event:TaskSuspended, context:EventContext):Unit
    def project(event:TaskResumed, context:EventContext):Unit
    def project(event:TaskMapException, context:EventContext):Unit
    def project(event:TaskReduceException, context:EventContext):Unit
    def project(event:TaskExecutionException, context:EventContext):Unit
    def project(event:TaskCreationException, context:EventContext):Unit
    def project(event:TaskOutputSaved, context:EventContext):Unit
    def project(event:TaskExitCheckFailed, context:EventContext):Unit
    def project(event:TaskExitCheckException, context:EventContext):Unit
    def project(event:TaskGenericException, context:EventContext):Unit
    def project(event:CommentAddedToTask, context:EventContext):Unit
    def project(event:ChildTaskCompleted, context:EventContext):Unit
    def project(event:ChildTaskForceCompleted, context:EventContext):Unit
    def project(event:TaskForceCompleted, context:EventContext):Unit
    def project(event:ChildTaskCancelled, context:EventContext):Unit
    def project(event:TaskPendingCancelled, context:EventContext):Unit
    def project(event:TaskCancelled, context:EventContext):Unit
    def project(event:TaskListenerExceptionOccurred, context:EventContext):Unit
    def project(event:TaskCompleted, context:EventContext):Unit
    def project(event:TaskReset, context:EventContext):Unit
  } // TaskGroup
}

/**
 * The single Handlers implementation, used by the full projector and by both group projectors.
 * Every method only forwards to another object.
 */
object ValeyProjectorHandlers extends ValeyProjector.Handlers {
  /**
   * The duplicate check is delegated to ValeyProjectorChecker.
   */
  def alreadyProjected(context:EventContext):Boolean = ValeyProjectorChecker.alreadyProjected(context)
  /**
   * The failure strategy is delegated to ValeyProjectorExceptionHandler, so changing how failures
   * are treated happens there.
   */
  def handleException(event:ValeyStreamEvent, context:EventContext, throwable:Throwable):ProjectionEHStrategy = ValeyProjectorExceptionHandler.handleException(event, context, throwable)
  /**
   * All Flow overloads from here forward to ValeyFlowProjectorCode with the same arguments.
   */
  def project(event:FlowCreated, context:EventContext):Unit = ValeyFlowProjectorCode.project(event, context)
  def project(event:FlowDocumentUpdated, context:EventContext):Unit = ValeyFlowProjectorCode.project(event, context)
  def project(event:CommentAddedToFlow, context:EventContext):Unit = ValeyFlowProjectorCode.project(event, context)
  def project(event:FlowPriorityChanged, context:EventContext):Unit = ValeyFlowProjectorCode.project(event, context)
  def project(event:FlowTaskInputCreationException, context:EventContext):Unit = ValeyFlowProjectorCode.project(event, context)
  def project(event:FlowConnectorException, context:EventContext):Unit = ValeyFlowProjectorCode.project(event, context)
  def project(event:FlowPendingCancelled, context:EventContext):Unit = ValeyFlowProjectorCode.project(event, context)
  def project(event:ChildFlowCancelled, context:EventContext):Unit = ValeyFlowProjectorCode.project(event, context)
  def project(event:FlowCancelled, context:EventContext):Unit = ValeyFlowProjectorCode.project(event, context)
  def project(event:FlowListenerExceptionOccurred, context:EventContext):Unit = ValeyFlowProjectorCode.project(event, context)
  def project(event:FlowExitCheckFailed, context:EventContext):Unit = ValeyFlowProjectorCode.project(event, context)
  def project(event:FlowExitCheckException, context:EventContext):Unit = ValeyFlowProjectorCode.project(event, context)
  def project(event:FlowGenericException, context:EventContext):Unit = ValeyFlowProjectorCode.project(event, context)
  def project(event:ChildFlowForceCompleted, context:EventContext):Unit = ValeyFlowProjectorCode.project(event, context)
  def project(event:FlowForceCompleted, context:EventContext):Unit = ValeyFlowProjectorCode.project(event, context)
  def project(event:ChildFlowCompleted, context:EventContext):Unit = ValeyFlowProjectorCode.project(event, context)
  def project(event:FlowCompleted, context:EventContext):Unit = ValeyFlowProjectorCode.project(event, context)
  def project(event:FlowReset, context:EventContext):Unit = ValeyFlowProjectorCode.project(event, context)
  /**
   * All Task overloads from here forward to ValeyTaskProjectorCode.
   */
  def project(event:TaskCreated, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskToBeAllocatedBySupervisor, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:ResourceUnavailble, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskAllocated, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskStarted, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskDeallocated, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskReassigned, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskPriorityChanged, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskSuspended, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskResumed, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskMapException, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskReduceException, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskExecutionException, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskCreationException, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskOutputSaved, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskExitCheckFailed, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskExitCheckException, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskGenericException, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:CommentAddedToTask, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:ChildTaskCompleted, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:ChildTaskForceCompleted, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskForceCompleted, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:ChildTaskCancelled, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskPendingCancelled, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskCancelled, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskListenerExceptionOccurred, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskCompleted, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
  def project(event:TaskReset, context:EventContext):Unit = ValeyTaskProjectorCode.project(event, context)
} // ValeyProjectorHandlers

/**
 * The projector for the whole Valey view. It owns a single actor whose life is managed by start
 * and stop, guarded by the started flag.
 */
class ValeyProjector extends Projector {
  
  /**
   * The shared handler object, so this projector can dispatch both Flow and Task events.
   */
  val handlers: ValeyProjector.Handlers = ValeyProjectorHandlers
  
  /**
   * The stream module this projector reads from, given as a plain name.
   */
  val streamModuleName = "ValeyStream"
  
  /**
   * The view name, which the group projectors extend with a ".Flow" or ".Task" suffix.
   */
  val view = "ValeyQuery::Valey"
 
  /**
   * Read once when the projector is built. Config keys use the projector.Valey prefix, and a
   * missing key means true.
   */
  val shouldRun = ValeyQueryObject.conf.getBoolean("projector.Valey.run").getOrElse(true)
  
  /**
   * Decides both whether start subscribes to append pushes and whether the actor acts on them. A
   * missing key means true.
   */
  val shouldAcceptPush = ValeyQueryObject.conf.getBoolean("projector.Valey.accept.push").getOrElse(true)
  
  /**
   * Holds the same names as the Flow and Task group lists combined, in another order, matching the
   * event types handleGeneric dispatches.
   */
  val dependentEventNames = List("FlowConnectorException","TaskAllocated","ChildTaskCompleted","FlowGenericException","FlowPendingCancelled","TaskExecutionException","FlowReset","ChildTaskForceCompleted","TaskExitCheckFailed","FlowDocumentUpdated","TaskPendingCancelled","FlowCreated","TaskPriorityChanged","FlowCancelled","FlowCompleted","ChildFlowCancelled","ChildFlowCompleted","TaskCompleted","TaskToBeAllocatedBySupervisor","TaskCancelled","TaskReassigned","FlowPriorityChanged","FlowForceCompleted","FlowExitCheckFailed","ResourceUnavailble","TaskSuspended","TaskCreationException","TaskListenerExceptionOccurred","TaskOutputSaved","TaskResumed","TaskReset","TaskGenericException","ChildFlowForceCompleted","TaskExitCheckException","TaskMapException","CommentAddedToTask","FlowListenerExceptionOccurred","TaskForceCompleted","TaskStarted","ChildTaskCancelled","TaskDeallocated","FlowExitCheckException","FlowTaskInputCreationException","TaskReduceException","CommentAddedToFlow","TaskCreated")
  
  val moduleName = "ValeyQuery"
  
  /**
   * Makes start and stop pairwise idempotent. Repeated starts or stops after the first do nothing
   * until the opposite call flips the flag.
   */
  private val started = new AtomicBoolean(false)
  
  /**
   * No invariants are registered, so the map is empty.
   */
  protected val invariantMap: Map[String, ProjectorInvariant] = Map()

  /**
   * Needs a prior start: before start and after stop the actor field is null, so the send would
   * fail. Repeat makes the actor run oneRound(true).
   */
  def updateNow() = {
    actor ! Repeat
  }

  /**
   * Points to the writer of the stream this projector reads.
   */
  def streamWriter: StreamWriter = ValeyStreamWriter

  /**
   * Reads the flag only, so it reports true from a successful start until stop flips it, even
   * while the actor is shutting down.
   */
  def isStarted: Boolean = started.get

  /**
   * Returns the actor, which is the existing one when already started. For example, two calls in a
   * row create one actor and return the same reference twice.
   */
  def start() : ActorRef = {
    // compareAndSet lets only one caller move the flag from false to true, so only that caller
    // creates the actor.
    val startedNow = started.compareAndSet(false, true)
    if(startedNow) {
      actor = Smile.actorSystem.createRootActorUnmanaged(Props[ValeyProjectorActor]
                           .withMailbox("smile-projection-mail-box"), "projector-ValeyQuery-valey-actor")
      // Subscribing by the indicator object's class delivers that object's publications on the
      // Akka event stream to this actor as a message. Without push, only Repeat messages drive
      // rounds.
      if(shouldAcceptPush) Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actor, ValeyStreamEventAppendIndicator.getClass)
    }
    // When start was already done, this is the actor created earlier. After stop it is null until
    // the next successful start.
    actor
  }

  /**
   * Stops with a default wait of 5 seconds.
   */
  def stop() : Unit = {
    stop(5)
  }

  /**
   * Only the caller that flips started from true to false does the teardown, so a second stop, or
   * a stop before any start, is a no-op.
   */
  def stop(waitForSec:Int) : Unit = {
    val stoppedNow = started.compareAndSet(true, false)
    if(stoppedNow) {
      // The subscription is dropped before shutdown so no further push indicators are queued for
      // the stopping actor.
      Smile.actorSystem.akkaActorSystem.eventStream.unsubscribe(actor)
      try {
        // Both gracefulStop and Await use the same limit. If the wait runs out, Await.ready throws
        // TimeoutException, which is only logged, so stop still goes on and clears the actor.
        Await.ready( gracefulStop(actor, waitForSec seconds) , waitForSec seconds)
      } catch {
        case ex:TimeoutException => {
          com.iteration3.smile.appLogger.warn("Projector ValeyProjector did not have a graceful shutdown!")
        }
      }
      // Clearing the field lets the next start create a fresh actor. Until then updateNow would
      // send to null.
      actor = null
    }
  }
  /**
   * Written by start and stop and read by updateNow. Null until the first start and again after
   * each stop.
   */
  private var actor:ActorRef = _

  
  /**
   * Reads state from the state holder obtained through Smile.grab, the same holder the actor uses
   * as its stateHolder.
   */
  override def stateReader:StateReader[ProjectorState] = Smile.grab[ValeyProjectorStateHolder]
  
} // ValeyProjector

/**
 * Acts as both writer and reader of ProjectorState for this projector. Its initial state comes
 * only from config, using the defaults below when a key is missing.
 */
class ValeyProjectorStateHolder extends com.iteration3.smile.stream.StateHolder[ProjectorState] with StateReader[ProjectorState] {
  // NOTE: this is the initial state. Afterwards this holder is like a variable - it will point
  // to the latest state 
  override def initState = {
    // Config keys here use the projection.Valey prefix, not the projector.Valey one used by the
    // run and push flags. The defaults are min 5000, max 60000, step 5000 and a replay cap of
    // 1000.
    val autoUpdateMinInterval = ValeyQueryObject.conf.getLong("projection.Valey.autoUpdateMinInterval").getOrElse(5000l)
    val autoUpdateMaxInterval = ValeyQueryObject.conf.getLong("projection.Valey.autoUpdateMaxInterval").getOrElse(60000l)
    val autoUpdateStepInterval = ValeyQueryObject.conf.getLong("projection.Valey.autoUpdateStepInterval").getOrElse(5000l)
    val autoUpdateReplayMax = ValeyQueryObject.conf.getInt("projection.Valey.autoUpdateReplayMax").getOrElse(1000)
    ProjectorState(
           autoUpdateMinInterval = autoUpdateMinInterval
          ,autoUpdateMaxInterval = autoUpdateMaxInterval
          ,autoUpdateStepInterval = autoUpdateStepInterval
          ,autoUpdateReplayMax = autoUpdateReplayMax
         )
  }
}

/**
 * Runs projection rounds for ValeyProjector. Only the two message types matched below do any work.
 */
class ValeyProjectorActor extends ProjectorActor {
  def stateHolder: StateHolder[ProjectorState] = Smile.grab[ValeyProjectorStateHolder]
  /**
   * Resolved through Smile.grab on first use, so the projector instance is fetched when the first
   * message is handled, not when the actor is built.
   */
  override lazy val projector:ValeyProjector = Smile.grab[ValeyProjector]
  def receive: Receive = {
    // An explicit update request, as sent by updateNow, runs a round with the flag set to true.
    case Repeat => oneRound(true)
    // The check is repeated here so that indicators reaching the actor are ignored when push is
    // switched off, and rounds run only on Repeat.
    case ValeyStreamEventAppendIndicator => { 
      if(projector.shouldAcceptPush) oneRound(false)
    }
  }
}

/* GROUP: Flow */
class FlowGroupValeyProjector extends Projector {
  
  /**
   * The Flow group projector has the same start, stop and update logic as ValeyProjector and the
   * same shared handlers. It differs in view, config keys, actor name and the Flow-only dependent
   * events.
   */
  val handlers: ValeyProjector.Handlers = ValeyProjectorHandlers
  
  val streamModuleName = "ValeyStream"
  
  /**
   * Suffixing the base view with .Flow keeps this projection separate from the full view.
   */
  val view = "ValeyQuery::Valey.Flow"
 
  /**
   * Flags use keys under projector.Valey.Flow, so the group can be switched on or off apart from
   * the full projector. A missing key means true.
   */
  val shouldRun = ValeyQueryObject.conf.getBoolean("projector.Valey.Flow.run").getOrElse(true)
  
  val shouldAcceptPush = ValeyQueryObject.conf.getBoolean("projector.Valey.Flow.accept.push").getOrElse(true)
  
  /**
   * Only Flow event names, matching the FlowGroup overloads one for one.
   */
  val dependentEventNames = List("FlowCreated","FlowDocumentUpdated","CommentAddedToFlow","FlowPriorityChanged","FlowTaskInputCreationException","FlowConnectorException","FlowPendingCancelled","ChildFlowCancelled","FlowCancelled","FlowListenerExceptionOccurred","FlowExitCheckFailed","FlowExitCheckException","FlowGenericException","ChildFlowForceCompleted","FlowForceCompleted","ChildFlowCompleted","FlowCompleted","FlowReset")
  
  val moduleName = "ValeyQuery"
  
  private val started = new AtomicBoolean(false)
  
  protected val invariantMap: Map[String, ProjectorInvariant] = Map()

  def updateNow() = {
    actor ! Repeat
  }

  def streamWriter: StreamWriter = ValeyStreamWriter

  def isStarted: Boolean = started.get

  def start() : ActorRef = {
    val startedNow = started.compareAndSet(false, true)
    if(startedNow) {
      // The actor name ends in -flow-actor, so it does not clash with the full projector's and the
      // Task group's actors when all three are started.
      actor = Smile.actorSystem.createRootActorUnmanaged(Props[FlowGroupValeyProjectorActor]
                           .withMailbox("smile-projection-mail-box"), "projector-ValeyQuery-valey-flow-actor")
      if(shouldAcceptPush) Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actor, ValeyStreamEventAppendIndicator.getClass)
    }
    actor
  }

  def stop() : Unit = {
    stop(5)
  }

  def stop(waitForSec:Int) : Unit = {
    val stoppedNow = started.compareAndSet(true, false)
    if(stoppedNow) {
      Smile.actorSystem.akkaActorSystem.eventStream.unsubscribe(actor)
      try {
        Await.ready( gracefulStop(actor, waitForSec seconds) , waitForSec seconds)
      } catch {
        case ex:TimeoutException => {
          // This warning text does not name the Flow group, so it reads the same as the Task
          // group's.
          com.iteration3.smile.appLogger.warn("ValeyProjector did not have a graceful shutdown!")
        }
      }
      actor = null
    }
  }
  private var actor:ActorRef = _

  
  /**
   * Reads the Flow group's own state holder, so its state is separate from the full projector's.
   */
  override def stateReader:StateReader[ProjectorState] = Smile.grab[FlowGroupValeyProjectorStateHolder]
  
} // FlowGroupValeyProjector

/**
 * Same initial state as the full projector, read from keys under projection.Valey.Flow with the
 * same defaults.
 */
class FlowGroupValeyProjectorStateHolder extends com.iteration3.smile.stream.StateHolder[ProjectorState] with StateReader[ProjectorState] {
  // NOTE: this is the initial state. Afterwards this holder is like a variable - it will point
  // to the latest state 
  override def initState = {
    // Each missing key falls back to the same number as in the full projector: 5000, 60000, 5000
    // and 1000.
    val autoUpdateMinInterval = ValeyQueryObject.conf.getLong("projection.Valey.Flow.autoUpdateMinInterval").getOrElse(5000l)
    val autoUpdateMaxInterval = ValeyQueryObject.conf.getLong("projection.Valey.Flow.autoUpdateMaxInterval").getOrElse(60000l)
    val autoUpdateStepInterval = ValeyQueryObject.conf.getLong("projection.Valey.Flow.autoUpdateStepInterval").getOrElse(5000l)
    val autoUpdateReplayMax = ValeyQueryObject.conf.getInt("projection.Valey.Flow.autoUpdateReplayMax").getOrElse(1000)
    ProjectorState(
           autoUpdateMinInterval = autoUpdateMinInterval
          ,autoUpdateMaxInterval = autoUpdateMaxInterval
          ,autoUpdateStepInterval = autoUpdateStepInterval
          ,autoUpdateReplayMax = autoUpdateReplayMax
         )
  }
}

/**
 * Same message handling as ValeyProjectorActor, bound to the Flow group's projector and state
 * holder.
 */
class FlowGroupValeyProjectorActor extends ProjectorActor {
  def stateHolder: StateHolder[ProjectorState] = Smile.grab[FlowGroupValeyProjectorStateHolder]
  override lazy val projector:FlowGroupValeyProjector = Smile.grab[FlowGroupValeyProjector]
  def receive: Receive = {
    // Repeat always runs a round with the flag set to true, whatever the push setting.
    case Repeat => oneRound(true)
    case ValeyStreamEventAppendIndicator => { 
      if(projector.shouldAcceptPush) oneRound(false)
    }
  }
}

/* GROUP: Task */
class TaskGroupValeyProjector extends Projector {
  
  /**
   * The Task group projector shares the handlers, and the start and stop behavior, with the other
   * two projectors. It narrows to Task events through its view, config keys and dependent names.
   */
  val handlers: ValeyProjector.Handlers = ValeyProjectorHandlers
  
  val streamModuleName = "ValeyStream"
  
  /**
   * Suffixing the base view with .Task keeps this projection separate from the full view.
   */
  val view = "ValeyQuery::Valey.Task"
 
  /**
   * Flags use keys under projector.Valey.Task, so they are separate from the full and Flow
   * projectors' settings. A missing key means true.
   */
  val shouldRun = ValeyQueryObject.conf.getBoolean("projector.Valey.Task.run").getOrElse(true)
  
  val shouldAcceptPush = ValeyQueryObject.conf.getBoolean("projector.Valey.Task.accept.push").getOrElse(true)
  
  /**
   * Only Task event names, matching the TaskGroup overloads one for one.
   */
  val dependentEventNames = List("TaskCreated","TaskToBeAllocatedBySupervisor","ResourceUnavailble","TaskAllocated","TaskStarted","TaskDeallocated","TaskReassigned","TaskPriorityChanged","TaskSuspended","TaskResumed","TaskMapException","TaskReduceException","TaskExecutionException","TaskCreationException","TaskOutputSaved","TaskExitCheckFailed","TaskExitCheckException","TaskGenericException","CommentAddedToTask","ChildTaskCompleted","ChildTaskForceCompleted","TaskForceCompleted","ChildTaskCancelled","TaskPendingCancelled","TaskCancelled","TaskListenerExceptionOccurred","TaskCompleted","TaskReset")
  
  val moduleName = "ValeyQuery"
  
  private val started = new AtomicBoolean(false)
  
  protected val invariantMap: Map[String, ProjectorInvariant] = Map()

  def updateNow() = {
    actor ! Repeat
  }

  def streamWriter: StreamWriter = ValeyStreamWriter

  def isStarted: Boolean = started.get

  def start() : ActorRef = {
    val startedNow = started.compareAndSet(false, true)
    if(startedNow) {
      // The -task-actor suffix keeps this actor's name apart from the other two projectors'
      // actors.
      actor = Smile.actorSystem.createRootActorUnmanaged(Props[TaskGroupValeyProjectorActor]
                           .withMailbox("smile-projection-mail-box"), "projector-ValeyQuery-valey-task-actor")
      if(shouldAcceptPush) Smile.actorSystem.akkaActorSystem.eventStream.subscribe(actor, ValeyStreamEventAppendIndicator.getClass)
    }
    actor
  }

  def stop() : Unit = {
    stop(5)
  }

  /**
   * Same teardown as the other projectors: a guarded flag flip, then unsubscribe, a graceful stop
   * bounded by waitForSec, and a null actor field.
   */
  def stop(waitForSec:Int) : Unit = {
    val stoppedNow = started.compareAndSet(true, false)
    if(stoppedNow) {
      Smile.actorSystem.akkaActorSystem.eventStream.unsubscribe(actor)
      try {
        Await.ready( gracefulStop(actor, waitForSec seconds) , waitForSec seconds)
      } catch {
        case ex:TimeoutException => {
          com.iteration3.smile.appLogger.warn("ValeyProjector did not have a graceful shutdown!")
        }
      }
      actor = null
    }
  }
  private var actor:ActorRef = _

  
  /**
   * Reads the Task group's own state holder, not the full projector's.
   */
  override def stateReader:StateReader[ProjectorState] = Smile.grab[TaskGroupValeyProjectorStateHolder]
  
} // TaskGroupValeyProjector

/**
 * Initial state for the Task group, read from keys under projection.Valey.Task with the same
 * defaults as the other holders.
 */
class TaskGroupValeyProjectorStateHolder extends com.iteration3.smile.stream.StateHolder[ProjectorState] with StateReader[ProjectorState] {
  // NOTE: this is the initial state. Afterwards this holder is like a variable - it will point
  // to the latest state 
  override def initState = {
    // A missing key falls back to 5000, 60000, 5000 and 1000, as in the other two holders.
    val autoUpdateMinInterval = ValeyQueryObject.conf.getLong("projection.Valey.Task.autoUpdateMinInterval").getOrElse(5000l)
    val autoUpdateMaxInterval = ValeyQueryObject.conf.getLong("projection.Valey.Task.autoUpdateMaxInterval").getOrElse(60000l)
    val autoUpdateStepInterval = ValeyQueryObject.conf.getLong("projection.Valey.Task.autoUpdateStepInterval").getOrElse(5000l)
    val autoUpdateReplayMax = ValeyQueryObject.conf.getInt("projection.Valey.Task.autoUpdateReplayMax").getOrElse(1000)
    ProjectorState(
           autoUpdateMinInterval = autoUpdateMinInterval
          ,autoUpdateMaxInterval = autoUpdateMaxInterval
          ,autoUpdateStepInterval = autoUpdateStepInterval
          ,autoUpdateReplayMax = autoUpdateReplayMax
         )
  }
}

/**
 * Same message handling as the other projector actors, bound to the Task group's projector and
 * state holder.
 */
class TaskGroupValeyProjectorActor extends ProjectorActor {
  def stateHolder: StateHolder[ProjectorState] = Smile.grab[TaskGroupValeyProjectorStateHolder]
  override lazy val projector:TaskGroupValeyProjector = Smile.grab[TaskGroupValeyProjector]
  def receive: Receive = {
    case Repeat => oneRound(true)
    case ValeyStreamEventAppendIndicator => { 
      // Pushes are dropped here when the Task group's push flag is off, even if one reaches the
      // actor.
      if(projector.shouldAcceptPush) oneRound(false)
    }
  }
}
