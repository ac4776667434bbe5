/*
 * Wires the SolriDor module into Smile. Conf and lifecycle are built lazily on first use, and the
 * lifecycle runs server-only hooks when Smile reports server mode.
 */
package solridor

import com.iteration3.Smile
import com.iteration3.smile.{Conf, SmileModuleLifeCycle, SmileModuleObject}

trait SolriDorTrait extends SmileModuleObject {
  override val moduleName: String = "SolriDor"

  override lazy val conf: Conf = Conf(moduleName)
  override lazy val lifecycle: SmileModuleLifeCycle = Smile.grab[SolriDorLifeCycle]
}

class SolriDorLifeCycleTrait extends com.iteration3.smile.SmileModuleLifeCycle {

  def start(): Unit = {
    onStart()
    if (Smile.isServerMode) {
      onServerStart()
    }
  }

  /**
   * Stop mirrors start: the server hook runs before onStop, so teardown reverses the order of
   * setup.
   */
  def stop(): Unit = {
    if (Smile.isServerMode) {
      onServerStop()
    }
    onStop()
  }

  //override these as needed
  protected def onStart(): Unit = {}

  protected def onServerStart(): Unit = {}

  protected def onStop(): Unit = {}

  protected def onServerStop(): Unit = {}
}
