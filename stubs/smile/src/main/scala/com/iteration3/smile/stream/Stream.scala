// Stand-in for the missing framework's event stream: events, their context, handlers, state holders and
// the stable-event actor. The writer itself is in StreamWriter.scala.
package com.iteration3.smile.stream

import akka.actor.Actor
import com.iteration3.smile.DateTime
import com.iteration3.smile.actor.SmileActorController

trait Event {
  /** The typed event this one stands for; a stored event that cannot be read resolves to PastEvent. */
  def resolve: Event = this
}

/** An event that is in the stream but no longer readable as a known event; handlers ignore it. */
case object PastEvent extends Event

/** Metadata a command puts on the events it raises. */
case class Tagging()

/** Where an event sits in its stream (1-based, gap-free), when it was appended and its tagging. */
class EventContext(val seqNo: Long, val timestamp: DateTime, val tagging: Option[Tagging])

trait StreamHandler {
  /** true when the event was handled or ignored, false when handling it failed */
  def handleGeneric(event: Event, context: EventContext, actorController: SmileActorController): Boolean
}

trait StateReader[S] {
  def state: S
}

/** Starts at initState; afterwards holds the latest state given to update. */
abstract class StateHolder[S] {
  def initState: S
  private var current: Option[S] = None
  def state: S = synchronized { current.getOrElse { val s = initState; current = Some(s); s } }
  def update(s: S): Unit = synchronized { current = Some(s) }
}

/**
 * Moves appended events into the stable part of the stream that projectors replay. This stand-in's
 * StreamWriter numbers and stores each event under its lock before append returns, so an appended event
 * is stable at once and there is nothing left to move: the actor only has to exist while the stream runs.
 */
abstract class StreamStableEventActor extends Actor {
  protected def streamWriter: StreamWriter
  def receive: Receive = Actor.emptyBehavior
}
