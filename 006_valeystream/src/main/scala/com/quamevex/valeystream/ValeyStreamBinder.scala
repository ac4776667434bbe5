/*
 * Guice module that keeps the parent's singleton bindings of the mover and lifecycle unchanged.
 */
package com.quamevex.valeystream

class ValeyStreamBinder extends AbstractValeyStreamBinder {

  override def configure(): Unit = {
    super.configure()
  }

}
