/*
 * Maps scheduled task timeouts to and from the Mongo "task-timeout-entry" collection. Each row
 * names the flow and task, the task's fully qualified name, the TaskState the timeout applies to,
 * and the DateTime at which it falls due. The row converts through BasicDbObjectWrapper, with
 * typed getters and putters for the enum and date fields. The query and update classes expose each
 * stored key as a typed field, the reader and writer are bound to the same collection, and the
 * checker scans rows for constraint failures. TaskTimeoutEntryCollectionTypes ties the row, query
 * and update types together for the generic reader and writer.
 */
package com.quamevex.valeymongo.tasktimeoutentry

import com.iteration3.smile.DateTime
import com.iteration3.smile.mongo.{BasicDbObjectWrapper, MongoChecker}
import com.iteration3.smile.mongo.query.{Query, Update, UpdateOptionsBuilder}
import com.iteration3.smile.mongo.reader.{CollectionTypes, MongoReader, MongoWriter, RowObject}
import com.mongodb.{BasicDBObject, DB}
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeymongo.ValeyMongoGateway
import org.bson.types.ObjectId

/**
 * A timeout scheduled for a task in taskState, due at `at`. flowId is stored under flowEntry_oid, the
 * key the flow clean-up queries by, so there is one stored key for it.
 */
case class TaskTimeoutEntryRow(
  _id: ObjectId = null
  , flowId: ObjectId = null
  , taskEntry_oid: ObjectId = null
  , taskFqName: String = null
  , taskState: TaskState = null
  , at: DateTime = null
) extends RowObject {
  /**
   * Reads a stored document back into a row. taskState is decoded through the TaskState
   * enumeration passed to getEnum, and `at` through the wrapper's DateTime getter.
   */
  def this(wrapper: BasicDbObjectWrapper) {
    // Each key must match the one toDBObject writes.
    this(
      _id = wrapper.getObjectId("_id")
      , flowId = wrapper.getObjectId("flowEntry_oid")
      , taskEntry_oid = wrapper.getObjectId("taskEntry_oid")
      , taskFqName = wrapper.getString("taskFqName")
      , taskState = wrapper.getEnum("taskState", TaskState)
      , at = wrapper.getDateTime("at")
    )
  }

  def this(dbObject: BasicDBObject) {
    this(new BasicDbObjectWrapper(dbObject))
  }

  /**
   * Writes the six fields under the same keys the wrapper constructor reads, so a row read back
   * through `new TaskTimeoutEntryRow(dbObject)` equals the one written. taskState and `at` go
   * through the enum and DateTime putters that match those getters.
   */
  def toDBObject: BasicDBObject = {
    val ret = new BasicDBObject
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putObjectId("_id", _id)
    wrapper.putObjectId("flowEntry_oid", flowId)
    wrapper.putObjectId("taskEntry_oid", taskEntry_oid)
    wrapper.putString("taskFqName", taskFqName)
    wrapper.putEnum("taskState", taskState)
    wrapper.putDateTime("at", at)
    ret
  }

  /**
   * The row has no constraints, so this empty map means TaskTimeoutEntryChecker reports no row.
   */
  def check: Map[String, String] = Map()
}

class TaskTimeoutEntryQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "")
  extends Query[TaskTimeoutEntryCollectionTypes](query, ps) {
  /**
   * This must equal the collection name given to TaskTimeoutEntryReader and
   * TaskTimeoutEntryWriter.
   */
  val collectionName = "task-timeout-entry"

  lazy val _id = fieldObjectId("_id")
  /**
   * Named after the stored key, so flow-wide filters and removals use `flowEntry_oid.is(id)`.
   */
  lazy val flowEntry_oid = fieldObjectId("flowEntry_oid")
  lazy val taskEntry_oid = fieldObjectId("taskEntry_oid")
  lazy val taskFqName = fieldString("taskFqName")
  /**
   * Typed by TaskState, so conditions on this field take enum values rather than strings.
   */
  lazy val taskState = fieldEnum[TaskState]("taskState")
  /**
   * A DateTime field, so conditions on the due time compare it as a date.
   */
  lazy val at = fieldDateTime("at")

  /**
   * Each call builds a fresh reader on the gateway's database and runs this query's accumulated
   * filters.
   */
  def findOne(): Option[TaskTimeoutEntryRow] = TaskTimeoutEntryReader().findOne(this)
  def find(): List[TaskTimeoutEntryRow] = TaskTimeoutEntryReader().find(this)
  def lazyFind(): Iterator[TaskTimeoutEntryRow] = TaskTimeoutEntryReader().lazyFind(this)
  def count(): Long = TaskTimeoutEntryReader().count(this)
  /**
   * exists counts every match rather than stopping at the first one.
   */
  def exists(): Boolean = count() > 0
  def notExists(): Boolean = !exists()
}

object TaskTimeoutEntryQuery {
  def apply() = new TaskTimeoutEntryQuery
  def withId(id: ObjectId) = new TaskTimeoutEntryQuery()._id.is(id)
  def findById(id: ObjectId) = withId(id).findOne()
  def idExists(id: ObjectId) = withId(id).exists()
}

class TaskTimeoutEntryUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
  options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "")
  extends Update[TaskTimeoutEntryCollectionTypes](update, options, ps) {
  lazy val _id = fieldObjectId("_id")
  lazy val flowEntry_oid = fieldObjectId("flowEntry_oid")
  lazy val taskEntry_oid = fieldObjectId("taskEntry_oid")
  lazy val taskFqName = fieldString("taskFqName")
  lazy val taskState = fieldEnum[TaskState]("taskState")
  lazy val at = fieldDateTime("at")
}

object TaskTimeoutEntryUpdate {
  def apply() = new TaskTimeoutEntryUpdate()
}

class TaskTimeoutEntryReader(db: DB) extends MongoReader[TaskTimeoutEntryCollectionTypes](db, "task-timeout-entry")

object TaskTimeoutEntryReader {
  def apply(db: DB = ValeyMongoGateway.getDb) = new TaskTimeoutEntryReader(db)
}

class TaskTimeoutEntryWriter(db: DB) extends MongoWriter[TaskTimeoutEntryCollectionTypes](db, "task-timeout-entry") {
  /**
   * An empty query matches every document, so this removes every scheduled timeout.
   */
  def remove() { remove(TaskTimeoutEntryQuery()) }
  /**
   * `new ObjectId(id)` throws IllegalArgumentException for a string that is not a valid hex
   * ObjectId, so nothing is removed in that case.
   */
  def removeById(id: String) { removeById(new ObjectId(id)) }
  def removeById(id: ObjectId) { remove(TaskTimeoutEntryQuery()._id.is(id)) }
}

object TaskTimeoutEntryWriter {
  def apply(db: DB = ValeyMongoGateway.getDb) = new TaskTimeoutEntryWriter(db)
}

object TaskTimeoutEntryChecker extends MongoChecker {
  /**
   * Lazily checks every row and maps each failing row's id to "Constraint(...)" listing its failed
   * keys.
   */
  def check = TaskTimeoutEntryQuery().lazyFind().filter(_.check.nonEmpty)
    .map(row => row._id.toString -> row.check.keySet.mkString("Constraint(", ",", ")")).toMap
}

trait TaskTimeoutEntryCollectionTypes extends CollectionTypes {
  type Row = TaskTimeoutEntryRow
  type Query = TaskTimeoutEntryQuery
  type Update = TaskTimeoutEntryUpdate
}
