/*
 * On server start it brings up reactors, then processes, then timers, and stops them in reverse
 * order.
 */
package com.quamevex.valeyprocessor

class ValeyProcessorLifeCycle extends ValeyProcessorLifeCycleTrait {	
  override def onServerStart(): Unit = {
    startAllReactors()
    startAllProcesses()
    startAllTimers()
  }
  
  override def onServerStop(): Unit = {
    stopAllTimers()
    stopAllProcesses()
    stopAllReactors()
  }

	
}
