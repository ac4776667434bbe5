// Stand-in for the missing browser framework com.iteration3.smilejs: the JSON codec type classes.
package com.iteration3.smilejs

import scala.scalajs.js

trait ToJs[T] { def toJs(t: T): js.Dynamic }

trait FromJs[T] { def fromJs(json: js.Dynamic): T }
