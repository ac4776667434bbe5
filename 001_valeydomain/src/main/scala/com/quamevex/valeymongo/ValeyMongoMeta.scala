/*
 * Describes the write model's Mongo collections for the MongoMeta machinery: each logical name
 * maps to a physical collection, a row checker and, for some names, index definitions.
 * ensureAllIndices walks indexMap, and ensureIndices creates each listed index on the gateway
 * database's collection. syncRows reads every row of all thirteen collections and writes it back,
 * so stored documents take the shape the row classes currently encode.
 */
package com.quamevex.valeymongo

import com.iteration3.smile.mongo.{MongoChecker, MongoGateway, MongoMeta}
import com.mongodb.BasicDBObject
import com.quamevex.valeymongo.connector._
import com.quamevex.valeymongo.deallocateentry._
import com.quamevex.valeymongo.deferredentry._
import com.quamevex.valeymongo.flowentry._
import com.quamevex.valeymongo.flowstalled._
import com.quamevex.valeymongo.flowstalledentry._
import com.quamevex.valeymongo.flowtag._
import com.quamevex.valeymongo.flowtimeoutentry._
import com.quamevex.valeymongo.futurecommententry._
import com.quamevex.valeymongo.retrycounter._
import com.quamevex.valeymongo.taskentry._
import com.quamevex.valeymongo.tasktag._
import com.quamevex.valeymongo.tasktimeoutentry._

/**
 * Mongo metadata of the write model. The logical names ("FlowEntry", ...) key collectionNameMap,
 * collectionCheckerMap and indexMap alike.
 */
object ValeyMongoMeta extends MongoMeta {

  /**
   * ValeyMongoGateway reads its host, port and dbName settings through Conf under this name.
   */
  val moduleName = "ValeyMongo"
  /**
   * Lazy because touching ValeyMongoGateway builds its client in the strict val getDb, so nothing
   * connects until gateway is first read.
   */
  lazy val gateway: MongoGateway = ValeyMongoGateway

  /**
   * Physical names here must equal the collection strings the Query, Reader and Writer classes
   * hard-code, such as "connector" and "deallocate-entry".
   */
  val collectionNameMap: Map[String, String] = Map(
      "FlowEntry" -> "flow-entry"
    , "TaskEntry" -> "task-entry"
    , "FlowTag" -> "flow-tag"
    , "TaskTag" -> "task-tag"
    , "Connector" -> "connector"
    , "FlowStalled" -> "flow-stalled"
    , "FlowStalledEntry" -> "flow-stalled-entry"
    , "FlowTimeoutEntry" -> "flow-timeout-entry"
    , "TaskTimeoutEntry" -> "task-timeout-entry"
    , "DeferredEntry" -> "deferred-entry"
    , "DeallocateEntry" -> "deallocate-entry"
    , "FutureCommentEntry" -> "future-comment-entry"
    , "RetryCounter" -> "retry-counter"
  )

  val collectionCheckerMap: Map[String, MongoChecker] = Map(
      "FlowEntry" -> FlowEntryChecker
    , "TaskEntry" -> TaskEntryChecker
    , "FlowTag" -> FlowTagChecker
    , "TaskTag" -> TaskTagChecker
    , "Connector" -> ConnectorChecker
    , "FlowStalled" -> FlowStalledChecker
    , "FlowStalledEntry" -> FlowStalledEntryChecker
    , "FlowTimeoutEntry" -> FlowTimeoutEntryChecker
    , "TaskTimeoutEntry" -> TaskTimeoutEntryChecker
    , "DeferredEntry" -> DeferredEntryChecker
    , "DeallocateEntry" -> DeallocateEntryChecker
    , "FutureCommentEntry" -> FutureCommentEntryChecker
    , "RetryCounter" -> RetryCounterChecker
  )

  /**
   * Index name -> its keys (ascending) per logical name: the lookups the handlers, the domain and
   * the connector checks run on every event.
   */
  val indexMap: Map[String, List[(String, List[String])]] = Map(
      "FlowEntry" -> List("parentTaskEntryIndx" -> List("parentTaskEntry_oid"), "fqFlowNameCidIndx" -> List("fqFlowName", "cid"))
    , "TaskEntry" -> List("flowEntryIndx" -> List("flowEntry_oid"), "parentTaskIndx" -> List("parentTaskId"),
        "assignedUserNameIndx" -> List("assignedUserName"), "stateTaskNameIndx" -> List("state", "taskName"))
    , "Connector" -> List("flowEntryConnectorIndx" -> List("flowEntry_oid", "connectorName"))
    , "TaskTag" -> List("taskEntryIndx" -> List("taskEntry_oid"))
    , "DeferredEntry" -> List("taskIdIndx" -> List("taskId"))
  )

  /**
   * Only the five logical names in indexMap get indexes here; the other eight keep only the index
   * Mongo creates on _id itself.
   */
  def ensureAllIndices() {
    indexMap.keys.foreach(ensureIndices)
  }

  /**
   * An unknown logical name fails with sys.error rather than being skipped.
   */
  def ensureIndices(collectionName: String) {
    val collection = gateway.getDb.getCollection(collectionNameMap.getOrElse(collectionName, sys.error("Not found collection :" + collectionName)))
    // A logical name known to collectionNameMap but absent from indexMap falls to Nil and creates
    // nothing.
    for ((name, keys) <- indexMap.getOrElse(collectionName, Nil)) {
      val dbObject = new BasicDBObject()
      // Keys go in list order with value 1 (ascending). BasicDBObject keeps insertion order, so
      // fqFlowNameCidIndx leads with fqFlowName, then cid.
      keys.foreach(key => dbObject.put(key, Int.box(1)))
      // The index is created under a fixed name, and Mongo treats creating an identical index that
      // already exists as a no-op, so repeated runs are harmless.
      collection.createIndex(dbObject, new BasicDBObject("name", name))
    }
  }

  /**
   * Every row is read and saved back through its writer.
   */
  def syncRows() {
    // Each row is decoded by its row class, so a missing field takes the class default before the
    // row is written back; for example, a deferred-entry document without checkAgain is rewritten
    // with checkAgain false. lazyFind streams the rows instead of loading a collection whole.
    FlowEntryQuery().lazyFind().foreach(FlowEntryWriter().save)
    TaskEntryQuery().lazyFind().foreach(TaskEntryWriter().save)
    FlowTagQuery().lazyFind().foreach(FlowTagWriter().save)
    TaskTagQuery().lazyFind().foreach(TaskTagWriter().save)
    ConnectorQuery().lazyFind().foreach(ConnectorWriter().save)
    FlowStalledQuery().lazyFind().foreach(FlowStalledWriter().save)
    FlowStalledEntryQuery().lazyFind().foreach(FlowStalledEntryWriter().save)
    FlowTimeoutEntryQuery().lazyFind().foreach(FlowTimeoutEntryWriter().save)
    TaskTimeoutEntryQuery().lazyFind().foreach(TaskTimeoutEntryWriter().save)
    DeferredEntryQuery().lazyFind().foreach(DeferredEntryWriter().save)
    DeallocateEntryQuery().lazyFind().foreach(DeallocateEntryWriter().save)
    FutureCommentEntryQuery().lazyFind().foreach(FutureCommentEntryWriter().save)
    RetryCounterQuery().lazyFind().foreach(RetryCounterWriter().save)
  }
}
