// Stand-in for the missing browser framework com.iteration3.smilejs: a page-wide event bus.
package com.iteration3.smilejs.util

import scala.scalajs.js

object EventBus {
  private val listeners = js.Dictionary[js.Array[js.Function]]()
  /** Calls the event's listeners at once, in the order they were added. */
  def emit(event: String, payload: js.Any): Unit = listeners.get(event).foreach(_.foreach(_.call(js.undefined, payload)))
  def on(event: String, f: js.Function): Unit = listeners.getOrElseUpdate(event, js.Array()).push(f)
  /** Drops every listener of the event. */
  def off(event: String): Unit = listeners.remove(event)
}
