// Stand-in for the missing framework's Mongo query DSL (com.iteration3.smile.mongo.query): a query collects
// conditions, sort and limit as its fields are called, and every field operation returns the query itself.
package com.iteration3.smile.mongo.query

import java.util.regex.Pattern
import com.iteration3.smile.{CalendarDate, DateTime}
import com.iteration3.smile.mongo.BasicDbObjectWrapper.toBson
import com.iteration3.smile.mongo.reader.CollectionTypes
import com.iteration3.smile.primitive.SmileEnum
import com.mongodb.{BasicDBList, BasicDBObject, DBObject}
import org.bson.types.ObjectId
import scala.collection.JavaConverters._

/**
 * Conditions on different fields AND together; several operators on one field merge into one
 * sub-document; `or` puts the conditions so far and the other query's under $or. ps prefixes every
 * field name with a path ("ps.name").
 */
abstract class Query[CT <: CollectionTypes](query: java.util.Map[String, Object], ps: String) {
  def collectionName: String

  def findOne(): Option[CT#Row]
  def find(): List[CT#Row]
  def lazyFind(): Iterator[CT#Row]
  def count(): Long
  def exists(): Boolean
  def notExists(): Boolean

  private var sort = new BasicDBObject()
  private var max = 0

  def toDBObject: BasicDBObject = new BasicDBObject(query)
  def sortDBObject: BasicDBObject = sort
  def limitValue: Int = max

  private def self: CT#Query = this.asInstanceOf[CT#Query]

  def limit(n: Int): CT#Query = { max = n; self }

  def or(other: CT#Query): CT#Query = {
    val either = new BasicDBList()
    either.add(toDBObject); either.add(other.toDBObject)
    query.clear(); query.put("$or", either); self
  }

  private[query] def is(k: String, v: AnyRef): CT#Query = { query.put(k, v); self }

  private[query] def op(k: String, op: String, v: AnyRef): CT#Query = {
    query.get(k) match {
      case d: DBObject if d.keySet.asScala.forall(_.startsWith("$")) => d.put(op, v)
      case _ => query.put(k, new BasicDBObject(op, v))
    }
    self
  }

  private[query] def sortBy(k: String, dir: Int): CT#Query = { sort.put(k, Int.box(dir)); self }

  private def path(n: String) = if (ps.isEmpty) n else ps + "." + n

  protected def fieldObjectId(n: String) = new ObjectIdQueryField[CT](this, path(n))
  protected def fieldString(n: String) = new StringQueryField[CT](this, path(n))
  protected def fieldInt(n: String) = new IntQueryField[CT](this, path(n))
  protected def fieldBoolean(n: String) = new BooleanQueryField[CT](this, path(n))
  protected def fieldEnum[E <: SmileEnum](n: String) = new EnumQueryField[CT, E](this, path(n))
  protected def fieldDateTime(n: String) = new DateTimeQueryField[CT](this, path(n))
  protected def fieldCalendarDate(n: String) = new CalendarDateQueryField[CT](this, path(n))
  protected def fieldBasicDBObject(n: String) = new BasicDBObjectQueryField[CT](this, path(n))
  protected def listField[T](n: String) = new ListQueryField[CT, T](this, path(n))
}

class QueryField[CT <: CollectionTypes, V](q: Query[CT], name: String) {
  def is(v: V): CT#Query = q.is(name, toBson(v))
  def in(vs: Seq[V]): CT#Query = q.op(name, "$in", toBson(vs))
  def notIn(vs: Seq[V]): CT#Query = q.op(name, "$nin", toBson(vs))
  def exists(): CT#Query = q.op(name, "$exists", Boolean.box(true))
  def notExists(): CT#Query = q.op(name, "$exists", Boolean.box(false))
  def desc(): CT#Query = q.sortBy(name, -1)
  protected def op(op: String, v: Any): CT#Query = q.op(name, op, toBson(v))
}

class ObjectIdQueryField[CT <: CollectionTypes](q: Query[CT], n: String) extends QueryField[CT, ObjectId](q, n)
class IntQueryField[CT <: CollectionTypes](q: Query[CT], n: String) extends QueryField[CT, Int](q, n)
class BooleanQueryField[CT <: CollectionTypes](q: Query[CT], n: String) extends QueryField[CT, Boolean](q, n)
class EnumQueryField[CT <: CollectionTypes, E <: SmileEnum](q: Query[CT], n: String) extends QueryField[CT, E](q, n)
class DateTimeQueryField[CT <: CollectionTypes](q: Query[CT], n: String) extends QueryField[CT, DateTime](q, n)
/** an array field; is/in match arrays holding the element */
class ListQueryField[CT <: CollectionTypes, T](q: Query[CT], n: String) extends QueryField[CT, T](q, n)

class StringQueryField[CT <: CollectionTypes](q: Query[CT], name: String) extends QueryField[CT, String](q, name) {
  /** the text anywhere in the value, ignoring case */
  def contains(s: String): CT#Query = q.is(name, Pattern.compile(Pattern.quote(s), Pattern.CASE_INSENSITIVE))
}

class CalendarDateQueryField[CT <: CollectionTypes](q: Query[CT], n: String) extends QueryField[CT, CalendarDate](q, n) {
  def before(d: CalendarDate): CT#Query = op("$lt", d)
  def greaterOrEqual(d: CalendarDate): CT#Query = op("$gte", d)
  def lessOrEqual(d: CalendarDate): CT#Query = op("$lte", d)
}

object CalendarDateQueryField {
  /** "yyyy-MM-dd": stored this way, dates order as strings */
  implicit val calendarDateSerializer: CalendarDate => AnyRef = _.toString
}

class BasicDBObjectQueryField[CT <: CollectionTypes](q: Query[CT], n: String) extends QueryField[CT, BasicDBObject](q, n) {
  /** every leaf of o equals the same path under this field: {"a":{"b":1}} matches n.a.b == 1 */
  def matches(o: BasicDBObject): CT#Query = { leaves(n, o).foreach { case (k, v) => q.is(k, v) }; q.asInstanceOf[CT#Query] }

  private def leaves(prefix: String, o: DBObject): Seq[(String, AnyRef)] = o.keySet.asScala.toSeq.flatMap { k =>
    o.get(k) match {
      case d: DBObject if !d.isInstanceOf[java.util.List[_]] => leaves(prefix + "." + k, d)
      case v => Seq(prefix + "." + k -> v)
    }
  }
}
