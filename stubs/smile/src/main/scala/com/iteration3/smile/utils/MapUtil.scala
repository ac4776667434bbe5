// Stand-in for the missing framework's MapUtil: a request's data map as JSON.
package com.iteration3.smile.utils

import play.api.libs.json._

object MapUtil {
  implicit def toJson(data: Map[String, Any]): JsValue = JsObject(data.toSeq.map { case (k, v) => k -> value(v) })

  private def value(v: Any): JsValue = v match {
    case null | None => JsNull
    case Some(x) => value(x)
    case j: JsValue => j
    case s: String => JsString(s)
    case i: Int => JsNumber(i)
    case l: Long => JsNumber(l)
    case d: Double => JsNumber(d)
    case d: BigDecimal => JsNumber(d)
    case b: Boolean => JsBoolean(b)
    case o: org.bson.types.ObjectId => JsString(o.toHexString)
    case m: Map[_, _] => toJson(m.map { case (k, x) => k.toString -> x })
    case s: Iterable[_] => JsArray(s.toSeq.map(value))
    case a: Array[_] => JsArray(a.toSeq.map(value))
    case other => JsString(other.toString)
  }
}
