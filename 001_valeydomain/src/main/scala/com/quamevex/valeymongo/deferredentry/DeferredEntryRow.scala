/*
 * Stores deferral records in "deferred-entry", with the usual row codec, typed query and update
 * builders, reader, writer and checker. Rows are looked up by taskId, which ValeyMongoMeta indexes
 * as taskIdIndx. counter and timestamp are written back as they were read, while checkAgain
 * defaults to false whenever a stored document lacks it.
 */
package com.quamevex.valeymongo.deferredentry

import com.iteration3.smile.{AbsentValue, DateTime}
import com.iteration3.smile.mongo.{BasicDbObjectWrapper, MongoChecker}
import com.iteration3.smile.mongo.query.{Query, Update, UpdateOptionsBuilder}
import com.iteration3.smile.mongo.reader.{CollectionTypes, MongoReader, MongoWriter, RowObject}
import com.mongodb.{BasicDBObject, DB}
import com.quamevex.valeymongo.ValeyMongoGateway
import org.bson.types.ObjectId

/**
 * At most one row per deferred task: check it again (checkAgain) at timestamp; counter counts the
 * deferrals so far and fqTaskName is the flow name and task name joined by a dot.
 */
case class DeferredEntryRow(
  _id: ObjectId = null
  , taskId: ObjectId = null
  , flowId: ObjectId = null
  , counter: Int = AbsentValue.IntAbsentValue
  , checkAgain: Boolean = false
  , fqTaskName: String = null
  , timestamp: DateTime = null
) extends RowObject {
  /**
   * checkAgain is the only optional read here: a missing key becomes false.
   */
  def this(wrapper: BasicDbObjectWrapper) {
    // Each key must match the one toDBObject writes.
    this(
      _id = wrapper.getObjectId("_id")
      , taskId = wrapper.getObjectId("taskId")
      , flowId = wrapper.getObjectId("flowId")
      , counter = wrapper.getInt("counter")
      , checkAgain = wrapper.getBooleanOption("checkAgain").getOrElse(false)
      , fqTaskName = wrapper.getString("fqTaskName")
      , timestamp = wrapper.getDateTime("timestamp")
    )
  }

  def this(dbObject: BasicDBObject) {
    this(new BasicDbObjectWrapper(dbObject))
  }

  /**
   * Writes checkAgain wrapped in Some, so every saved document carries it explicitly even if it
   * was absent when read.
   */
  def toDBObject: BasicDBObject = {
    val ret = new BasicDBObject
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putObjectId("_id", _id)
    wrapper.putObjectId("taskId", taskId)
    wrapper.putObjectId("flowId", flowId)
    // counter goes out as is, including AbsentValue.IntAbsentValue when a row was built without
    // one.
    wrapper.putInt("counter", counter)
    wrapper.putBooleanOption("checkAgain", Some(checkAgain))
    wrapper.putString("fqTaskName", fqTaskName)
    wrapper.putDateTime("timestamp", timestamp)
    ret
  }

  /**
   * No constraints are declared, so DeferredEntryChecker finds nothing.
   */
  def check: Map[String, String] = Map()
}

/**
 * Criteria are kept in insertion order; a taskId criterion matches the taskIdIndx index that
 * ValeyMongoMeta creates.
 */
class DeferredEntryQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "")
  extends Query[DeferredEntryCollectionTypes](query, ps) {
  val collectionName = "deferred-entry"

  lazy val _id = fieldObjectId("_id")
  lazy val taskId = fieldObjectId("taskId")
  lazy val flowId = fieldObjectId("flowId")
  lazy val counter = fieldInt("counter")
  /**
   * A document lacking checkAgain is read as false, but a query for false does not match the
   * absent key until syncRows rewrites the document with an explicit false.
   */
  lazy val checkAgain = fieldBoolean("checkAgain")
  lazy val fqTaskName = fieldString("fqTaskName")
  lazy val timestamp = fieldDateTime("timestamp")

  def findOne(): Option[DeferredEntryRow] = DeferredEntryReader().findOne(this)
  def find(): List[DeferredEntryRow] = DeferredEntryReader().find(this)
  def lazyFind(): Iterator[DeferredEntryRow] = DeferredEntryReader().lazyFind(this)
  /**
   * Each count runs through a fresh reader; exists and notExists build on it.
   */
  def count(): Long = DeferredEntryReader().count(this)
  def exists(): Boolean = count() > 0
  def notExists(): Boolean = !exists()
}

object DeferredEntryQuery {
  def apply() = new DeferredEntryQuery
  def withId(id: ObjectId) = new DeferredEntryQuery()._id.is(id)
  def findById(id: ObjectId) = withId(id).findOne()
  def idExists(id: ObjectId) = withId(id).exists()
}

class DeferredEntryUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
  options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "")
  extends Update[DeferredEntryCollectionTypes](update, options, ps) {
  lazy val _id = fieldObjectId("_id")
  lazy val taskId = fieldObjectId("taskId")
  lazy val flowId = fieldObjectId("flowId")
  lazy val counter = fieldInt("counter")
  lazy val checkAgain = fieldBoolean("checkAgain")
  lazy val fqTaskName = fieldString("fqTaskName")
  lazy val timestamp = fieldDateTime("timestamp")
}

object DeferredEntryUpdate {
  def apply() = new DeferredEntryUpdate()
}

class DeferredEntryReader(db: DB) extends MongoReader[DeferredEntryCollectionTypes](db, "deferred-entry")

object DeferredEntryReader {
  def apply(db: DB = ValeyMongoGateway.getDb) = new DeferredEntryReader(db)
}

class DeferredEntryWriter(db: DB) extends MongoWriter[DeferredEntryCollectionTypes](db, "deferred-entry") {
  def remove() { remove(DeferredEntryQuery()) }
  /**
   * Parses the hex string first, so an invalid one throws before any delete runs.
   */
  def removeById(id: String) { removeById(new ObjectId(id)) }
  def removeById(id: ObjectId) { remove(DeferredEntryQuery()._id.is(id)) }
}

object DeferredEntryWriter {
  def apply(db: DB = ValeyMongoGateway.getDb) = new DeferredEntryWriter(db)
}

object DeferredEntryChecker extends MongoChecker {
  /**
   * Keys a failing row by its hex id; for example, constraint keys x and y give "Constraint(x,y)".
   */
  def check = DeferredEntryQuery().lazyFind().filter(_.check.nonEmpty)
    .map(row => row._id.toString -> row.check.keySet.mkString("Constraint(", ",", ")")).toMap
}

/**
 * Tells the generic MongoReader, MongoWriter, Query and Update bases the row, query and update
 * types of this collection.
 */
trait DeferredEntryCollectionTypes extends CollectionTypes {
  type Row = DeferredEntryRow
  type Query = DeferredEntryQuery
  type Update = DeferredEntryUpdate
}
