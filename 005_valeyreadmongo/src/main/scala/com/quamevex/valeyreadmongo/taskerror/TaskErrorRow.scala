/*
 * Converts task-error documents from the "task-error" collection into a Scala row and back, and
 * supplies a reader, writer and checker for that collection. TaskErrorRow is built from a
 * BasicDBObject through a wrapper that reads each field by key, and toDBObject writes those same
 * keys back, so the two lists must stay in step. The writer's removals and the checker both select
 * rows through TaskErrorQuery. TaskErrorCollectionTypes binds the Row, Query and Update types that
 * the generic MongoReader and MongoWriter work with.
 */
package com.quamevex.valeyreadmongo.taskerror

  
import org.bson.types.ObjectId

import com.mongodb.BasicDBObject
import com.mongodb.DB

import com.quamevex.valey.enums.TaskState

import scala.collection.JavaConversions._

import com.quamevex.valeyreadmongo.task.TaskRow
import com.quamevex.valeyreadmongo.task.TaskQuery

import com.quamevex.valeyreadmongo._

import com.iteration3.smile.primitive._
import com.iteration3.smile.mongo.reader._
import com.iteration3.smile.common.ConstraintsCheker

/**
 * Every field defaults to null, None or Nil, so a row can be built with only some fields given,
 * for example when preparing an insert.
 */
