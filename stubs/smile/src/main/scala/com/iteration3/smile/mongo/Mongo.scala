// Stand-in for the missing framework's Mongo layer (com.iteration3.smile.mongo): gateway, module metadata,
// checker and the typed wrapper rows read and write their fields through.
package com.iteration3.smile.mongo

import com.iteration3.smile.{AbsentValue, CalendarDate, DateTime}
import com.iteration3.smile.mongo.query.CalendarDateQueryField.calendarDateSerializer
import com.iteration3.smile.primitive.{SmileEnum, SmileEnumObject}
import com.mongodb.{BasicDBList, BasicDBObject, DB}
import org.bson.types.ObjectId
import scala.collection.JavaConverters._

trait MongoGateway {
  def getDb: DB
}

trait MongoChecker {
  /** row id -> "Constraint(a,b)" for every row that fails a constraint */
  def check: Map[String, String]
}

trait MongoMeta {
  def moduleName: String
  def gateway: MongoGateway
  def collectionNameMap: Map[String, String]
  def collectionCheckerMap: Map[String, MongoChecker]
  def ensureAllIndices(): Unit
  def ensureIndices(collectionName: String): Unit
  def syncRows(): Unit
}

/**
 * Typed access to a stored document. A missing key reads as null / None / Nil / IntAbsentValue, and
 * null / None / IntAbsentValue are not stored at all, so presence flags can be queried with exists.
 * Enums are stored by id, DateTime as a BSON date, CalendarDate as "yyyy-MM-dd".
 */
class BasicDbObjectWrapper(val dbObject: BasicDBObject) {
  private def get(k: String): Option[AnyRef] = Option(dbObject.get(k))
  private def put(k: String, v: Any): Unit = BasicDbObjectWrapper.toBson(v) match {
    case null =>
    case b => dbObject.put(k, b)
  }

  def getObjectId(k: String): ObjectId = getObjectIdOption(k).orNull
  def getObjectIdOption(k: String): Option[ObjectId] = get(k).map(_.asInstanceOf[ObjectId])
  def getString(k: String): String = getStringOption(k).orNull
  def getStringOption(k: String): Option[String] = get(k).map(_.toString)
  def getInt(k: String): Int = get(k).map(_.asInstanceOf[Number].intValue).getOrElse(AbsentValue.IntAbsentValue)
  def getBooleanOption(k: String): Option[Boolean] = get(k).map(_.asInstanceOf[java.lang.Boolean].booleanValue)
  def getEnum(k: String, e: SmileEnumObject): e.EnumType = get(k).map(v => e.withId(v.toString)).getOrElse(null.asInstanceOf[e.EnumType])
  def getBasicDBObject(k: String): BasicDBObject = getBasicDBObjectOption(k).orNull
  def getBasicDBObjectOption(k: String): Option[BasicDBObject] = get(k).map(_.asInstanceOf[BasicDBObject])
  def getStringList(k: String): List[String] = get(k).map(_.asInstanceOf[java.util.List[_]].asScala.map(_.toString).toList).getOrElse(Nil)
  def getDateTime(k: String): DateTime = getDateTimeOption(k).orNull
  def getDateTimeOption(k: String): Option[DateTime] = get(k).map(d => DateTime(d.asInstanceOf[java.util.Date]))
  def getCalendarDate(k: String): CalendarDate = get(k).map(s => new CalendarDate(java.time.LocalDate.parse(s.toString))).orNull

  def putObjectId(k: String, v: ObjectId): Unit = put(k, v)
  def putObjectIdOption(k: String, v: Option[ObjectId]): Unit = put(k, v)
  def putString(k: String, v: String): Unit = put(k, v)
  def putStringOption(k: String, v: Option[String]): Unit = put(k, v)
  def putInt(k: String, v: Int): Unit = if (v != AbsentValue.IntAbsentValue) put(k, v)
  def putBooleanOption(k: String, v: Option[Boolean]): Unit = put(k, v)
  def putEnum(k: String, v: SmileEnum): Unit = put(k, v)
  def putBasicDBObject(k: String, v: BasicDBObject): Unit = put(k, v)
  def putBasicDBObjectOption(k: String, v: Option[BasicDBObject]): Unit = put(k, v)
  def putStringList(k: String, v: List[String]): Unit = put(k, v)
  def putDateTime(k: String, v: DateTime): Unit = put(k, v)
  def putDateTimeOption(k: String, v: Option[DateTime]): Unit = put(k, v)
  def putCalendarDate(k: String, v: CalendarDate): Unit = put(k, v)
}

object BasicDbObjectWrapper {
  /** A Scala value as it is stored and queried; null and None give null. */
  def toBson(v: Any): AnyRef = v match {
    case null | None => null
    case Some(x) => toBson(x)
    case e: SmileEnum => e.id
    case d: DateTime => d.toDate
    case d: CalendarDate => calendarDateSerializer(d)
    case l: Seq[_] => val b = new BasicDBList(); l.foreach(x => b.add(toBson(x))); b
    case x => x.asInstanceOf[AnyRef]
  }
}
