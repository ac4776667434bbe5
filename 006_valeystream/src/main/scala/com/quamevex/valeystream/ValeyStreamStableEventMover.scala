/*
 * Creates and tears down one root ValeyStreamStableEventActor in the Smile actor system. An atomic
 * flag guards both transitions, so only one caller wins each start or stop, and stop clears the
 * actor reference afterwards.
 */
package com.quamevex.valeystream

import akka.actor.ActorRef
import akka.pattern.gracefulStop
import com.iteration3.Smile
import com.iteration3.smile.actor.SmileActorController
import com.iteration3.smile.appLogger

import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import scala.concurrent.duration.DurationInt
import scala.concurrent.Await

class ValeyStreamStableEventMover extends SmileActorController {
  private val started: AtomicBoolean = new AtomicBoolean(false);

  def isStarted: Boolean = started.get()

  private var actor: ActorRef = _

  def start(): ActorRef = {
    // Callers that lose this flip skip creation and return the current field, which is null before
    // any start.
    val startedNow = started.compareAndSet(false, true) // Semantics: false = not started
    if (startedNow) {
      actor = Smile.actorSystem.createRootActor[ValeyStreamStableEventActor](
        name = "ValeyStream::stable-movement-actor"
      )

      appLogger.info("ValeyStreamStableEventMover started ...")
    }

    actor
  }

  def stop(): Unit = stop(5)

  def stop(waitForSec: Int): Unit = {
    val stoppedNow = started.compareAndSet(true, false)
    if (stoppedNow) {
      try {
        // Await.ready throws TimeoutException when the stop has not completed within the same
        // wait.
        Await.ready(gracefulStop(actor, waitForSec.seconds), waitForSec.seconds)
        appLogger.info("ValeyStreamStableEventMover stopped ...")
      } catch {
        case e: TimeoutException => {
          appLogger.warn("ValeyStreamStableEventMover did not have a graceful shutdown!")
        }
      }

      // Cleared even after a timeout, so the next start creates a new actor.
      actor = null
    }
  }

}
