/*
 * Builds typed filters over the "task-error" collection and runs them through TaskErrorReader.
 * Each lazy field binds one document key to a typed condition builder. Callers chain conditions
 * such as `_id is id`, which yields a TaskErrorQuery, and then call a terminal read. Every read
 * comes in two forms: one takes an explicit DB, and the other uses ValeyReadMongoGateway.getDb.
 * The companion object adds shortcuts that look up a single row by `_id`.
 */
package com.quamevex.valeyreadmongo.taskerror

import java.util.LinkedHashMap
import java.util.Map
import org.bson.types.ObjectId
import com.mongodb.DB
import com.iteration3.smile.mongo.query.BasicDBObjectQueryField
import com.iteration3.smile.mongo.query.BooleanQueryField
import com.iteration3.smile.mongo.query.CalendarDateQueryField
import com.iteration3.smile.mongo.query.DateTimeQueryField
import com.iteration3.smile.mongo.query.EnumQueryField
import com.iteration3.smile.mongo.query.ListQueryField
import com.iteration3.smile.mongo.query.ObjectIdQueryField
import com.iteration3.smile.mongo.query.Query
import com.iteration3.smile.mongo.query.StringQueryField
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeyreadmongo.ValeyReadMongoGateway

/**
 * The map and the ps string go straight to the base Query. Each instance created by default starts
 * with its own empty LinkedHashMap, so separate queries share no state.
 */
class TaskErrorQuery(query: Map[String, Object] = new LinkedHashMap[String, Object](),
  ps: String = "") extends Query[TaskErrorCollectionTypes](query, ps) {
  
  /**
   * Collection Name: task-error
   */
  val collectionName = "task-error"
  
  /**
   * Each field is lazy, so it is built only on first access and then reused by every later
   * condition on this instance.
   */
  lazy val _id: ObjectIdQueryField[TaskErrorCollectionTypes] = fieldObjectId("_id")
  
  lazy val task_oid: ObjectIdQueryField[TaskErrorCollectionTypes] = fieldObjectId("task_oid")
  
  lazy val sourceFlowId: ObjectIdQueryField[TaskErrorCollectionTypes] = fieldObjectId("sourceFlowId")
  
  lazy val flowId: ObjectIdQueryField[TaskErrorCollectionTypes] = fieldObjectId("flowId")
  
  lazy val parentTaskId: ObjectIdQueryField[TaskErrorCollectionTypes] = fieldObjectId("parentTaskId")
  
  /**
   * The state field's conditions are typed by the TaskState enum.
   */
  lazy val state: EnumQueryField[TaskErrorCollectionTypes, TaskState] = fieldEnum("state")
  
  lazy val errorType: StringQueryField[TaskErrorCollectionTypes] = fieldString("errorType")
  
  lazy val summary: StringQueryField[TaskErrorCollectionTypes] = fieldString("summary")
  
  lazy val details: StringQueryField[TaskErrorCollectionTypes] = fieldString("details")
  
  lazy val outputData: BasicDBObjectQueryField[TaskErrorCollectionTypes] = fieldBasicDBObject("outputData")
  
  lazy val constraintList: ListQueryField[TaskErrorCollectionTypes, String] = listField("constraintList")
  
  lazy val createdTime: DateTimeQueryField[TaskErrorCollectionTypes] = fieldDateTime("createdTime")
  
  lazy val createdDate: CalendarDateQueryField[TaskErrorCollectionTypes] = fieldCalendarDate("createdDate")
  
  lazy val isHistory: BooleanQueryField[TaskErrorCollectionTypes] = fieldBoolean("isHistory")
 
  /**
   * A new TaskErrorReader is created per call. It receives this query as the filter.
   */
  def findOne(db: DB): Option[TaskErrorRow] = {
    TaskErrorReader(db).findOne(this)
  }
  
  /**
   * The no-argument forms only resolve the gateway's database and delegate to the DB-taking
   * overload.
   */
  def findOne: Option[TaskErrorRow] = {
    findOne(ValeyReadMongoGateway.getDb)
  }
  
  
  def find(db: DB): List[TaskErrorRow] = {
    TaskErrorReader(db).find(this)
  }
  
  def find: List[TaskErrorRow] = {
    find(ValeyReadMongoGateway.getDb)
  }
  
  
  /**
   * Returns an Iterator rather than a List, for consuming results lazily.
   */
  def lazyFind(db: DB): Iterator[TaskErrorRow] = {
    TaskErrorReader(db).lazyFind(this)
  }
  
  def lazyFind: Iterator[TaskErrorRow] = {
    lazyFind(ValeyReadMongoGateway.getDb)
  }
  
  
  def count(db: DB): Long = {
    TaskErrorReader(db).count(this)
  }
  
  def count: Long = {
    count(ValeyReadMongoGateway.getDb)
  }
  
  
  /**
   * Counts every match, then tests the count against zero. For example, a count of 3 gives true.
   */
  def exists(db: DB): Boolean = {
    count(db) > 0
  }
  
  def exists: Boolean = {
    count > 0
  }
  

  def notExists(db: DB): Boolean = {
    !exists(db)
  }
  
  def notExists: Boolean = {
    !exists
  }
  
}

object TaskErrorQuery {
  def apply() = new TaskErrorQuery()
  
  
  def findById(id: ObjectId): Option[TaskErrorRow] = {
    // Postfix chaining: `_id is id` returns the query, and then findOne runs on it.
    new TaskErrorQuery()._id is id findOne
  }

  def findById(id: ObjectId, db: DB): Option[TaskErrorRow] = {
    new TaskErrorQuery()._id is id findOne(db)
  }
  
  def idExists(id: ObjectId): Boolean = {
    new TaskErrorQuery()._id is id exists
  }

  def idExists(id: ObjectId, db: DB): Boolean = {
    new TaskErrorQuery()._id is id exists(db)
  }
  
  def withId(id: ObjectId): TaskErrorQuery = {
    new TaskErrorQuery()._id is id
  }
  
  /**
   * The string overloads convert through new ObjectId. The driver throws IllegalArgumentException
   * for a string that is not a valid hex id, before any query runs.
   */
  def findById(id: String): Option[TaskErrorRow] = {
    findById(new ObjectId(id))
  }

  def findById(id: String, db: DB): Option[TaskErrorRow] = {
    findById(new ObjectId(id), db)
  }
  
  def idExists(id: String): Boolean = {
    idExists(new ObjectId(id))
  }

  def idExists(id: String, db: DB): Boolean = {
    idExists(new ObjectId(id), db)
  }
  
  /**
   * Only builds the filter; no database call is made until a terminal read.
   */
  def withId(id: String): TaskErrorQuery = {
    new TaskErrorQuery()._id is new ObjectId(id)
  }
  
}
