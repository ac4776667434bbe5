// Stand-in for the missing framework's projection layer: a projector replays its stream's events into a
// view, round by round, from the checkpoint its state holder keeps.
package com.iteration3.smile.query

import akka.actor.{Actor, ActorRef}
import com.iteration3.smile.actor.SmileActorController
import com.iteration3.smile.stream._
import scala.concurrent.duration._

trait Projector extends SmileActorController {
  def handlers: StreamHandler
  def streamModuleName: String
  def view: String
  def shouldRun: Boolean
  def shouldAcceptPush: Boolean
  def dependentEventNames: List[String]
  def moduleName: String
  protected def invariantMap: Map[String, ProjectorInvariant]
  def updateNow(): Unit
  def streamWriter: StreamWriter
  def isStarted: Boolean
  def stop(waitForSec: Int): Unit
  def stateReader: StateReader[ProjectorState]
}

/** sent to a projector's actor for a round that schedules the next one */
case object Repeat

/** The replay settings and where the projector stands: the last projected sequence number and the wait before the next round. */
case class ProjectorState(autoUpdateMinInterval: Long, autoUpdateMaxInterval: Long, autoUpdateStepInterval: Long,
                          autoUpdateReplayMax: Int, lastSeqNo: Long = 0, currentInterval: Long = 0)

trait ProjectorInvariant

sealed trait ProjectionEHStrategy
object ProjectionEHStrategy {
  case object Continue extends ProjectionEHStrategy
  case object Retry extends ProjectionEHStrategy
  case object Stop extends ProjectionEHStrategy
  case class StopNowStartLater(inSec: Int) extends ProjectionEHStrategy
}

trait QueryMetaData {
  def viewObjectMap: Map[String, Projector]
  def subViewObjectMap: Map[String, Map[String, Projector]]
}

abstract class ProjectorActor extends Actor {
  def stateHolder: StateHolder[ProjectorState]
  def projector: Projector

  override def preStart(): Unit = self ! Repeat

  /**
   * Replays up to autoUpdateReplayMax events after the checkpoint and advances it past each event the
   * handlers take; a failed event ends the round without advancing. A repeating round schedules the next
   * one: after the min interval when it found events, else after a wait grown by the step up to the max.
   */
  def oneRound(repeat: Boolean): Unit = {
    val state = stateHolder.state
    val events = projector.streamWriter.readAfter(state.lastSeqNo, projector.dependentEventNames, state.autoUpdateReplayMax)
    val done = events.iterator.takeWhile { case (ctx, e) => projector.handlers.handleGeneric(e, ctx, projector) }
      .map(_._1.seqNo).foldLeft(state.lastSeqNo)((_, n) => n)
    val interval =
      if (events.nonEmpty) state.autoUpdateMinInterval
      else math.min(state.autoUpdateMaxInterval, math.max(state.currentInterval, state.autoUpdateMinInterval) + state.autoUpdateStepInterval)
    stateHolder.update(state.copy(lastSeqNo = done, currentInterval = if (repeat) interval else state.currentInterval))
    if (repeat) context.system.scheduler.scheduleOnce(interval.millis, self, Repeat)(context.dispatcher)
  }
}
