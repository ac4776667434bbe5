/*
 * Maps one document of the "flow" Mongo collection to an immutable Scala row and back, and ties
 * that row type to reader, writer and checker helpers. A row is built from a BasicDBObject through
 * BasicDbObjectWrapper getters and written back by toDBObject through the matching put calls,
 * field by field under the same key names. FlowCollectionTypes binds the row to FlowQuery and
 * FlowUpdate, so the generic MongoReader and MongoWriter, both opened on the "flow" collection,
 * work with these types. FlowChecker walks the stored flows through FlowQuery, runs each row's
 * check and collects failing constraint names by id.
 */
package com.quamevex.valeyreadmongo.flow

import net.liftweb.json._
import org.bson.types.ObjectId

import com.mongodb.BasicDBObject

import com.mongodb.DB

import scala.collection.JavaConversions._

import com.iteration3.smile.`package`._
import com.iteration3.smile.opa.OpaTypes._
import com.iteration3.smile.primitive._
import com.iteration3.smile.allow._
import com.iteration3.smile.mapReduce._
import com.iteration3.smile.mongo._
import com.iteration3.smile.opa.OpaExternal._
import com.iteration3.smile.primitive.JsonConverters._
    
import com.iteration3.smile.mongo.reader._

import com.quamevex.valey.enums._
import com.quamevex.valeyreadmongo._
import com.quamevex.enums._

import com.quamevex.valeyreadmongo.task.TaskQuery

/**
 * The defaults null, None, Nil and AbsentValue.IntAbsentValue mark a field as unset, and toString
 * and the wrapper put calls receive them as they stand.
 */
