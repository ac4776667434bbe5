/*
 * Typed update builder for task error documents: one lazily built field accessor per document
 * field on top of the inherited Update, plus a factory for a default instance.
 */
package com.quamevex.valeyreadmongo.taskerror

import java.util

import com.iteration3.smile.mongo.query.{Update, UpdateOptionsBuilder}

/**
 * Default arguments are evaluated per call, so each default instance gets its own
 * insertion-ordered map.
 */
class TaskErrorUpdate(update: util.Map[String,AnyRef] = new util.LinkedHashMap[String,AnyRef](), options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "") extends Update[TaskErrorCollectionTypes](update, options, ps) {
	/**
	 * Lazy vals build each accessor only on first access.
	 */
	lazy val `_id` = fieldObjectId("_id")
	lazy val `task_oid` = fieldObjectId("task_oid")
	lazy val `sourceFlowId` = fieldObjectId("sourceFlowId")
	lazy val `flowId` = fieldObjectId("flowId")
	lazy val `parentTaskId` = fieldObjectId("parentTaskId")
	lazy val `state` = fieldEnum[com.quamevex.valey.enums.TaskState]("state")
	lazy val `errorType` = fieldString("errorType")
	lazy val `summary` = fieldString("summary")
	lazy val `details` = fieldString("details")
	lazy val `outputData` = fieldBasicDBObject("outputData")
	lazy val `constraintList` = listField[String]("constraintList")
	lazy val `createdTime` = fieldDateTime("createdTime")
	lazy val `createdDate` = fieldCalendarDate("createdDate")
	lazy val `isHistory` = fieldBoolean("isHistory")
}

object TaskErrorUpdate {
	/**
	 * Same as new TaskErrorUpdate with every default.
	 */
	def apply() = new TaskErrorUpdate
}
