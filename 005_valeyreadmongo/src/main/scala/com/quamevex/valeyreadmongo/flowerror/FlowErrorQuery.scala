/*
 * Builds typed queries over flow-error documents and runs them through FlowErrorReader. Each lazy
 * field handle names a document field and its value type. Putting a condition on a handle, as the
 * companion does with `_id is id`, yields a query that the find, count and exists methods pass to
 * a reader built on a DB.
 */
package com.quamevex.valeyreadmongo.flowerror

import scala.collection.JavaConversions._
import org.bson.types.ObjectId
import com.mongodb._
import com.mongodb.casbah.query.dsl._
import com.quamevex.valeyreadmongo._
import com.iteration3.smile.mongo.query.Query
import java.util.{Map => JMap}
import java.util.LinkedHashMap
import com.quamevex.valey.enums.FlowState

class FlowErrorQuery(query: JMap[String, AnyRef] = new LinkedHashMap[String, AnyRef](), ps: String = "") extends Query[FlowErrorCollectionTypes](query, ps) {
	/**
	 * Every run method comes in two forms. One takes an explicit DB; the other fetches
	 * ValeyReadMongoGateway.getDb at call time. Both build a new FlowErrorReader and hand it this
	 * query.
	 */
	def findOne(db: DB): Option[FlowErrorRow] = FlowErrorReader(db).findOne(this)
	def findOne: Option[FlowErrorRow] = FlowErrorReader(ValeyReadMongoGateway.getDb).findOne(this)
	def find(db: DB): List[FlowErrorRow] = FlowErrorReader(db).find(this)
	def find: List[FlowErrorRow] = FlowErrorReader(ValeyReadMongoGateway.getDb).find(this)
	def lazyFind(db: DB): Iterator[FlowErrorRow] = FlowErrorReader(db).lazyFind(this)
	def lazyFind: Iterator[FlowErrorRow] = FlowErrorReader(ValeyReadMongoGateway.getDb).lazyFind(this)
	def count(db: DB): Long = FlowErrorReader(db).count(this)
	def count: Long = FlowErrorReader(ValeyReadMongoGateway.getDb).count(this)
	/**
	 * Existence is derived from a full count, so a match of zero rows gives false and any larger
	 * count gives true.
	 */
	def exists(db: DB): Boolean = count(db) > 0
	def exists: Boolean = count > 0
	def notExists(db: DB): Boolean = !exists(db)
	def notExists: Boolean = !exists

	val collectionName = "flow-error"

	/**
	 * Handles are lazy, so each one is created only on first use.
	 */
	lazy val _id = fieldObjectId("_id")
	lazy val flow_oid = fieldObjectId("flow_oid")
	lazy val sourceFlowId = fieldObjectId("sourceFlowId")
	lazy val state = fieldEnum[FlowState]("state")
	lazy val errorType = fieldString("errorType")
	lazy val summary = fieldString("summary")
	lazy val details = fieldString("details")
	lazy val constraintList = listField[String]("constraintList")
	lazy val createdTime = fieldDateTime("createdTime")
	lazy val createdDate = fieldCalendarDate("createdDate")
	lazy val isHistory = fieldBoolean("isHistory")
	lazy val documentData = fieldBasicDBObject("documentData")

}

object FlowErrorQuery {
	def apply() = new FlowErrorQuery
	/**
	 * Each lookup starts from a new query with a new empty map, so conditions from earlier calls
	 * never carry over.
	 */
	def findById(id: ObjectId): Option[FlowErrorRow] = ((new FlowErrorQuery)._id is id).findOne
	def findById(id: ObjectId, db: DB) = (new FlowErrorQuery)._id is id findOne db
	def idExists(id: ObjectId): Boolean = ((new FlowErrorQuery)._id is id).exists
	def idExists(id: ObjectId, db: DB) = (new FlowErrorQuery)._id is id exists db
	def withId(id: ObjectId) = (new FlowErrorQuery)._id is id
	/**
	 * The String forms convert through new ObjectId(id), which throws IllegalArgumentException for
	 * an invalid hex id before any database call.
	 */
	def findById(id: String): Option[FlowErrorRow] = findById(new ObjectId(id))
	def findById(id: String, db: DB): Option[FlowErrorRow] = findById(new ObjectId(id), db)
	def idExists(id: String): Boolean = idExists(new ObjectId(id))
	def idExists(id: String, db: DB): Boolean = idExists(new ObjectId(id), db)
	def withId(id: String): FlowErrorQuery = withId(new ObjectId(id))
}
