// Stand-in for the missing browser framework com.iteration3.smilejs: toasts through the page's global toastr.
package com.iteration3.smilejs.util

import scala.scalajs.js

object Toastr {
  def success(msg: String): Unit = js.Dynamic.global.toastr.success(msg)
  def error(msg: String): Unit = js.Dynamic.global.toastr.error(msg)
}
