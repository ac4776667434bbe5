/*
 * Maps documents of the "flow-error" collection to typed FlowErrorRow values and back: the wrapper
 * constructors read each key through BasicDbObjectWrapper, and toDBObject writes the same keys.
 * FlowErrorReader and FlowErrorWriter bind the generic Mongo reader and writer to that collection,
 * with a DB taken from ValeyReadMongoGateway unless one is passed. FlowErrorChecker runs each
 * row's check over an unfiltered lazy query and gathers the failures by id.
 * FlowErrorCollectionTypes ties the row, query and update types together for those generic
 * classes.
 */
package com.quamevex.valeyreadmongo.flowerror

import com.quamevex.valey.enums._
import com.mongodb.BasicDBObject
import com.mongodb.DB
import org.bson.types.ObjectId
import com.iteration3.smile.mongo.MongoChecker
import com.iteration3.smile.mongo.reader.RowObject
import com.iteration3.smile.mongo.BasicDbObjectWrapper
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.primitive._
import com.iteration3.smile.mongo.reader.MongoReader
import com.iteration3.smile.mongo.reader.CollectionTypes
import com.iteration3.smile.mongo.reader.MongoWriter

import com.quamevex.valeyreadmongo.ValeyReadMongoGateway
import com.quamevex.valeyreadmongo.flow.FlowQuery
import com.quamevex.valeyreadmongo.flow.FlowRow

/**
 * Every field has a default, either null or None, so callers can build a row with named arguments
 * only. Plain fields use null for absent and Option fields use None.
 */
case class FlowErrorRow(
    val _id: ObjectId = null,
    val flow_oid: ObjectId = null,
    val sourceFlowId: Option[ObjectId] = None,
    val state: FlowState = null,
    val errorType: String = null,
    val summary: Option[String] = None,
    val details: Option[String] = None,
    val constraintList: List[String] = Nil,
    val createdTime: DateTime = null,
    val createdDate: CalendarDate = null,
    val isHistory: Option[Boolean] = None,
    val documentData: Option[BasicDBObject] = None) extends RowObject {
    
    // Alternative constructor reading the fields through a BasicDbObjectWrapper
    def this(wrapper: BasicDbObjectWrapper) = {
        // The enum read is given FlowState as its enumeration and cast back to FlowState.
        this(
                _id=wrapper.getObjectId("_id"),
				flow_oid=wrapper.getObjectId("flow_oid"),
				sourceFlowId=wrapper.getObjectIdOption("sourceFlowId"),
				state=wrapper.getEnum("state", FlowState).asInstanceOf[FlowState],
				errorType=wrapper.getString("errorType"),
				summary=wrapper.getStringOption("summary"),
				details=wrapper.getStringOption("details"),
				constraintList=wrapper.getStringList("constraintList"),
				createdTime=wrapper.getDateTime("createdTime"),
				createdDate=wrapper.getCalendarDate("createdDate"),
				isHistory=wrapper.getBooleanOption("isHistory"),
				documentData=wrapper.getBasicDBObjectOption("documentData")
		)
	}
    
    // Alternative constructor reading the fields directly from a BasicDBObject (see toDBObject)
    def this(dbObject: BasicDBObject) { this(new BasicDbObjectWrapper(dbObject)) }
    
    /**
     * Writes each field under the same key the wrapper constructor reads, so the two stay in step
     * when a field is added.
     */
    def toDBObject: BasicDBObject = {
        val ret = new BasicDBObject()
        val wrapper = new BasicDbObjectWrapper(ret)
        	
        wrapper.putObjectId("_id", _id)
    	wrapper.putObjectId("flow_oid", flow_oid)
    	wrapper.putObjectIdOption("sourceFlowId", sourceFlowId)
    	wrapper.putEnum("state", state)
    	wrapper.putString("errorType", errorType)
    	wrapper.putStringOption("summary", summary)
    	wrapper.putStringOption("details", details)
    	wrapper.putStringList("constraintList", constraintList)
    	wrapper.putDateTime("createdTime", createdTime)
    	wrapper.putCalendarDate("createdDate", createdDate)
    	wrapper.putBooleanOption("isHistory", isHistory)
    	wrapper.putBasicDBObjectOption("documentData", documentData)

        ret
    }
	
	// Referenced flow, looked up lazily by flow_oid; null when absent
    lazy val flow: FlowRow = flow_oid match {
        // A null flow_oid returns null without building a query.
        case null => null
        // Looks the flow up by _id and turns a missing match into null. Because the val is lazy,
        // this lookup runs at most once per row and later changes in the database are not seen.
        case _ => new FlowQuery()._id.is(flow_oid).findOne match {
            case Some(x) => x
            case _ => null
        }
    }

    // Constraint Checker.  To enforce any more contraint, add more entry into constraints
    def check: Map[String, String] = {
        // Both maps are empty, so the result rests only on what ConstraintsCheker returns for no
        // constraints.
        def messages = Map[String, String]()

        def constraints = Map[String, String]()

        ConstraintsCheker.checkConstraints(constraints, messages)
    }

    /**
     * Option fields print in their Scala form, for example summary=Some(x) or details=None.
     */
    override def toString: String = {
        "FlowErrorRow(" +
        (if (_id == null) "_id=null" else "_id=" + _id.toString()) + "," +
		(if (flow_oid == null) "flow_oid=null" else "flow_oid=" + flow_oid.toString()) + "," +
		(if (sourceFlowId == null) "sourceFlowId=null" else "sourceFlowId=" + sourceFlowId.toString()) + "," +
		(if (state == null) "state=null" else "state=" + state.toString()) + "," +
		(if (errorType == null) "errorType=null" else "errorType=" + errorType.toString()) + "," +
		(if (summary == null) "summary=null" else "summary=" + summary.toString()) + "," +
		(if (details == null) "details=null" else "details=" + details.toString()) + "," +
		(if (constraintList == null) "constraintList=null" else "constraintList=" + constraintList.toString()) + "," +
		(if (createdTime == null) "createdTime=null" else "createdTime=" + createdTime.toString()) + "," +
		(if (createdDate == null) "createdDate=null" else "createdDate=" + createdDate.toString()) + "," +  
		"isHistory=" + isHistory.toString() + "," +
		(if (documentData == null) "documentData=null" else "documentData=" + documentData.toString()) +
        ")"
    }
}
	