case class FlowRow (
  val _id:ObjectId = null
  , val displayId:String = null
  , val fqFlowName:String = null
  , val flowName:String = null
  , val teamCode:Option[String] = None
  , val netName:String = null
  , val priority:Int = AbsentValue.IntAbsentValue
  , val state:FlowState = null
  , val sourceFlow_oid:Option[ObjectId] = None
  , val parentTask_oid:Option[ObjectId] = None
  , val documentData:BasicDBObject = null
  , val commentList:List[String] = Nil
  , val createdTime:DateTime = null
  , val updatedTime:DateTime = null
  , val createdDate:CalendarDate = null
  , val updatedDate:CalendarDate = null
  , val cancelReason:Option[String] = None
  , val initDoc:String = null
) extends RowObject with FlowRowExtn {
  
  /**
   * Each getter uses the same key that toDBObject writes, so a new field must be added here, in
   * toDBObject and in toString together; state is resolved against the FlowState enum by getEnum.
   */
  def this(
    wrapper:BasicDbObjectWrapper
  ) {
    this(
      _id = wrapper.getObjectId("_id")
      , displayId = wrapper.getString("displayId")
      , fqFlowName = wrapper.getString("fqFlowName")
      , flowName = wrapper.getString("flowName")
      , teamCode = wrapper.getStringOption("teamCode")
      , netName = wrapper.getString("netName")
      , priority = wrapper.getInt("priority")
      , state = wrapper.getEnum("state", FlowState)
      , sourceFlow_oid = wrapper.getObjectIdOption("sourceFlow_oid")
      , parentTask_oid = wrapper.getObjectIdOption("parentTask_oid")
      , documentData = wrapper.getBasicDBObject("documentData")
      , commentList = wrapper.getStringList("commentList")
      , createdTime = wrapper.getDateTime("createdTime")
      , updatedTime = wrapper.getDateTime("updatedTime")
      , createdDate = wrapper.getCalendarDate("createdDate")
      , updatedDate = wrapper.getCalendarDate("updatedDate")
      , cancelReason = wrapper.getStringOption("cancelReason")
      , initDoc = wrapper.getString("initDoc")
    )
  }
  
  /**
   * Wraps the raw driver object and delegates to the wrapper constructor, so both paths read
   * fields identically.
   */
  def this(dbObject:BasicDBObject) {
    this(new BasicDbObjectWrapper(dbObject))
  }

  /**
   * The wrapper writes into ret itself, which is why ret, not the wrapper, is returned once every
   * field has been put.
   */
  def toDBObject:BasicDBObject = {
    val ret = new BasicDBObject
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putObjectId("_id", this._id)
    wrapper.putString("displayId", this.displayId)
    wrapper.putString("fqFlowName", this.fqFlowName)
    wrapper.putString("flowName", this.flowName)
    wrapper.putStringOption("teamCode", this.teamCode)
    wrapper.putString("netName", this.netName)
    wrapper.putInt("priority", this.priority)
    wrapper.putEnum("state", this.state)
    wrapper.putObjectIdOption("sourceFlow_oid", this.sourceFlow_oid)
    wrapper.putObjectIdOption("parentTask_oid", this.parentTask_oid)
    wrapper.putBasicDBObject("documentData", this.documentData)
    wrapper.putStringList("commentList", this.commentList)
    wrapper.putDateTime("createdTime", this.createdTime)
    wrapper.putDateTime("updatedTime", this.updatedTime)
    wrapper.putCalendarDate("createdDate", this.createdDate)
    wrapper.putCalendarDate("updatedDate", this.updatedDate)
    wrapper.putStringOption("cancelReason", this.cancelReason)
    wrapper.putString("initDoc", this.initDoc)
    ret
  }
  
  /**
   * Because it is lazy, the lookup runs at most once per row; an empty sourceFlow_oid gives None
   * without touching the database, otherwise the result is findOne on a FlowQuery matching that
   * _id.
   */
  lazy val sourceFlow = {
    if (sourceFlow_oid.isEmpty) {
      None
    } else {
      new FlowQuery()._id.is(sourceFlow_oid.get).findOne
    }
  }
  
  /**
   * Same pattern as sourceFlow, but the id is looked up through TaskQuery, so the result comes
   * from the task collection's query type.
   */
  lazy val parentTask = {
    if (parentTask_oid.isEmpty) {
      None
    } else {
      new TaskQuery()._id.is(parentTask_oid.get).findOne
    }
  }
  
  /**
   * Both maps are empty, so checkConstraints is given no constraints to test; the keys of its
   * result are what FlowChecker reports.
   */
  def check:Map[String, String] = {
    import com.iteration3.smile.common.ConstraintsCheker._
    
    def messages = Map()
    
    def constraints = Map()
    
    checkConstraints(constraints, messages)
  }

  /**
   * Every reference field is null-guarded before toString; priority is an Int and needs no guard,
   * and Option fields print as Some(...) or None.
   */
  override def toString = {
    "FlowRow(" + (if (_id == null) "_id=null" else "_id=" + _id.toString) + "," +
(if (displayId == null) "displayId=null" else "displayId=" + displayId.toString) + "," +
(if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
(if (flowName == null) "flowName=null" else "flowName=" + flowName.toString) + "," +
(if (teamCode == null) "teamCode=null" else "teamCode=" + teamCode.toString) + "," +
(if (netName == null) "netName=null" else "netName=" + netName.toString) + "," +
"priority=" + priority.toString + "," +
(if (state == null) "state=null" else "state=" + state.toString) + "," +
(if (sourceFlow_oid == null) "sourceFlow_oid=null" else "sourceFlow_oid=" + sourceFlow_oid.toString) + "," +
(if (parentTask_oid == null) "parentTask_oid=null" else "parentTask_oid=" + parentTask_oid.toString) + "," +
(if (documentData == null) "documentData=null" else "documentData=" + documentData.toString) + "," +
(if (commentList == null) "commentList=null" else "commentList=" + commentList.toString) + "," +
(if (createdTime == null) "createdTime=null" else "createdTime=" + createdTime.toString) + "," +
(if (updatedTime == null) "updatedTime=null" else "updatedTime=" + updatedTime.toString) + "," +
(if (createdDate == null) "createdDate=null" else "createdDate=" + createdDate.toString) + "," +
(if (updatedDate == null) "updatedDate=null" else "updatedDate=" + updatedDate.toString) + "," +
(if (cancelReason == null) "cancelReason=null" else "cancelReason=" + cancelReason.toString) + "," +
(if (initDoc == null) "initDoc=null" else "initDoc=" + initDoc.toString) + ")"
  }
}

object FlowRow {
}

// Reader
class FlowReader(db:DB) extends MongoReader[FlowCollectionTypes](db, "flow") {

}

/**
 * With no argument the database comes from ValeyReadMongoGateway.getDb, so FlowReader() reads from
 * the gateway's database.
 */
object FlowReader {
  def apply(
    db:DB = ValeyReadMongoGateway.getDb
  ) = {
    new FlowReader(db)
  }
}

// Writer
class FlowWriter(db:DB) extends MongoWriter[FlowCollectionTypes](db, "flow") {
  /**
   * FlowQuery() carries no conditions, so remove is handed an unfiltered query over the
   * collection.
   */
  def remove() {
    remove(FlowQuery())
  }

  /**
   * new ObjectId(id) throws IllegalArgumentException for a string that is not a valid ObjectId,
   * before remove is ever called.
   */
  def removeById(id:String) {
    remove(FlowQuery()._id.is(new ObjectId(id)))
  }

  def removeById(id:ObjectId) {
    remove(FlowQuery()._id.is(id))
  }

}
    
object FlowWriter {
  def apply(
    db:DB = ValeyReadMongoGateway.getDb
  ) = new FlowWriter(db)
}

object FlowChecker extends MongoChecker {
  /**
   * The block fills a mutable map and the trailing toMap turns its result into the immutable map
   * that is returned.
   */
  override def check = {
    val ret = scala.collection.mutable.Map.empty[String, String]

    // For each row whose check is non-empty, its _id string maps to the constraint names joined in
    // keySet order; failing keys x and y give "Constraint(x,y)".
    for (row <- FlowQuery().lazyFind) {
      val check = row.check
      if (check.nonEmpty) {
        ret += (row._id.toString -> check.keySet.toList.mkString("Constraint(",",",")"))
      }
    }

    ret
  }.toMap
}

// Collection Types
trait FlowCollectionTypes extends CollectionTypes {
  /**
   * These type members let the generic reader, writer and query code name the flow row, query and
   * update types.
   */
  type Row = FlowRow
  type Query = FlowQuery
  type Update = FlowUpdate
}
