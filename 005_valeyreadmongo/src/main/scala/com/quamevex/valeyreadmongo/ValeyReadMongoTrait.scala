/*
 * Defines the module's name, its configuration and its lifecycle. The lifecycle runs the general
 * hook before the server-only hook on start, and the reverse order on stop.
 */
package com.quamevex.valeyreadmongo

import com.iteration3.Smile
import com.iteration3.smile.{Conf, SmileModuleLifeCycle, SmileModuleObject}

trait ValeyReadMongoTrait extends SmileModuleObject {
  val moduleName = "ValeyReadMongo"
  /**
   * Lazy, so the configuration is read on first use, for example when the gateway builds getDb.
   */
  lazy val conf = Conf(moduleName)
  lazy val lifecycle: SmileModuleLifeCycle = Smile.grab[ValeyReadMongoLifeCycle]
}

class ValeyReadMongoLifeCycleTrait extends SmileModuleLifeCycle {
  def start() {
    onStart

    if (Smile.isServerMode) {
      onServerStart
    }
  }

  def stop() {
    if (Smile.isServerMode) {
      onServerStop
    }

    onStop
  }

  protected def onStart() {
  }

  protected def onServerStart() {
  }

  protected def onStop() {
  }

  protected def onServerStop() {
  }
}
