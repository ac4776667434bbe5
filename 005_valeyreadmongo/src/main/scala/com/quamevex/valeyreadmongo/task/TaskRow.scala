/*
 * Maps documents of the Mongo "task" collection to an immutable TaskRow and back, and ties that
 * row to reader, writer and checker types for the same collection. A row is built from a
 * BasicDBObject through BasicDbObjectWrapper getters, one per field, and toDBObject writes the
 * same keys back with the matching put calls, so the two lists must stay in step. The linked flow
 * rows and the parent task are fetched by id through FlowQuery and TaskQuery only when first used.
 * TaskCollectionTypes names the row, query and update types that MongoReader and MongoWriter use
 * for "task".
 */
package com.quamevex.valeyreadmongo.task;
import com.iteration3.smile.AbsentValue._
import com.iteration3.smile._;
import com.iteration3.smile.mongo._;
import com.iteration3.smile.mongo.reader._;
import com.iteration3.smile.common._;



import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import org.bson.types.ObjectId;
import com.iteration3.smile.CalendarDate;
import com.iteration3.smile.DateTime;

import com.quamevex.valeyreaddata.enums.TaskType;
import com.quamevex.valey.enums.TaskState;
import com.quamevex.valeyreadmongo.flow.FlowQuery;
import com.quamevex.valeyreadmongo.flow.FlowRow;

import com.quamevex.valeyreadmongo.ValeyReadMongoGateway;

/**
 * Defaults are null for references, None for optional fields, Nil for the comment list and
 * IntAbsentValue for priority, so a row built with named arguments marks unset fields as absent
 * rather than zero or empty.
 */
case class TaskRow (
val _id:ObjectId = null,
val displayId:String = null,
val taskType:TaskType = null,
val isWorkable:Option[Boolean] = None,
val taskName:String = null,
val priority:Int = IntAbsentValue,
val state:TaskState = null,
val inputData:BasicDBObject = null,
val outputData:BasicDBObject = null,
val suspended:Option[Boolean] = None,
val assignedUserName:Option[String] = None,

val sourceFlow_oid:ObjectId = null,
val flow_oid:ObjectId = null,
val parentTask_oid:Option[ObjectId] = None,

val commentList:List[String] = Nil,

val createdTime:DateTime = null,
val startedTime:Option[DateTime] = None,
val updatedTime:DateTime = null,
val createdDate:CalendarDate = null,
val updatedDate:CalendarDate = null,
val cancelReason:Option[String] = None,

val fqFlowName:String = null


)

 extends RowObject  with TaskRowExtn { 

 
  /**
   * Arguments are positional, so each getter must sit in the same order as the primary
   * constructor's parameters; the Option getters feed the Option fields and the plain getters feed
   * the rest.
   */
  def this(wrapper:BasicDbObjectWrapper) = this (
    wrapper.getObjectId("_id"),
    wrapper.getString("displayId"),
    wrapper.getEnum("taskType",TaskType),
    wrapper.getBooleanOption("isWorkable"),
    wrapper.getString("taskName"),
    wrapper.getInt("priority"),
    wrapper.getEnum("state",TaskState),
    wrapper.getBasicDBObject("inputData"),
    wrapper.getBasicDBObject("outputData"),
    wrapper.getBooleanOption("suspended"),
    wrapper.getStringOption("assignedUserName"),

    wrapper.getObjectId("sourceFlow_oid"),
    wrapper.getObjectId("flow_oid"),
    wrapper.getObjectIdOption("parentTask_oid"),

    wrapper.getStringList("commentList"),

    wrapper.getDateTime("createdTime"),
    wrapper.getDateTimeOption("startedTime"),
    wrapper.getDateTime("updatedTime"),
    wrapper.getCalendarDate("createdDate"),
    wrapper.getCalendarDate("updatedDate"),
    wrapper.getStringOption("cancelReason"),


    wrapper.getString("fqFlowName")
   )
      
  /**
   * Wraps a raw driver document and hands it to the wrapper constructor.
   */
  def this(dbObject:BasicDBObject) = this(new BasicDbObjectWrapper(dbObject))
   
  
  
  /**
   * The query runs once, on first access, and its result is cached; a null id or no matching flow
   * gives null, and later database changes are not seen by this row.
   */
  lazy val sourceFlow:FlowRow = if (sourceFlow_oid==null) null else new FlowQuery()._id.is(sourceFlow_oid).findOne.orNull
  
  lazy val flow:FlowRow = if (flow_oid==null) null else new FlowQuery()._id.is(flow_oid).findOne.orNull
  
  /**
   * Unlike the flow links this returns an Option: None when there is no parent id or no task
   * matches it.
   */
  lazy val parentTask:Option[TaskRow] = if (parentTask_oid.isEmpty) None else new TaskQuery()._id.is(parentTask_oid.get).findOne

   
  /**
   * Writes one key per field, using the same key names the wrapper constructor reads, so reading a
   * document and writing the row back keeps its keys. The lazy sourceFlow, flow and parentTask
   * values are not stored, only their ids.
   */
  def toDBObject:BasicDBObject= {
    var ret:BasicDBObject = new BasicDBObject();
    var wrapper: BasicDbObjectWrapper = new BasicDbObjectWrapper(ret);
    wrapper.putObjectId("_id",_id)
    wrapper.putString("displayId",displayId)
    wrapper.putEnum("taskType",taskType)
    wrapper.putBooleanOption("isWorkable", isWorkable)
    wrapper.putString("taskName", taskName)
    wrapper.putInt("priority", priority)
    wrapper.putEnum("state", state)
    wrapper.putBasicDBObject("inputData", inputData)
    wrapper.putBasicDBObject("outputData", outputData)
    wrapper.putBooleanOption("suspended",suspended)
    wrapper.putStringOption("assignedUserName", assignedUserName)
    wrapper.putObjectId("sourceFlow_oid",sourceFlow_oid);
    wrapper.putObjectId("flow_oid",flow_oid);
    wrapper.putObjectIdOption("parentTask_oid",parentTask_oid);
    
    wrapper.putStringList("commentList",commentList)
    wrapper.putDateTime("createdTime",createdTime);
    wrapper.putDateTimeOption("startedTime",startedTime);
    wrapper.putDateTime("updatedTime",updatedTime);
    wrapper.putCalendarDate("createdDate",createdDate);
    wrapper.putCalendarDate("updatedDate",updatedDate);
    wrapper.putStringOption("cancelReason",cancelReason)
    wrapper.putString("fqFlowName", fqFlowName);
    ret;
  }  
  
  /**
   * Builds a constraint map and a message map and passes both to ConstraintsCheker; here both are
   * empty.
   */
  def check:Map[String,String] = {
    def messages():Map[String,String] = {
      return Map();
    }

    def constraints():Map[String,String] = {
      return Map()
    }

    return ConstraintsCheker.checkConstraints(constraints(),messages());
  }

  /**
   * Lists every field in declaration order, writing name=null for null references and printing the
   * Option and Int fields directly.
   */
  override def toString():String = {
    "TaskRow("+(if (_id==null) "_id=null" else "_id="+ _id.toString()) + "," +(if (displayId==null) "displayId=null" else "displayId="+ displayId.toString()) + "," +(if (taskType==null) "taskType=null" else "taskType="+ taskType.toString()) + "," +("isWorkable="+isWorkable.toString()) + "," +(if (taskName==null) "taskName=null" else "taskName="+ taskName.toString()) + "," +("priority="+priority.toString()) + "," +(if (state==null) "state=null" else "state="+ state.toString()) + "," +(if (inputData==null) "inputData=null" else "inputData="+ inputData.toString()) + "," +(if (outputData==null) "outputData=null" else "outputData="+ outputData.toString()) + "," +("suspended="+suspended.toString()) + "," +(if (assignedUserName==null) "assignedUserName=null" else "assignedUserName="+ assignedUserName.toString()) + "," +(if (sourceFlow_oid==null) "sourceFlow_oid=null" else "sourceFlow_oid="+ sourceFlow_oid.toString())  + "," +(if (flow_oid==null) "flow_oid=null" else "flow_oid="+ flow_oid.toString())  + "," +(if (parentTask_oid==null) "parentTask_oid=null" else "parentTask_oid="+ parentTask_oid.toString()) + "," +(if (commentList==null) "commentList=null" else "commentList="+ commentList.toString()) + "," +(if (createdTime==null) "createdTime=null" else "createdTime="+ createdTime.toString()) + "," +(if (startedTime==null) "startedTime=null" else "startedTime="+ startedTime.toString()) + "," +(if (updatedTime==null) "updatedTime=null" else "updatedTime="+ updatedTime.toString()) + "," +(if (createdDate==null) "createdDate=null" else "createdDate="+ createdDate.toString()) + "," +(if (updatedDate==null) "updatedDate=null" else "updatedDate="+ updatedDate.toString()) + "," +(if (cancelReason==null) "cancelReason=null" else "cancelReason="+ cancelReason.toString()) + "," +(if (fqFlowName==null) "fqFlowName=null" else "fqFlowName="+ fqFlowName.toString()) +")"  
  }
  
} // TaskRow

