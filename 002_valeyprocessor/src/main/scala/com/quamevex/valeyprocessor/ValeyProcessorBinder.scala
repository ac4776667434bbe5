/*
 * Concrete module that adds nothing beyond the inherited bindings.
 */
package com.quamevex.valeyprocessor

class ValeyProcessorBinder extends AbstractValeyProcessorBinder {
  override def configure(): Unit = {
    super.configure()
  }
}
