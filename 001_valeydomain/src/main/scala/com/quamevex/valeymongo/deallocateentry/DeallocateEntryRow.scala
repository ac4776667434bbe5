/*
 * Persists deallocation records in "deallocate-entry". DeallocateEntryRow round-trips through
 * BasicDbObjectWrapper, DeallocateEntryQuery adds criteria by field and runs them through a fresh
 * reader, and DeallocateEntryWriter saves and removes rows. FlowRepoCode queries the collection by
 * taskId and assignedUserName to keep a task away from the user who gave it back. Repeated
 * deallocations by the same user add rows, and one row is enough to exclude the task.
 */
package com.quamevex.valeymongo.deallocateentry

import com.iteration3.smile.mongo.{BasicDbObjectWrapper, MongoChecker}
import com.iteration3.smile.mongo.query.{Query, Update, UpdateOptionsBuilder}
import com.iteration3.smile.mongo.reader.{CollectionTypes, MongoReader, MongoWriter, RowObject}
import com.mongodb.{BasicDBObject, DB}
import com.quamevex.valeymongo.ValeyMongoGateway
import org.bson.types.ObjectId

/**
 * Who gave a task back: one row per deallocation, with the user the task was assigned to.
 */
case class DeallocateEntryRow(
  _id: ObjectId = null
  , flowEntry_oid: ObjectId = null
  , taskId: ObjectId = null
  , assignedUserName: String = null
) extends RowObject {
  def this(wrapper: BasicDbObjectWrapper) {
    // Each key must match the one toDBObject writes.
    this(
      _id = wrapper.getObjectId("_id")
      , flowEntry_oid = wrapper.getObjectId("flowEntry_oid")
      , taskId = wrapper.getObjectId("taskId")
      , assignedUserName = wrapper.getString("assignedUserName")
    )
  }

  def this(dbObject: BasicDBObject) {
    this(new BasicDbObjectWrapper(dbObject))
  }

  def toDBObject: BasicDBObject = {
    val ret = new BasicDBObject
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putObjectId("_id", _id)
    wrapper.putObjectId("flowEntry_oid", flowEntry_oid)
    wrapper.putObjectId("taskId", taskId)
    wrapper.putString("assignedUserName", assignedUserName)
    ret
  }

  /**
   * Declares no constraints, so DeallocateEntryChecker reports nothing.
   */
  def check: Map[String, String] = Map()
}

/**
 * ValeyMongoMeta defines no index for this collection, while FlowRepoCode runs one taskId and
 * assignedUserName count per pull candidate.
 */
class DeallocateEntryQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "")
  extends Query[DeallocateEntryCollectionTypes](query, ps) {
  /**
   * Matches the collection name in DeallocateEntryReader, DeallocateEntryWriter and
   * ValeyMongoMeta.
   */
  val collectionName = "deallocate-entry"

  lazy val _id = fieldObjectId("_id")
  lazy val flowEntry_oid = fieldObjectId("flowEntry_oid")
  lazy val taskId = fieldObjectId("taskId")
  lazy val assignedUserName = fieldString("assignedUserName")

  def findOne(): Option[DeallocateEntryRow] = DeallocateEntryReader().findOne(this)
  def find(): List[DeallocateEntryRow] = DeallocateEntryReader().find(this)
  def lazyFind(): Iterator[DeallocateEntryRow] = DeallocateEntryReader().lazyFind(this)
  /**
   * notExists, used when pulling, compares this count with zero, so it is false as soon as one row
   * matches.
   */
  def count(): Long = DeallocateEntryReader().count(this)
  def exists(): Boolean = count() > 0
  def notExists(): Boolean = !exists()
}

object DeallocateEntryQuery {
  def apply() = new DeallocateEntryQuery
  /**
   * withId returns a query, so further criteria can still be chained before findOne or exists.
   */
  def withId(id: ObjectId) = new DeallocateEntryQuery()._id.is(id)
  def findById(id: ObjectId) = withId(id).findOne()
  def idExists(id: ObjectId) = withId(id).exists()
}

class DeallocateEntryUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
  options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "")
  extends Update[DeallocateEntryCollectionTypes](update, options, ps) {
  lazy val _id = fieldObjectId("_id")
  lazy val flowEntry_oid = fieldObjectId("flowEntry_oid")
  lazy val taskId = fieldObjectId("taskId")
  lazy val assignedUserName = fieldString("assignedUserName")
}

object DeallocateEntryUpdate {
  def apply() = new DeallocateEntryUpdate()
}

class DeallocateEntryReader(db: DB) extends MongoReader[DeallocateEntryCollectionTypes](db, "deallocate-entry")

object DeallocateEntryReader {
  /**
   * Each call builds a reader on ValeyMongoGateway's single database unless a DB is passed.
   */
  def apply(db: DB = ValeyMongoGateway.getDb) = new DeallocateEntryReader(db)
}

class DeallocateEntryWriter(db: DB) extends MongoWriter[DeallocateEntryCollectionTypes](db, "deallocate-entry") {
  /**
   * Deletes every deallocation row, since the query has no criteria.
   */
  def remove() { remove(DeallocateEntryQuery()) }
  def removeById(id: String) { removeById(new ObjectId(id)) }
  /**
   * Removes by the row's own _id, not by task; a task's rows are matched through taskId.
   */
  def removeById(id: ObjectId) { remove(DeallocateEntryQuery()._id.is(id)) }
}

object DeallocateEntryWriter {
  def apply(db: DB = ValeyMongoGateway.getDb) = new DeallocateEntryWriter(db)
}

object DeallocateEntryChecker extends MongoChecker {
  /**
   * Streams all rows, keeps only those with a non-empty check, and keys them by hex id.
   */
  def check = DeallocateEntryQuery().lazyFind().filter(_.check.nonEmpty)
    .map(row => row._id.toString -> row.check.keySet.mkString("Constraint(", ",", ")")).toMap
}

trait DeallocateEntryCollectionTypes extends CollectionTypes {
  type Row = DeallocateEntryRow
  type Query = DeallocateEntryQuery
  type Update = DeallocateEntryUpdate
}
