/*
 * Builds a typed MongoDB filter over the "task" collection and runs it. Each field accessor adds
 * conditions on one document field to the query map, which is carried into Query together with ps.
 * The terminal methods then pass the whole query to a new TaskReader, for an explicit database or
 * for ValeyReadMongoGateway.getDb. The companion object adds shortcuts for lookups by _id.
 */
package com.quamevex.valeyreadmongo.task

import com.iteration3.smile.mongo.query._
import com.iteration3.smile.mongo.query.CalendarDateQueryField.calendarDateSerializer
import com.quamevex.valeyreaddata.enums._
import java.util.{Map => JavaMap}
import com.quamevex.valeyreadmongo.ValeyReadMongoGateway
import com.mongodb.{DB => MongoDB}
import org.bson.types.ObjectId
import com.quamevex.valey.enums.TaskState

/**
 * Both arguments are optional: with none given, the query starts from an empty insertion-ordered
 * LinkedHashMap and an empty ps string.
 */
class TaskQuery(query: JavaMap[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "")
  extends Query[TaskCollectionTypes](query, ps) {
  override val collectionName = "task"

  /**
   * Because these are lazy, each field helper is built only when a chained condition first refers
   * to it.
   */
  lazy val _id = fieldObjectId("_id")
  lazy val displayId = fieldString("displayId")
  lazy val taskType = fieldEnum[TaskType]("taskType")
  lazy val isWorkable = fieldBoolean("isWorkable")
  lazy val taskName = fieldString("taskName")
  lazy val priority = fieldInt("priority")
  lazy val state = fieldEnum[TaskState]("state")
  lazy val inputData = fieldBasicDBObject("inputData")
  lazy val outputData = fieldBasicDBObject("outputData")
  lazy val suspended = fieldBoolean("suspended")
  lazy val assignedUserName = fieldString("assignedUserName")
  lazy val sourceFlow_oid = fieldObjectId("sourceFlow_oid")
  lazy val flow_oid = fieldObjectId("flow_oid")
  lazy val parentTask_oid = fieldObjectId("parentTask_oid")
  lazy val commentList = listField[String]("commentList")
  lazy val createdTime = fieldDateTime("createdTime")
  lazy val startedTime = fieldDateTime("startedTime")
  lazy val updatedTime = fieldDateTime("updatedTime")
  lazy val createdDate = fieldCalendarDate("createdDate")
  lazy val updatedDate = fieldCalendarDate("updatedDate")
  lazy val cancelReason = fieldString("cancelReason")
  lazy val fqFlowName = fieldString("fqFlowName")

  /**
   * Each terminal comes in two overloads: one with an explicit db, and one that falls back to
   * ValeyReadMongoGateway.getDb. Both overloads build a new TaskReader on every call.
   */
  def findOne(db: MongoDB): Option[TaskRow] = TaskReader(db).findOne(this)
  def findOne: Option[TaskRow] = TaskReader(ValeyReadMongoGateway.getDb).findOne(this)
  def find(db: MongoDB): List[TaskRow] = TaskReader(db).find(this)
  def find: List[TaskRow] = TaskReader(ValeyReadMongoGateway.getDb).find(this)
  def lazyFind(db: MongoDB): Iterator[TaskRow] = TaskReader(db).lazyFind(this)
  def lazyFind: Iterator[TaskRow] = TaskReader(ValeyReadMongoGateway.getDb).lazyFind(this)
  def count(db: MongoDB): Long = TaskReader(db).count(this)
  def count: Long = TaskReader(ValeyReadMongoGateway.getDb).count(this)
  /**
   * This runs a full count and tests it against zero, so a count of 3 gives true and a count of 0
   * gives false.
   */
  def exists(db: MongoDB): Boolean = count(db) > 0
  def exists: Boolean = count > 0
  def notExists(db: MongoDB): Boolean = !exists(db)
  def notExists: Boolean = !exists
}

object TaskQuery {
  def apply() = new TaskQuery

  def findById(id: ObjectId): Option[TaskRow] = new TaskQuery()._id.is(id).findOne
  def findById(id: ObjectId, db: MongoDB): Option[TaskRow] = new TaskQuery()._id.is(id).findOne(db)
  def idExists(id: ObjectId): Boolean = new TaskQuery()._id.is(id).exists
  def idExists(id: ObjectId, db: MongoDB): Boolean = new TaskQuery()._id.is(id).exists(db)
  def withId(id: ObjectId) = new TaskQuery()._id.is(id)
  /**
   * The String overloads parse the id with new ObjectId, which throws IllegalArgumentException for
   * text that is not a valid hex ObjectId, before any query runs.
   */
  def findById(id: String): Option[TaskRow] = findById(new ObjectId(id))
  def findById(id: String, db: MongoDB): Option[TaskRow] = findById(new ObjectId(id), db)
  def idExists(id: String): Boolean = idExists(new ObjectId(id))
  def idExists(id: String, db: MongoDB): Boolean = idExists(new ObjectId(id), db)
  def withId(id: String) = new TaskQuery()._id.is(new ObjectId(id))
}
