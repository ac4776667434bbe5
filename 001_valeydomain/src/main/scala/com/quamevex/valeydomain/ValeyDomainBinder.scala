/*
 * Installs exactly the bindings of AbstractValeyDomainBinder and adds none of its own.
 */
package com.quamevex.valeydomain

class ValeyDomainBinder extends AbstractValeyDomainBinder {

  override def configure(): Unit = {
    super.configure()
  }

}
