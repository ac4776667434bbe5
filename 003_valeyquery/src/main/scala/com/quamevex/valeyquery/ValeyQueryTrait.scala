/*
 * Holds the ValeyQuery module name, its configuration and its lifecycle; each lazy value is built
 * on first access.
 */
package com.quamevex.valeyquery

import com.iteration3.Smile
import com.iteration3.smile.{Conf, SmileModuleLifeCycle, SmileModuleObject}

trait ValeyQueryTrait extends SmileModuleObject {

  val moduleName = "ValeyQuery"

  // Conf
  lazy val conf = Conf(moduleName)

  // LifeCycle
  lazy val lifecycle: SmileModuleLifeCycle = Smile.grab[ValeyQueryLifeCycle]

}
