package smilejs.com.quamevex.valeyreaddata.data

import scala.scalajs.js

/**
 * Browser twin of com.quamevex.valeyreaddata.data: the same classes and JSON keys as 004. The
 * server writes None as null, so null and a missing key both read as None, Nil or the default.
 * Dates travel as ISO-8601 strings. toJson leaves out None keys.
 */
private[data] object MirrorJson {
  def has(v: js.Dynamic): Boolean = v != null && !js.isUndefined(v)
  def opt[T](v: js.Dynamic): Option[T] = if (has(v)) Some(v.asInstanceOf[T]) else None
  def list[T](v: js.Dynamic)(f: js.Dynamic => T): List[T] = if (has(v)) v.asInstanceOf[js.Array[js.Dynamic]].toList.map(f) else Nil
  def date(v: js.Dynamic): js.Date = new js.Date(v.asInstanceOf[String])
  def put(o: js.Dynamic, key: String, v: Option[Any]): Unit = v.foreach(x => o.updateDynamic(key)(x.asInstanceOf[js.Any]))
}
