// Stand-in for the missing browser framework com.iteration3.smilejs: navigation through the page's
// vue-router instance, which the page puts in window.router.
package com.iteration3.smilejs.util

import scala.scalajs.js

object VueRouter {
  def param(kv: (String, Any)*): RouteBuilder = new RouteBuilder().param(kv: _*)
  def name(n: String): RouteBuilder = new RouteBuilder().name(n)
}

/** Collects a named route and its params; push() calls router.push({name, params}). */
final class RouteBuilder {
  private var routeName: String = _
  private val params = js.Dictionary[js.Any]()
  def param(kv: (String, Any)*): RouteBuilder = { kv.foreach(p => params(p._1) = p._2.asInstanceOf[js.Any]); this }
  def name(n: String): RouteBuilder = { routeName = n; this }
  def push(): Unit = js.Dynamic.global.router.push(js.Dynamic.literal(name = routeName, params = params))
}
