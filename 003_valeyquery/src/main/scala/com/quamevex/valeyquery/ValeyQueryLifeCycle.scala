/*
 * Starts the Valey projections on server start and stops them on server stop.
 */
package com.quamevex.valeyquery

class ValeyQueryLifeCycle extends ValeyQueryLifeCycleTrait {

  override def onServerStart(): Unit = {
    startAllProjections()
  }

  override def onServerStop(): Unit = {
    stopAllProjections()
  }

}
