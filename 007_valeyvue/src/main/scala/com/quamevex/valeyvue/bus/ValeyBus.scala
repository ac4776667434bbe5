/*
 * Exposes three calls to JavaScript, under the top-level name ValeyBus, that emit, subscribe to
 * and unsubscribe from the "Valey-taskNameList" event on the shared EventBus.
 */
package com.quamevex.valeyvue.bus

import com.iteration3.smilejs.util.EventBus
import scala.scalajs.js.annotation.JSExport
import scala.scalajs.js

@js.annotation.JSExportTopLevel("ValeyBus")
object ValeyBus {

  @JSExport
  def emitTaskNameList(tasknameList: js.Array[String]) {
    EventBus.emit("Valey-taskNameList", tasknameList)
  }

  @JSExport
  def onTaskNameList(f: js.Function) {
    EventBus.on("Valey-taskNameList", f)
  }

  @JSExport
  def offTaskNameList() {
    EventBus.off("Valey-taskNameList")
  }

}
