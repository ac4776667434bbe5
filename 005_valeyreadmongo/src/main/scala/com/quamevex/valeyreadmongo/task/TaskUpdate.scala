/*
 * Builds typed update requests for task documents: a TaskUpdate holds a mutable update map and an
 * options builder, and passes both, with ps, to the library's Update base class. Each lazy field
 * binds one stored field name to a typed accessor from that base class, created on first use and
 * then reused.
 */
package com.quamevex.valeyreadmongo.task

import com.iteration3.smile.mongo.query._
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeyreaddata.enums.TaskType

object TaskUpdate {
  /**
   * Each call gets its own empty map and fresh options, so separate updates share no state.
   */
  def apply() = new TaskUpdate()
}

/**
 * The default LinkedHashMap keeps entries in insertion order; passing the same map to two
 * instances makes them write into one update.
 */
class TaskUpdate(update: java.util.Map[java.lang.String, Object] = new java.util.LinkedHashMap[java.lang.String, Object](), options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: java.lang.String = "") extends Update[TaskCollectionTypes](update, options, ps) {

	lazy val _id = super.fieldObjectId("_id")

	lazy val displayId = super.fieldString("displayId")

	lazy val taskType = super.fieldEnum[TaskType]("taskType")

	lazy val isWorkable = super.fieldBoolean("isWorkable")

	lazy val taskName = super.fieldString("taskName")

	lazy val priority = super.fieldInt("priority")

	lazy val state = super.fieldEnum[TaskState]("state")

	lazy val inputData = super.fieldBasicDBObject("inputData")

	lazy val outputData = super.fieldBasicDBObject("outputData")

	lazy val suspended = super.fieldBoolean("suspended")

	lazy val assignedUserName = super.fieldString("assignedUserName")

	lazy val sourceFlow_oid = super.fieldObjectId("sourceFlow_oid")

	lazy val flow_oid = super.fieldObjectId("flow_oid")

	lazy val parentTask_oid = super.fieldObjectId("parentTask_oid")

	/**
	 * This is the only list-typed field; its elements are java.lang.String.
	 */
	lazy val commentList = super.listField[java.lang.String]("commentList")

	lazy val createdTime = super.fieldDateTime("createdTime")

	lazy val startedTime = super.fieldDateTime("startedTime")

	lazy val updatedTime = super.fieldDateTime("updatedTime")

	/**
	 * Calendar-date accessors, kept separate from the DateTime fields above.
	 */
	lazy val createdDate = super.fieldCalendarDate("createdDate")

	lazy val updatedDate = super.fieldCalendarDate("updatedDate")

	lazy val cancelReason = super.fieldString("cancelReason")

	lazy val fqFlowName = super.fieldString("fqFlowName")

}