object FlowErrorRow {

}

class FlowErrorReader(db: DB) extends MongoReader[FlowErrorCollectionTypes](db, "flow-error")  {}
	
object FlowErrorReader {
    /**
     * The default argument is evaluated on each call that omits db.
     */
    def apply(db: DB = ValeyReadMongoGateway.getDb) = new FlowErrorReader(db) 
}

class FlowErrorWriter(db: DB) extends MongoWriter[FlowErrorCollectionTypes](db, "flow-error") {
    /**
     * An empty FlowErrorQuery carries no conditions, so it is passed as the match for the removal.
     */
    def remove() { remove(FlowErrorQuery()) }

    /**
     * new ObjectId throws IllegalArgumentException when id is not a valid ObjectId hex string.
     */
    def removeById(id: String) { remove(FlowErrorQuery()._id.is(new ObjectId(id))) }

    def removeById(id: ObjectId) { remove(FlowErrorQuery()._id.is(id)) }
}

object FlowErrorWriter {
    def apply(db: DB = ValeyReadMongoGateway.getDb) = new FlowErrorWriter(db) 
}

object FlowErrorChecker extends MongoChecker {
    def check: Map[String, String] = {
        val ret = scala.collection.mutable.Map.empty[String, String]
        FlowErrorQuery().lazyFind foreach { row =>
            val check = row.check
            // Only rows whose check returns at least one entry are recorded.
            check.size match {
                case x if x > 0 => 
                	// The key is the row id and the value joins the failing keys, so keys a and b
                	// give "Constraint(a,b)".
                	ret += row._id.toString -> check.keySet.toList.mkString("Constraint(", ",", ")")
                case _ =>
            }
        }

        // Returns an immutable copy of the collected failures.
        ret.toMap
    }
    
}

/**
 * Supplies the Row, Query and Update types that the reader and writer use for the "flow-error"
 * collection.
 */
trait FlowErrorCollectionTypes extends CollectionTypes {
	type Row = FlowErrorRow
	type Query = FlowErrorQuery
	type Update = FlowErrorUpdate
}
