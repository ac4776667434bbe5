/*
 * Maps the task-tag rows, each holding one key and one value for a task, to and from the Mongo
 * "task-tag" collection. TaskTagRow converts itself to and from a BasicDBObject through
 * BasicDbObjectWrapper. TaskTagQuery and TaskTagUpdate expose each stored key as a typed field,
 * and the query's find methods run through a TaskTagReader on the gateway's database.
 * TaskTagWriter removes rows by query or id, and TaskTagChecker scans rows for constraint
 * failures. TaskTagCollectionTypes binds the row, query and update types together for the generic
 * reader and writer, so the key strings in all of them must stay the same.
 */
package com.quamevex.valeymongo.tasktag

import com.iteration3.smile.mongo.{BasicDbObjectWrapper, MongoChecker}
import com.iteration3.smile.mongo.query.{Query, Update, UpdateOptionsBuilder}
import com.iteration3.smile.mongo.reader.{CollectionTypes, MongoReader, MongoWriter, RowObject}
import com.mongodb.{BasicDBObject, DB}
import com.quamevex.valeymongo.ValeyMongoGateway
import org.bson.types.ObjectId

/**
 * One row per (task, key, value). flowId is stored under flowEntry_oid, the key the flow clean-up
 * queries by, so there is one stored key for it.
 */
case class TaskTagRow(
  _id: ObjectId = null
  , flowId: ObjectId = null
  , taskEntry_oid: ObjectId = null
  , key: String = null
  , value: String = null
) extends RowObject {
  /**
   * Rebuilds a row from a stored document. Every field except flowId reads the key of its own
   * name.
   */
  def this(wrapper: BasicDbObjectWrapper) {
    // Each key must match the one toDBObject writes.
    this(
      _id = wrapper.getObjectId("_id")
      , flowId = wrapper.getObjectId("flowEntry_oid")
      , taskEntry_oid = wrapper.getObjectId("taskEntry_oid")
      , key = wrapper.getString("key")
      , value = wrapper.getString("value")
    )
  }

  def this(dbObject: BasicDBObject) {
    this(new BasicDbObjectWrapper(dbObject))
  }

  /**
   * The inverse of the wrapper constructor: a row written here and read back through `new
   * TaskTagRow(dbObject)` gives an equal row, as long as both sides use the same five keys.
   */
  def toDBObject: BasicDBObject = {
    val ret = new BasicDBObject
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putObjectId("_id", _id)
    wrapper.putObjectId("flowEntry_oid", flowId)
    wrapper.putObjectId("taskEntry_oid", taskEntry_oid)
    wrapper.putString("key", key)
    wrapper.putString("value", value)
    ret
  }

  /**
   * The row has no constraints, so this empty map means TaskTagChecker reports no row.
   */
  def check: Map[String, String] = Map()
}

class TaskTagQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "")
  extends Query[TaskTagCollectionTypes](query, ps) {
  /**
   * This must equal the collection name passed to TaskTagReader and TaskTagWriter, or queries and
   * writes would go to different collections.
   */
  val collectionName = "task-tag"

  lazy val _id = fieldObjectId("_id")
  /**
   * Named after the stored key, not the row field, so a flow filter reads `flowEntry_oid.is(id)`
   * while its results expose the value as `flowId`.
   */
  lazy val flowEntry_oid = fieldObjectId("flowEntry_oid")
  lazy val taskEntry_oid = fieldObjectId("taskEntry_oid")
  lazy val key = fieldString("key")
  lazy val value = fieldString("value")

  /**
   * Each call builds a fresh reader on the gateway's database and runs this query's accumulated
   * filters.
   */
  def findOne(): Option[TaskTagRow] = TaskTagReader().findOne(this)
  def find(): List[TaskTagRow] = TaskTagReader().find(this)
  def lazyFind(): Iterator[TaskTagRow] = TaskTagReader().lazyFind(this)
  def count(): Long = TaskTagReader().count(this)
  /**
   * exists counts every match rather than stopping at the first one.
   */
  def exists(): Boolean = count() > 0
  def notExists(): Boolean = !exists()
}

object TaskTagQuery {
  def apply() = new TaskTagQuery
  def withId(id: ObjectId) = new TaskTagQuery()._id.is(id)
  def findById(id: ObjectId) = withId(id).findOne()
  def idExists(id: ObjectId) = withId(id).exists()
}

class TaskTagUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
  options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "")
  extends Update[TaskTagCollectionTypes](update, options, ps) {
  lazy val _id = fieldObjectId("_id")
  lazy val flowEntry_oid = fieldObjectId("flowEntry_oid")
  lazy val taskEntry_oid = fieldObjectId("taskEntry_oid")
  lazy val key = fieldString("key")
  lazy val value = fieldString("value")
}

object TaskTagUpdate {
  def apply() = new TaskTagUpdate()
}

class TaskTagReader(db: DB) extends MongoReader[TaskTagCollectionTypes](db, "task-tag")

object TaskTagReader {
  def apply(db: DB = ValeyMongoGateway.getDb) = new TaskTagReader(db)
}

class TaskTagWriter(db: DB) extends MongoWriter[TaskTagCollectionTypes](db, "task-tag") {
  /**
   * An empty query matches every document, so this empties the collection.
   */
  def remove() { remove(TaskTagQuery()) }
  /**
   * `new ObjectId(id)` throws IllegalArgumentException for a string that is not a valid hex
   * ObjectId, so nothing is removed in that case.
   */
  def removeById(id: String) { removeById(new ObjectId(id)) }
  def removeById(id: ObjectId) { remove(TaskTagQuery()._id.is(id)) }
}

object TaskTagWriter {
  def apply(db: DB = ValeyMongoGateway.getDb) = new TaskTagWriter(db)
}

object TaskTagChecker extends MongoChecker {
  /**
   * Walks every row lazily and maps each failing row's id to its failed constraint names, joined
   * as in "Constraint(a,b)". A row whose check is empty is dropped.
   */
  def check = TaskTagQuery().lazyFind().filter(_.check.nonEmpty)
    .map(row => row._id.toString -> row.check.keySet.mkString("Constraint(", ",", ")")).toMap
}

trait TaskTagCollectionTypes extends CollectionTypes {
  type Row = TaskTagRow
  type Query = TaskTagQuery
  type Update = TaskTagUpdate
}
