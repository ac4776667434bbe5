/*
 * Base lifecycle whose general hooks always run, while its server hooks run only in server mode.
 * Stopping runs the hooks in reverse order of starting.
 */
package com.quamevex.valeyquery

import com.iteration3.Smile
import com.iteration3.smile.SmileModuleLifeCycle
import com.quamevex.valeyquery.projector.valey.ValeyProjector

class ValeyQueryLifeCycleTrait extends SmileModuleLifeCycle {

  def start(): Unit = {
    onStart()
    if (Smile.isServerMode()) {
      onServerStart()
    }
  }

  def stop(): Unit = {
    if (Smile.isServerMode()) {
      onServerStop()
    }
    onStop()
  }

  protected def onStart(): Unit = {}

  protected def onServerStart(): Unit = {}

  protected def onStop(): Unit = {}

  protected def onServerStop(): Unit = {}

  def startAllProjections(): Unit = {
    // If projector.Valey.run is absent, it counts as true, so the projector runs unless the flag
    // is set to false.
    if (ValeyQueryObject.conf.getBoolean("projector.Valey.run").getOrElse(true)) {
      Smile.grab[ValeyProjector].start()
    }
  }

  def stopAllProjections(): Unit = {
    if (ValeyQueryObject.conf.getBoolean("projector.Valey.run").getOrElse(true)) {
      Smile.grab[ValeyProjector].stop()
    }
  }
}
