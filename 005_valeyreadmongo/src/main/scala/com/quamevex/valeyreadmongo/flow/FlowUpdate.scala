/*
 * Typed update builder for flow documents: it passes an update map, an options builder and a
 * string to the library Update base class. It then exposes one field handle per stored document
 * field, each keyed by the same string as its name. Each handle comes from a base-class helper
 * matched to the field's type.
 */
package com.quamevex.valeyreadmongo.flow

import com.iteration3.smile.mongo.query._

import com.quamevex.valey.enums.FlowState

/**
 * By default each instance gets its own empty LinkedHashMap, which keeps entries in insertion
 * order, and its own UpdateOptionsBuilder.
 */
class FlowUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
                 options: UpdateOptionsBuilder = new UpdateOptionsBuilder(),
                 ps: String = "") extends Update[FlowCollectionTypes](update, options, ps) {


    /**
     * Lazy, so each handle is built on first access and the same one is reused afterwards.
     */
    lazy val _id = fieldObjectId("_id")

    lazy val displayId = fieldString("displayId")

    lazy val fqFlowName = fieldString("fqFlowName")

    lazy val flowName = fieldString("flowName")

    lazy val teamCode = fieldString("teamCode")

    lazy val netName = fieldString("netName")

    lazy val priority = fieldInt("priority")

    /**
     * Typed by the FlowState enum rather than a plain string.
     */
    lazy val state = fieldEnum[FlowState]("state")

    lazy val sourceFlow_oid = fieldObjectId("sourceFlow_oid")

    lazy val parentTask_oid = fieldObjectId("parentTask_oid")

    lazy val documentData = fieldBasicDBObject("documentData")

    lazy val commentList = listField[String]("commentList")

    lazy val createdTime = fieldDateTime("createdTime")

    lazy val updatedTime = fieldDateTime("updatedTime")

    lazy val createdDate = fieldCalendarDate("createdDate")

    lazy val updatedDate = fieldCalendarDate("updatedDate")

    lazy val cancelReason = fieldString("cancelReason")

    lazy val initDoc = fieldString("initDoc")

}

object FlowUpdate {

    /**
     * Builds an update with all constructor defaults.
     */
    def apply() = new FlowUpdate()

}
