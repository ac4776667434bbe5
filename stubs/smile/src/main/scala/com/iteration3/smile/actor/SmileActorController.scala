// Stand-in for the missing framework's actor helpers: SmileActorController (start/stop handle of an
// actor-backed component, with NoController) and the ActorDiagnostics mixin.
package com.iteration3.smile.actor

import akka.actor.{Actor, ActorRef}
import com.iteration3.smile.appLogger

trait SmileActorController {
  def start(): ActorRef
  def stop(): Unit
}

object SmileActorController {
  /** For fixtures and synchronous applies: there is no actor to start or stop. */
  object NoController extends SmileActorController {
    def start(): ActorRef = ActorRef.noSender
    def stop(): Unit = ()
  }
}

/** Logs restarts and unhandled messages of the actor it is mixed into. */
trait ActorDiagnostics extends Actor {
  override def preRestart(reason: Throwable, message: Option[Any]): Unit = {
    appLogger.warn(s"${self.path} restarts after ${reason} while handling ${message.getOrElse("nothing")}")
    super.preRestart(reason, message)
  }

  override def unhandled(message: Any): Unit = {
    appLogger.warn(s"${self.path} did not handle ${message}")
    super.unhandled(message)
  }
}
