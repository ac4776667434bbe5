// Stand-in for the missing browser framework com.iteration3.smilejs: its package object.
package com.iteration3

import scala.scalajs.js

package object smilejs {
  /** Decodes a bare JSON true/false reply. */
  implicit val fromJsBoolean: FromJs[Boolean] = new FromJs[Boolean] { def fromJs(json: js.Dynamic) = json.asInstanceOf[Boolean] }
}
