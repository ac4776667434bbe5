// Stand-in for the missing framework's Mongo update DSL (com.iteration3.smile.mongo.query): $set, $unset,
// $push and $addToSet collected per field; every field operation returns the update itself.
package com.iteration3.smile.mongo.query

import com.iteration3.smile.{CalendarDate, DateTime}
import com.iteration3.smile.mongo.BasicDbObjectWrapper.toBson
import com.iteration3.smile.mongo.reader.CollectionTypes
import com.iteration3.smile.primitive.SmileEnum
import com.mongodb.BasicDBObject
import org.bson.types.ObjectId

class UpdateOptionsBuilder()

abstract class Update[CT <: CollectionTypes](update: java.util.Map[String, Object], options: UpdateOptionsBuilder, ps: String) {
  /** {"$set": {...}, "$unset": {...}, ...}; empty when nothing was changed */
  def toDBObject: BasicDBObject = new BasicDBObject(update)

  private[query] def op(op: String, k: String, v: AnyRef): CT#Update = {
    if (op == "$set" || op == "$unset") List("$set", "$unset").foreach(o => Option(update.get(o)).foreach(_.asInstanceOf[BasicDBObject].remove(k)))
    if (!update.containsKey(op)) update.put(op, new BasicDBObject())
    update.get(op).asInstanceOf[BasicDBObject].put(k, v)
    this.asInstanceOf[CT#Update]
  }

  private def path(n: String) = if (ps.isEmpty) n else ps + "." + n

  protected def fieldObjectId(n: String) = new UpdateField[CT, ObjectId](this, path(n))
  protected def fieldString(n: String) = new UpdateField[CT, String](this, path(n))
  protected def fieldInt(n: String) = new UpdateField[CT, Int](this, path(n))
  protected def fieldBoolean(n: String) = new UpdateField[CT, Boolean](this, path(n))
  protected def fieldEnum[E <: SmileEnum](n: String) = new UpdateField[CT, E](this, path(n))
  protected def fieldDateTime(n: String) = new UpdateField[CT, DateTime](this, path(n))
  protected def fieldCalendarDate(n: String) = new UpdateField[CT, CalendarDate](this, path(n))
  protected def fieldBasicDBObject(n: String) = new UpdateField[CT, BasicDBObject](this, path(n))
  protected def listField[T](n: String) = new ListUpdateField[CT, T](this, path(n))
}

class UpdateField[CT <: CollectionTypes, V](u: Update[CT], name: String) {
  /** setting null removes the field, as a row that holds null stores nothing */
  def set(v: V): CT#Update = toBson(v) match {
    case null => unset()
    case b => u.op("$set", name, b)
  }
  def unset(): CT#Update = u.op("$unset", name, "")
  protected def op(op: String, v: Any): CT#Update = u.op(op, name, toBson(v))
}

class ListUpdateField[CT <: CollectionTypes, T](u: Update[CT], n: String) extends UpdateField[CT, List[T]](u, n) {
  def push(v: T): CT#Update = op("$push", v)
  def addToSet(v: T): CT#Update = op("$addToSet", v)
}
