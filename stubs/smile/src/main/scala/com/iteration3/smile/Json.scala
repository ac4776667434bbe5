// Stand-in for the missing framework's JSON base types: Jsonable, JsonReader, PropertyCollection, JsonConverter.
package com.iteration3.smile

import com.mongodb.{BasicDBList, BasicDBObject, DBObject}
import play.api.libs.json._
import scala.collection.JavaConverters._
import scala.reflect.ClassTag

trait PropertyCollection

trait Jsonable {
  def toJson: JsObject
  def toJsonString(): String = toJson.toString
}

object Jsonable {
  /**
   * A case class whose toJson calls Json.toJson(this) before its companion's untyped jsonWrites is
   * declared finds this Writes instead; it hands on to the companion's jsonWrites when writing.
   */
  implicit def companionWrites[T <: Jsonable](implicit ct: ClassTag[T]): Writes[T] = new Writes[T] {
    def writes(t: T): JsValue = {
      val companion = Class.forName(t.getClass.getName + "$").getField("MODULE$").get(null)
      companion.getClass.getMethod("jsonWrites").invoke(companion).asInstanceOf[Writes[T]].writes(t)
    }
  }
}

trait JsonReader[T] {
  def fromJson(json: JsValue): JsResult[T]

  /**
   * Hands on to the companion's own jsonReads, where that is declared later in the file and untyped: a val, or an
   * object (reached through its class).
   */
  implicit def companionReads: Reads[T] = new Reads[T] {
    def reads(json: JsValue): JsResult[T] = {
      val c = JsonReader.this.getClass
      val r = scala.util.Try(c.getMethod("jsonReads").invoke(JsonReader.this))
        .getOrElse(Class.forName(c.getName + "jsonReads$").getField("MODULE$").get(null))
      r.asInstanceOf[Reads[T]].reads(json)
    }
  }
}

/** Lossless JSON <-> BSON document conversion. */
object JsonConverter {
  def toDbObject(o: JsObject): BasicDBObject = {
    val d = new BasicDBObject()
    o.fields.foreach { case (k, v) => d.put(k, toBson(v)) }
    d
  }

  def toBson(v: JsValue): AnyRef = v match {
    case o: JsObject => toDbObject(o)
    case JsArray(items) => val l = new BasicDBList(); items.foreach(i => l.add(toBson(i))); l
    case JsString(s) => s
    case JsNumber(n) =>
      if (n.isValidInt) Int.box(n.toInt) else if (n.isValidLong) Long.box(n.toLong) else Double.box(n.toDouble)
    case JsBoolean(b) => Boolean.box(b)
    case JsNull => null
  }

  def fromDbObject(o: DBObject): JsObject =
    JsObject(o.keySet.asScala.toSeq.map(k => k -> fromBson(o.get(k))))

  def fromBson(v: Any): JsValue = v match {
    case null => JsNull
    case l: BasicDBList => JsArray(l.asScala.map(fromBson))
    case o: DBObject => fromDbObject(o)
    case l: java.util.List[_] => JsArray(l.asScala.map(fromBson))
    case s: String => JsString(s)
    case i: java.lang.Integer => JsNumber(i.intValue)
    case l: java.lang.Long => JsNumber(l.longValue)
    case d: java.lang.Double => JsNumber(BigDecimal(d.doubleValue))
    case b: java.lang.Boolean => JsBoolean(b)
    case o: org.bson.types.ObjectId => JsString(o.toHexString)
    case d: java.util.Date => JsString(new DateTime(d.getTime).toString)
    case other => JsString(other.toString)
  }
}