case class TaskErrorRow(
  val _id : ObjectId = null,
  val task_oid : ObjectId = null,
  val sourceFlowId : ObjectId = null,
  val flowId : ObjectId = null,
  val parentTaskId : Option[ObjectId] = None,
  val state : TaskState = null,
  val errorType : String = null,
  val summary : Option[String] = None,
  val details : Option[String] = None,
  val outputData : Option[BasicDBObject] = None,
  val constraintList : List[String] = Nil,
  val createdTime : DateTime = null,
  val createdDate : CalendarDate = null,
  val isHistory : Option[Boolean] = None) extends RowObject {

	/**
	 * Arguments are positional, so their order must match the primary constructor. The state enum
	 * is read untyped and cast to TaskState.
	 */
	def this(wrapper : com.iteration3.smile.mongo.BasicDbObjectWrapper) {
		this(
			wrapper.getObjectId("_id"),
			wrapper.getObjectId("task_oid"),
			wrapper.getObjectId("sourceFlowId"),
			wrapper.getObjectId("flowId"),
			wrapper.getObjectIdOption("parentTaskId"),
			wrapper.getEnum("state", TaskState).asInstanceOf[TaskState],
			wrapper.getString("errorType"),
			wrapper.getStringOption("summary"),
			wrapper.getStringOption("details"),
			wrapper.getBasicDBObjectOption("outputData"),
			wrapper.getStringList("constraintList"),
			wrapper.getDateTime("createdTime"),
			wrapper.getCalendarDate("createdDate"),
			wrapper.getBooleanOption("isHistory"))
	}

	/**
	 * Wraps the raw document so that the field-by-field constructor above does the reading.
	 */
	def this(dbObject : BasicDBObject) {
		this(new com.iteration3.smile.mongo.BasicDbObjectWrapper(dbObject))
	}
	
	/**
	 * Lazy, so the database is queried at most once per row and only when task is first read. It
	 * yields null when task_oid is null or no task has that _id, through orNull.
	 */
	lazy val task : TaskRow = if(task_oid == null) null else new TaskQuery()._id.is(task_oid).findOne.orNull

	/**
	 * Keys match those read in the wrapper constructor, so a row written here and read back gives
	 * the same field values.
	 */
	def toDBObject : BasicDBObject = {
		val ret = new BasicDBObject
		val wrapper = new com.iteration3.smile.mongo.BasicDbObjectWrapper(ret)

		wrapper.putObjectId("_id", _id)
		wrapper.putObjectId("task_oid", task_oid)
		wrapper.putObjectId("sourceFlowId", sourceFlowId)
		wrapper.putObjectId("flowId", flowId)
		wrapper.putObjectIdOption("parentTaskId", parentTaskId)
		wrapper.putEnum("state", state)
		wrapper.putString("errorType", errorType)
		wrapper.putStringOption("summary", summary)
		wrapper.putStringOption("details", details)
		wrapper.putBasicDBObjectOption("outputData", outputData)
		wrapper.putStringList("constraintList", constraintList)
		wrapper.putDateTime("createdTime", createdTime)
		wrapper.putCalendarDate("createdDate", createdDate)
		wrapper.putBooleanOption("isHistory", isHistory)
	
		ret
	}
	
	/**
	 * Both maps are defined empty, so no rule is passed to ConstraintsCheker for this row.
	 */
	def check : Map[String, String] = {
		def constraints : Map[Boolean, String] = Map(
		)

		def messages : Map[String, String] = Map(
		)
		
		ConstraintsCheker.checkConstraints(constraints, messages)
	}
	
	/**
	 * Null fields print as "name=null". Option fields print as Some(...) or None, and isHistory is
	 * printed without a null test.
	 */
	override def toString() =
		"TaskErrorRow(" + 
		(if(_id == null) "_id=null" else "_id=" + _id.toString) + "," + 
		(if(task_oid == null) "task_oid=null" else "task_oid=" + task_oid.toString) + "," + 
		(if(sourceFlowId == null) "sourceFlowId=null" else "sourceFlowId=" + sourceFlowId.toString) + "," + 
		(if(flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," + 
		(if(parentTaskId == null) "parentTaskId=null" else "parentTaskId=" + parentTaskId.toString) + "," + 
		(if(state == null) "state=null" else "state=" + state.toString) + "," + 
		(if(errorType == null) "errorType=null" else "errorType=" + errorType.toString) + "," + 
		(if(summary == null) "summary=null" else "summary=" + summary.toString) + "," + 
		(if(details == null) "details=null" else "details=" + details.toString) + "," + 
		(if(outputData == null) "outputData=null" else "outputData=" + outputData.toString) + "," + 
		(if(constraintList == null) "constraintList=null" else "constraintList=" + constraintList.toString) + "," + 
		(if(createdTime == null) "createdTime=null" else "createdTime=" + createdTime.toString) + "," + 
		(if(createdDate == null) "createdDate=null" else "createdDate=" + createdDate.toString) + "," + 
		"isHistory=" + isHistory.toString +
		")"
}

class TaskErrorReader(db : DB) extends MongoReader[TaskErrorCollectionTypes](db, "task-error")
object TaskErrorReader {
	/**
	 * The default database comes from ValeyReadMongoGateway, evaluated on each call that omits db.
	 */
	def apply(db : DB = ValeyReadMongoGateway.getDb) : TaskErrorReader = new TaskErrorReader(db)
}

class TaskErrorWriter(db : DB) extends MongoWriter[TaskErrorCollectionTypes](db, "task-error") {
	/**
	 * Passes a TaskErrorQuery with no conditions added.
	 */
	def remove() : Unit = remove(TaskErrorQuery())
	/**
	 * new ObjectId throws IllegalArgumentException if id is not a valid hex ObjectId string.
	 */
	def removeById(id : String) : Unit = remove(TaskErrorQuery()._id.is(new ObjectId(id)))
	def removeById(id : ObjectId) : Unit = remove(TaskErrorQuery()._id.is(id))
}
object TaskErrorWriter {
	def apply(db : DB = ValeyReadMongoGateway.getDb) : TaskErrorWriter = new TaskErrorWriter(db)
}
	
object TaskErrorChecker extends com.iteration3.smile.mongo.MongoChecker {
	def check : Map[String, String] = {
		val ret = scala.collection.mutable.Map.empty[String, String]

		// Rows are streamed one at a time. A row whose check returns keys a and b is recorded as
		// its _id mapped to "Constraint(a,b)". Rows with an empty result are left out.
		TaskErrorQuery().lazyFind.foreach(row => {
			val constraints = row.check
			if(!constraints.isEmpty) ret += (row._id.toString -> constraints.keySet.toList.mkString("Constraint(", ",", ")"))
		})

		ret.toMap
	}
}

/**
 * Lets the generic reader and writer know the concrete row, query and update types of this
 * collection.
 */
trait TaskErrorCollectionTypes extends CollectionTypes {
	type Row = TaskErrorRow
	type Query = TaskErrorQuery
	type Update = TaskErrorUpdate
}
