/*
 * Declares typed field handles for changing flow-error documents, using the same field names and
 * value types as FlowErrorQuery. The update map, options builder and ps string go straight to the
 * base Update, and the defaults give each new instance its own empty map and options builder.
 */
package com.quamevex.valeyreadmongo.flowerror

import scala.collection.JavaConversions._
import com.mongodb.casbah.query.dsl._
import com.iteration3.smile.mongo.query.Update
import com.iteration3.smile.mongo.query.UpdateOptionsBuilder
import java.util.{Map => JMap}
import java.util.LinkedHashMap
import com.quamevex.valey.enums.FlowState

class FlowErrorUpdate(update: JMap[String, AnyRef] = new LinkedHashMap[String, AnyRef](), options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "") extends Update[FlowErrorCollectionTypes](update, options, ps) {

	/**
	 * Handles are lazy and built on first use, and each name matches the corresponding
	 * FlowErrorQuery field.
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

object FlowErrorUpdate {
	/**
	 * Returns an update with every constructor default, the same as calling new FlowErrorUpdate().
	 */
	def apply() = new FlowErrorUpdate()
}