object TaskRow {

  
}

object TaskReader {
  /**
   * Uses the gateway's database unless another DB is passed in.
   */
  def apply(db:DB = ValeyReadMongoGateway.getDb ) = new TaskReader(db)  
}

class TaskReader(db:DB) extends MongoReader[TaskCollectionTypes](db,"task") {
  
}

object TaskWriter {
  def apply(db:DB = ValeyReadMongoGateway.getDb ) = new TaskWriter(db)  
}

class TaskWriter(db:DB) extends MongoWriter[TaskCollectionTypes](db,"task") {
  /**
   * Removes with a TaskQuery to which no conditions are added.
   */
  def remove() {
    remove(TaskQuery());
  }
  /**
   * new ObjectId(id) throws IllegalArgumentException on a string that is not a valid ObjectId, so
   * nothing is removed in that case.
   */
  def removeById(id:String) {
    remove(TaskQuery()._id.is(new ObjectId(id)))
  }  
  def removeById(id:ObjectId) {
    remove(TaskQuery()._id.is(id))
  } 
}


object TaskChecker  extends MongoChecker {

	/**
	 * Scans every task lazily and runs its check; rows with an empty result are left out, and the
	 * others are keyed by _id with their failing keys joined, so keys a and b give
	 * "Constraint(a,b)".
	 */
	def check:Map[String,String] = {
	  val ret = scala.collection.mutable.Map.empty[String,String]
	  TaskQuery().lazyFind foreach { row=> val check = row.check; if (check.nonEmpty) {  ret += (row._id.toString() -> check.keySet.toList.mkString("Constraint(",",",")")) }}
	  return ret.toMap
	}
}

/**
 * Binds TaskRow, TaskQuery and TaskUpdate as the types the generic Mongo reader and writer work
 * with.
 */
trait TaskCollectionTypes extends CollectionTypes {
  type Row = TaskRow
  type Query = TaskQuery
  type Update = TaskUpdate
}
