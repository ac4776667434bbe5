/*
 * Names the module, builds its Conf from that name and grabs its lifecycle lazily from the
 * injector. start runs onStart before onServerStart and stop reverses that order, so server work
 * nests inside the module's lifetime.
 */
package com.quamevex.valeydomain

import com.iteration3.Smile
import com.iteration3.smile.{Conf, SmileModuleLifeCycle, SmileModuleObject}

trait ValeyDomainTrait extends SmileModuleObject {
  val moduleName = "ValeyDomain"

  lazy val conf = Conf(moduleName)

  lazy val lifecycle: SmileModuleLifeCycle = Smile.grab[ValeyDomainLifeCycle]
}

class ValeyDomainLifeCycleTrait extends SmileModuleLifeCycle {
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
}
