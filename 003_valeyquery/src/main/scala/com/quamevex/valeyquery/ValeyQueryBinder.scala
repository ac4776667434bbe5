/*
 * Concrete module that adds nothing to the inherited bindings.
 */
package com.quamevex.valeyquery

class ValeyQueryBinder extends AbstractValeyQueryBinder {

  override def configure(): Unit = {
    super.configure()

  }

}
