/*
 * Stores one document per task in the task-entry collection, with fourteen fields. They cover
 * names, task type, priority and TaskState, nested input and output documents, the owning flow, an
 * optional parent task and a timestamp. They also hold an optional source, assignee and suspension
 * flag. toDBObject and the wrapper constructor convert them under matching keys. TaskEntryQuery
 * filters on any field, runs through a new TaskEntryReader on the gateway's default DB and also
 * offers findIdOnly. TaskEntryUpdate builds updates, and TaskEntryWriter removes tasks.
 */
package com.quamevex.valeymongo.taskentry

import com.iteration3.smile.{AbsentValue, DateTime}
import com.iteration3.smile.mongo.{BasicDbObjectWrapper, MongoChecker}
import com.iteration3.smile.mongo.query.{Query, Update, UpdateOptionsBuilder}
import com.iteration3.smile.mongo.reader.{CollectionTypes, MongoReader, MongoWriter, RowObject}
import com.mongodb.{BasicDBObject, DB}
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeymongo.ValeyMongoGateway
import org.bson.types.ObjectId

/**
 * One row per task; _id is the task id. The children of a multi-instance task carry parentTaskId.
 * taskType is the id of the task type; suspended is set while the task is suspended.
 */
case class TaskEntryRow(
  _id: ObjectId = null
  , fqFlowName: String = null
  , taskName: String = null
  , taskType: String = null
  , priority: Int = AbsentValue.IntAbsentValue
  , state: TaskState = null
  , inputData: BasicDBObject = null
  , outputData: BasicDBObject = null
  , flowEntry_oid: ObjectId = null
  , parentTaskId: Option[ObjectId] = None
  , timestamp: DateTime = null
  , source: Option[String] = None
  , assignedUserName: Option[String] = None
  , suspended: Option[Boolean] = None
) extends RowObject {
  /**
   * inputData and outputData come back as BasicDBObject values, and state is decoded against the
   * TaskState enum. The four Option fields go through the wrapper's Option readers.
   */
  def this(wrapper: BasicDbObjectWrapper) {
    // Each key must match the one toDBObject writes.
    this(
      _id = wrapper.getObjectId("_id")
      , fqFlowName = wrapper.getString("fqFlowName")
      , taskName = wrapper.getString("taskName")
      , taskType = wrapper.getString("taskType")
      , priority = wrapper.getInt("priority")
      , state = wrapper.getEnum("state", TaskState)
      , inputData = wrapper.getBasicDBObject("inputData")
      , outputData = wrapper.getBasicDBObject("outputData")
      , flowEntry_oid = wrapper.getObjectId("flowEntry_oid")
      , parentTaskId = wrapper.getObjectIdOption("parentTaskId")
      , timestamp = wrapper.getDateTime("timestamp")
      , source = wrapper.getStringOption("source")
      , assignedUserName = wrapper.getStringOption("assignedUserName")
      , suspended = wrapper.getBooleanOption("suspended")
    )
  }

  /**
   * Wraps the raw document for the wrapper constructor.
   */
  def this(dbObject: BasicDBObject) {
    this(new BasicDbObjectWrapper(dbObject))
  }

  /**
   * Builds a new document on each call; the nested input and output documents are put in as
   * BasicDBObject values under their own keys.
   */
  def toDBObject: BasicDBObject = {
    val ret = new BasicDBObject
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putObjectId("_id", _id)
    wrapper.putString("fqFlowName", fqFlowName)
    wrapper.putString("taskName", taskName)
    wrapper.putString("taskType", taskType)
    wrapper.putInt("priority", priority)
    wrapper.putEnum("state", state)
    wrapper.putBasicDBObject("inputData", inputData)
    wrapper.putBasicDBObject("outputData", outputData)
    wrapper.putObjectId("flowEntry_oid", flowEntry_oid)
    wrapper.putObjectIdOption("parentTaskId", parentTaskId)
    wrapper.putDateTime("timestamp", timestamp)
    wrapper.putStringOption("source", source)
    wrapper.putStringOption("assignedUserName", assignedUserName)
    // suspended is an Option, so a task that is not suspended may hold either None or Some(false).
    wrapper.putBooleanOption("suspended", suspended)
    ret
  }

  def check: Map[String, String] = Map()
}

class TaskEntryQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "")
  extends Query[TaskEntryCollectionTypes](query, ps) {
  /**
   * Must match the name used by TaskEntryReader and TaskEntryWriter.
   */
  val collectionName = "task-entry"

  lazy val _id = fieldObjectId("_id")
  lazy val fqFlowName = fieldString("fqFlowName")
  lazy val taskName = fieldString("taskName")
  lazy val taskType = fieldString("taskType")
  lazy val priority = fieldInt("priority")
  lazy val state = fieldEnum[TaskState]("state")
  /**
   * Exposes the nested documents as BasicDBObject fields for filtering.
   */
  lazy val inputData = fieldBasicDBObject("inputData")
  lazy val outputData = fieldBasicDBObject("outputData")
  lazy val flowEntry_oid = fieldObjectId("flowEntry_oid")
  /**
   * Filter on this to find the children of a multi-instance task.
   */
  lazy val parentTaskId = fieldObjectId("parentTaskId")
  lazy val timestamp = fieldDateTime("timestamp")
  lazy val source = fieldString("source")
  lazy val assignedUserName = fieldString("assignedUserName")
  lazy val suspended = fieldBoolean("suspended")

  /**
   * Each call opens a new TaskEntryReader on the default DB.
   */
  def findOne(): Option[TaskEntryRow] = TaskEntryReader().findOne(this)
  def find(): List[TaskEntryRow] = TaskEntryReader().find(this)
  /** rows holding only their _id */
  def findIdOnly(): List[TaskEntryRow] = TaskEntryReader().findIdOnly(this)
  def lazyFind(): Iterator[TaskEntryRow] = TaskEntryReader().lazyFind(this)
  def count(): Long = TaskEntryReader().count(this)
  /**
   * Counts all matches and is true when any exist.
   */
  def exists(): Boolean = count() > 0
  def notExists(): Boolean = !exists()
}

object TaskEntryQuery {
  def apply() = new TaskEntryQuery
  /**
   * Narrows a fresh empty query to the task id.
   */
  def withId(id: ObjectId) = new TaskEntryQuery()._id.is(id)
  def findById(id: ObjectId) = withId(id).findOne()
  def idExists(id: ObjectId) = withId(id).exists()
}

class TaskEntryUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
  options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "")
  extends Update[TaskEntryCollectionTypes](update, options, ps) {
  lazy val _id = fieldObjectId("_id")
  lazy val fqFlowName = fieldString("fqFlowName")
  lazy val taskName = fieldString("taskName")
  lazy val taskType = fieldString("taskType")
  lazy val priority = fieldInt("priority")
  /**
   * Typed with TaskState, so updates set the state as an enum value.
   */
  lazy val state = fieldEnum[TaskState]("state")
  lazy val inputData = fieldBasicDBObject("inputData")
  lazy val outputData = fieldBasicDBObject("outputData")
  lazy val flowEntry_oid = fieldObjectId("flowEntry_oid")
  lazy val parentTaskId = fieldObjectId("parentTaskId")
  lazy val timestamp = fieldDateTime("timestamp")
  lazy val source = fieldString("source")
  lazy val assignedUserName = fieldString("assignedUserName")
  lazy val suspended = fieldBoolean("suspended")
}

object TaskEntryUpdate {
  def apply() = new TaskEntryUpdate()
}

class TaskEntryReader(db: DB) extends MongoReader[TaskEntryCollectionTypes](db, "task-entry")

object TaskEntryReader {
  /**
   * The default DB comes from the gateway, looked up on each call.
   */
  def apply(db: DB = ValeyMongoGateway.getDb) = new TaskEntryReader(db)
}

class TaskEntryWriter(db: DB) extends MongoWriter[TaskEntryCollectionTypes](db, "task-entry") {
  /**
   * Passes an empty query, removing every task it matches.
   */
  def remove() { remove(TaskEntryQuery()) }
  /**
   * A malformed id string makes new ObjectId throw IllegalArgumentException before removal.
   */
  def removeById(id: String) { removeById(new ObjectId(id)) }
  def removeById(id: ObjectId) { remove(TaskEntryQuery()._id.is(id)) }
}

object TaskEntryWriter {
  def apply(db: DB = ValeyMongoGateway.getDb) = new TaskEntryWriter(db)
}

object TaskEntryChecker extends MongoChecker {
  /**
   * Every check is empty, so this walks the tasks the empty query matches but returns an empty
   * map.
   */
  def check = TaskEntryQuery().lazyFind().filter(_.check.nonEmpty)
    .map(row => row._id.toString -> row.check.keySet.mkString("Constraint(", ",", ")")).toMap
}

/**
 * Binds TaskEntryRow and its query and update to the generic Mongo classes.
 */
trait TaskEntryCollectionTypes extends CollectionTypes {
  type Row = TaskEntryRow
  type Query = TaskEntryQuery
  type Update = TaskEntryUpdate
}
