/*
 * Persists flow tags in the flow-tag collection. Each document pairs a flow, by flowEntry_oid,
 * with one key and one value, so a flow with three tags has three documents. toDBObject and the
 * wrapper constructor convert rows under the same four keys. FlowTagQuery filters by flow, key or
 * value and runs through a new FlowTagReader on the gateway's default DB. FlowTagUpdate builds
 * updates, and FlowTagWriter removes all tags or one by id.
 */
package com.quamevex.valeymongo.flowtag

import com.iteration3.smile.mongo.{BasicDbObjectWrapper, MongoChecker}
import com.iteration3.smile.mongo.query.{Query, Update, UpdateOptionsBuilder}
import com.iteration3.smile.mongo.reader.{CollectionTypes, MongoReader, MongoWriter, RowObject}
import com.mongodb.{BasicDBObject, DB}
import com.quamevex.valeymongo.ValeyMongoGateway
import org.bson.types.ObjectId

/**
 * One row per (flow, key, value).
 */
case class FlowTagRow(
  _id: ObjectId = null
  , flowEntry_oid: ObjectId = null
  , key: String = null
  , value: String = null
) extends RowObject {
  /**
   * Reads both ids as ObjectIds and key and value as strings; none of the fields is optional.
   */
  def this(wrapper: BasicDbObjectWrapper) {
    // Each key must match the one toDBObject writes.
    this(
      _id = wrapper.getObjectId("_id")
      , flowEntry_oid = wrapper.getObjectId("flowEntry_oid")
      , key = wrapper.getString("key")
      , value = wrapper.getString("value")
    )
  }

  def this(dbObject: BasicDBObject) {
    this(new BasicDbObjectWrapper(dbObject))
  }

  /**
   * Writes a new document; flowEntry_oid is stored as an ObjectId, so filters on it must be given
   * ObjectIds, not strings.
   */
  def toDBObject: BasicDBObject = {
    val ret = new BasicDBObject
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putObjectId("_id", _id)
    wrapper.putObjectId("flowEntry_oid", flowEntry_oid)
    wrapper.putString("key", key)
    wrapper.putString("value", value)
    ret
  }

  def check: Map[String, String] = Map()
}

class FlowTagQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "")
  extends Query[FlowTagCollectionTypes](query, ps) {
  val collectionName = "flow-tag"

  lazy val _id = fieldObjectId("_id")
  /**
   * Filter on this to get every tag of one flow, one row per key and value.
   */
  lazy val flowEntry_oid = fieldObjectId("flowEntry_oid")
  lazy val key = fieldString("key")
  lazy val value = fieldString("value")

  /**
   * Each call opens a new FlowTagReader on the default DB.
   */
  def findOne(): Option[FlowTagRow] = FlowTagReader().findOne(this)
  def find(): List[FlowTagRow] = FlowTagReader().find(this)
  def lazyFind(): Iterator[FlowTagRow] = FlowTagReader().lazyFind(this)
  def count(): Long = FlowTagReader().count(this)
  /**
   * Counts every match and tests for more than zero.
   */
  def exists(): Boolean = count() > 0
  def notExists(): Boolean = !exists()
}

object FlowTagQuery {
  def apply() = new FlowTagQuery
  /**
   * Starts from an empty query, so the result matches at most the one document with that _id.
   */
  def withId(id: ObjectId) = new FlowTagQuery()._id.is(id)
  def findById(id: ObjectId) = withId(id).findOne()
  def idExists(id: ObjectId) = withId(id).exists()
}

class FlowTagUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
  options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "")
  extends Update[FlowTagCollectionTypes](update, options, ps) {
  lazy val _id = fieldObjectId("_id")
  lazy val flowEntry_oid = fieldObjectId("flowEntry_oid")
  lazy val key = fieldString("key")
  lazy val value = fieldString("value")
}

object FlowTagUpdate {
  def apply() = new FlowTagUpdate()
}

class FlowTagReader(db: DB) extends MongoReader[FlowTagCollectionTypes](db, "flow-tag")

object FlowTagReader {
  def apply(db: DB = ValeyMongoGateway.getDb) = new FlowTagReader(db)
}

class FlowTagWriter(db: DB) extends MongoWriter[FlowTagCollectionTypes](db, "flow-tag") {
  /**
   * Passes an empty query, so it removes every tag that query matches.
   */
  def remove() { remove(FlowTagQuery()) }
  /**
   * Parses the string first; new ObjectId rejects a malformed string with
   * IllegalArgumentException.
   */
  def removeById(id: String) { removeById(new ObjectId(id)) }
  def removeById(id: ObjectId) { remove(FlowTagQuery()._id.is(id)) }
}

object FlowTagWriter {
  def apply(db: DB = ValeyMongoGateway.getDb) = new FlowTagWriter(db)
}

object FlowTagChecker extends MongoChecker {
  /**
   * Every row's check is empty, so this walks the rows the empty query matches but returns an
   * empty map.
   */
  def check = FlowTagQuery().lazyFind().filter(_.check.nonEmpty)
    .map(row => row._id.toString -> row.check.keySet.mkString("Constraint(", ",", ")")).toMap
}

trait FlowTagCollectionTypes extends CollectionTypes {
  type Row = FlowTagRow
  type Query = FlowTagQuery
  type Update = FlowTagUpdate
}
