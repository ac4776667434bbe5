/*
 * Server-mode hooks start and stop the stable event mover through Smile.grab.
 */
package com.quamevex.valeystream

import com.iteration3.Smile

class ValeyStreamLifeCycle extends ValeyStreamLifeCycleTrait {

  /**
   * Called only in server mode, from ValeyStreamLifeCycleTrait.start.
   */
  override def onServerStart(): Unit = {
    Smile.grab[ValeyStreamStableEventMover].start()
  }

  /**
   * Both hooks grab the mover bound as a singleton, so stop reaches the same instance that start
   * started.
   */
  override def onServerStop(): Unit = {
    Smile.grab[ValeyStreamStableEventMover].stop()
  }

}
