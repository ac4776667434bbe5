/*
 * Builds queries over the flow collection and runs them through FlowReader. Each field accessor
 * adds a condition and returns the query, so calls chain, as in _id.is(id).findOne. Every terminal
 * method comes in two forms: one takes a DB, the other uses ValeyReadMongoGateway.getDb. The
 * companion object wraps the common lookup by _id.
 */
package com.quamevex.valeyreadmongo.flow

import com.iteration3.smile.mongo.query._
import com.quamevex.valey.enums.FlowState
import com.quamevex.valeyreadmongo.ValeyReadMongoGateway
import com.mongodb.DB
import org.bson.types.ObjectId

/**
 * Both arguments have defaults, so new FlowQuery starts with an empty LinkedHashMap of conditions
 * and an empty ps string, and passes both to Query.
 */
class FlowQuery(query : java.util.Map[java.lang.String, Object] = new java.util.LinkedHashMap[java.lang.String, Object](), ps : java.lang.String = "")
extends Query[FlowCollectionTypes](query, ps) {
	val collectionName = "flow"

	/**
	 * Each field accessor is lazy, so it is built only the first time this query instance uses it.
	 */
	lazy val _id = fieldObjectId("_id")
	lazy val displayId = fieldString("displayId")
	lazy val fqFlowName = fieldString("fqFlowName")
	lazy val flowName = fieldString("flowName")
	lazy val teamCode = fieldString("teamCode")
	lazy val netName = fieldString("netName")
	lazy val priority = fieldInt("priority")
	lazy val state = fieldEnum[FlowState]("state")
	lazy val sourceFlow_oid = fieldObjectId("sourceFlow_oid")
	lazy val parentTask_oid = fieldObjectId("parentTask_oid")
	lazy val documentData = fieldBasicDBObject("documentData")
	lazy val commentList = listField[java.lang.String]("commentList")
	lazy val createdTime = fieldDateTime("createdTime")
	lazy val updatedTime = fieldDateTime("updatedTime")
	lazy val createdDate = fieldCalendarDate("createdDate")
	lazy val updatedDate = fieldCalendarDate("updatedDate")
	lazy val cancelReason = fieldString("cancelReason")
	lazy val initDoc = fieldString("initDoc")

	def findOne(db : DB) : Option[FlowRow] = FlowReader(db).findOne(this)
	def findOne : Option[FlowRow] = FlowReader(ValeyReadMongoGateway.getDb).findOne(this)

	def find(db : DB) : List[FlowRow] = FlowReader(db).find(this)
	def find : List[FlowRow] = FlowReader(ValeyReadMongoGateway.getDb).find(this)

	def lazyFind(db : DB) : Iterator[FlowRow] = FlowReader(db).lazyFind(this)
	def lazyFind : Iterator[FlowRow] = FlowReader(ValeyReadMongoGateway.getDb).lazyFind(this)

	def count(db : DB) : Long = FlowReader(db).count(this)
	def count : Long = FlowReader(ValeyReadMongoGateway.getDb).count(this)

	/**
	 * Exists is derived from count, so it is true for one or more matches, and notExists is true
	 * only when the count is zero.
	 */
	def exists(db : DB) : Boolean = count(db) > 0
	def exists : Boolean = count > 0

	def notExists(db : DB) : Boolean = !exists(db)
	def notExists : Boolean = !exists
}

object FlowQuery {
	def apply() = new FlowQuery

	def findById(id : ObjectId) = new FlowQuery()._id.is(id).findOne
	def findById(id : ObjectId, db : DB) = new FlowQuery()._id.is(id).findOne(db)
	def idExists(id : ObjectId) = new FlowQuery()._id.is(id).exists
	def idExists(id : ObjectId, db : DB) = new FlowQuery()._id.is(id).exists(db)
	def withId(id : ObjectId) = new FlowQuery()._id.is(id)

	/**
	 * String ids go through new ObjectId before any query runs, and that constructor throws
	 * IllegalArgumentException when the string is not a valid ObjectId hex string.
	 */
	def findById(id : String) : Option[FlowRow] = findById(new ObjectId(id))
	def findById(id : String, db : DB) : Option[FlowRow] = findById(new ObjectId(id), db)
	def idExists(id : String) : Boolean = idExists(new ObjectId(id))
	def idExists(id : String, db : DB) : Boolean = idExists(new ObjectId(id), db)
	def withId(id : String) : FlowQuery = withId(new ObjectId(id))
}
