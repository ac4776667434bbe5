/*
 * Tracks task retries in the retry-counter collection, where each document pairs a taskId with an
 * Int counter. toDBObject and the wrapper constructor convert the three fields under matching
 * keys. RetryCounterQuery filters by task or counter through a new RetryCounterReader on the
 * gateway's default DB. RetryCounterUpdate builds updates to the counter, and RetryCounterWriter
 * removes rows. The counter defaults to AbsentValue.IntAbsentValue rather than zero, so a row
 * built without a counter does not start at zero.
 */
package com.quamevex.valeymongo.retrycounter

import com.iteration3.smile.AbsentValue
import com.iteration3.smile.mongo.{BasicDbObjectWrapper, MongoChecker}
import com.iteration3.smile.mongo.query.{Query, Update, UpdateOptionsBuilder}
import com.iteration3.smile.mongo.reader.{CollectionTypes, MongoReader, MongoWriter, RowObject}
import com.mongodb.{BasicDBObject, DB}
import com.quamevex.valeymongo.ValeyMongoGateway
import org.bson.types.ObjectId

/**
 * How often a task has been retried.
 */
case class RetryCounterRow(
  _id: ObjectId = null
  , taskId: ObjectId = null
  , counter: Int = AbsentValue.IntAbsentValue
) extends RowObject {
  /**
   * Reads taskId as an ObjectId and counter as an Int.
   */
  def this(wrapper: BasicDbObjectWrapper) {
    // Each key must match the one toDBObject writes.
    this(
      _id = wrapper.getObjectId("_id")
      , taskId = wrapper.getObjectId("taskId")
      , counter = wrapper.getInt("counter")
    )
  }

  def this(dbObject: BasicDBObject) {
    this(new BasicDbObjectWrapper(dbObject))
  }

  /**
   * Writes counter with putInt, so it is stored as a number that the fieldInt filter below
   * compares against.
   */
  def toDBObject: BasicDBObject = {
    val ret = new BasicDBObject
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putObjectId("_id", _id)
    wrapper.putObjectId("taskId", taskId)
    wrapper.putInt("counter", counter)
    ret
  }

  def check: Map[String, String] = Map()
}

class RetryCounterQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "")
  extends Query[RetryCounterCollectionTypes](query, ps) {
  val collectionName = "retry-counter"

  lazy val _id = fieldObjectId("_id")
  /**
   * Filter on this to find the counter of one task.
   */
  lazy val taskId = fieldObjectId("taskId")
  lazy val counter = fieldInt("counter")

  /**
   * Opens a fresh reader on the default DB for each call.
   */
  def findOne(): Option[RetryCounterRow] = RetryCounterReader().findOne(this)
  def find(): List[RetryCounterRow] = RetryCounterReader().find(this)
  def lazyFind(): Iterator[RetryCounterRow] = RetryCounterReader().lazyFind(this)
  def count(): Long = RetryCounterReader().count(this)
  /**
   * Counts all matches and tests for more than zero.
   */
  def exists(): Boolean = count() > 0
  def notExists(): Boolean = !exists()
}

object RetryCounterQuery {
  def apply() = new RetryCounterQuery
  def withId(id: ObjectId) = new RetryCounterQuery()._id.is(id)
  def findById(id: ObjectId) = withId(id).findOne()
  def idExists(id: ObjectId) = withId(id).exists()
}

class RetryCounterUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
  options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "")
  extends Update[RetryCounterCollectionTypes](update, options, ps) {
  lazy val _id = fieldObjectId("_id")
  lazy val taskId = fieldObjectId("taskId")
  /**
   * Built with fieldInt, so updates set or change the counter as an Int.
   */
  lazy val counter = fieldInt("counter")
}

object RetryCounterUpdate {
  def apply() = new RetryCounterUpdate()
}

class RetryCounterReader(db: DB) extends MongoReader[RetryCounterCollectionTypes](db, "retry-counter")

object RetryCounterReader {
  def apply(db: DB = ValeyMongoGateway.getDb) = new RetryCounterReader(db)
}

class RetryCounterWriter(db: DB) extends MongoWriter[RetryCounterCollectionTypes](db, "retry-counter") {
  def remove() { remove(RetryCounterQuery()) }
  /**
   * new ObjectId throws on a malformed string, before any removal.
   */
  def removeById(id: String) { removeById(new ObjectId(id)) }
  def removeById(id: ObjectId) { remove(RetryCounterQuery()._id.is(id)) }
}

object RetryCounterWriter {
  def apply(db: DB = ValeyMongoGateway.getDb) = new RetryCounterWriter(db)
}

object RetryCounterChecker extends MongoChecker {
  /**
   * Every check is empty, so this always yields an empty map.
   */
  def check = RetryCounterQuery().lazyFind().filter(_.check.nonEmpty)
    .map(row => row._id.toString -> row.check.keySet.mkString("Constraint(", ",", ")")).toMap
}

trait RetryCounterCollectionTypes extends CollectionTypes {
  type Row = RetryCounterRow
  type Query = RetryCounterQuery
  type Update = RetryCounterUpdate
}
