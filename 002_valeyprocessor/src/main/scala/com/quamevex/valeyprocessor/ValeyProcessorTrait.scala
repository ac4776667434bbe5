/*
 * Gives the module object its name, a lazily built configuration and a lifecycle, and defines a
 * lifecycle base. The base's start and stop run optional hooks and add server-only hooks when
 * Smile is in server mode. Stop mirrors start, running server teardown before onStop.
 */
package com.quamevex.valeyprocessor

import com.iteration3.Smile
import com.iteration3.smile.Conf
import com.iteration3.smile.SmileModuleLifeCycle
import com.iteration3.smile.SmileModuleObject
import com.iteration3.smile.temporal.TimerSystem
import com.quamevex.valeyprocessor.processor.background.BackgroundProcessor

trait ValeyProcessorTrait extends SmileModuleObject {
  val moduleName = "ValeyProcessor"

  lazy val conf = Conf(moduleName)
  lazy val lifecycle: SmileModuleLifeCycle = Smile.grab[ValeyProcessorLifeCycle]
}

class ValeyProcessorLifeCycleTrait extends SmileModuleLifeCycle {
  def start(): Unit = {
    onStart()
    if (Smile.isServerMode)
      onServerStart()
  }

  def stop(): Unit = {
    if (Smile.isServerMode)
      onServerStop()
    onStop()
  }

  protected def onStart(): Unit = {}
  protected def onServerStart(): Unit = {}
  protected def onStop(): Unit = {}
  protected def onServerStop(): Unit = {}

  def startAllProcesses(): Unit = {
    // The background processor runs unless "processor.Background.run" is false. The stop path
    // checks the same key, so a disabled processor is never stopped.
    if (ValeyProcessorObject.conf.getBoolean("processor.Background.run").getOrElse(true)) {
      val p: BackgroundProcessor = Smile.grab[BackgroundProcessor]
      p.start()
    }
  }

  def stopAllProcesses(): Unit = {
    if (ValeyProcessorObject.conf.getBoolean("processor.Background.run").getOrElse(true)) {
      val p: BackgroundProcessor = Smile.grab[BackgroundProcessor]
      p.stop()
    }
  }

  /**
   * One timer system per lifecycle instance, created at construction and driven by the timer start
   * and stop methods.
   */
  private val timerSystem = new TimerSystem("ValeyProcessor")

  def startAllTimers(): Unit = {
    timerSystem.start()
  }
  
  def stopAllTimers(): Unit = {
    timerSystem.stop()
  }

  def startAllReactors(): Unit = {

  }

  def stopAllReactors(): Unit = {

  }
}
