/*
 * Registers the Flow, FlowError, Task and TaskError entities with the shared Mongo metadata layer
 * by mapping each entity name to its collection name and checker. It builds single-field ascending
 * indexes on those collections through each entity's reader, either all sixteen at once or per
 * entity name, and prints progress to stdout. syncRows walks every stored document of the four
 * collections and saves it back through the matching writer, one collection after another.
 */
package com.quamevex.valeyreadmongo

import com.quamevex.valeyreadmongo.flow._
import com.quamevex.valeyreadmongo.flowerror._
import com.quamevex.valeyreadmongo.task._
import com.quamevex.valeyreadmongo.taskerror._

import com.mongodb.BasicDBObject

object ValeyReadMongoMeta extends com.iteration3.smile.mongo.MongoMeta {

  val moduleName = "ValeyReadMongo"
  /**
   * Being lazy, the gateway object is first touched on the first read of this field rather than
   * when this object initialises.
   */
  lazy val gateway: com.iteration3.smile.mongo.MongoGateway = ValeyReadMongoGateway

  /**
   * Keys are entity names and values are the stored collection names, for example "FlowError" ->
   * "flow-error". The same four keys appear in collectionCheckerMap and in the match inside
   * ensureIndices.
   */
  val collectionNameMap: Map[String, String] = Map(
        "Flow" -> "flow"
      , "FlowError" -> "flow-error"
      , "Task" -> "task"
      , "TaskError" -> "task-error"
    )

  /**
   * The checkers are keyed by the same entity names as collectionNameMap.
   */
  val collectionCheckerMap: Map[String, com.iteration3.smile.mongo.MongoChecker] = Map(
        "Flow" -> FlowChecker
      , "FlowError" -> FlowErrorChecker
      , "Task" -> TaskChecker
      , "TaskError" -> TaskErrorChecker
    )

  /**
   * Runs the sixteen index builds in the order ensureIndicesForFlow, ForFlowError, ForTask and
   * ForTaskError would run them (7 + 2 + 5 + 2). A failure in one build throws and skips every
   * build after it.
   */
  def ensureAllIndices() {
    createIndexFqFlowNameIndxForFlow
    createIndexDisplayIdIndxForFlow
    createIndexStateIndxForFlow
    createIndexSourceFlowIndxForFlow
    createIndexParentTaskIndxForFlow
    createIndexCreatedDateIndxForFlow
    createIndexUpdatedDateIndxForFlow
    createIndexSourceFlowIdIndxForFlowError
    createIndexFlowIndxForFlowError
    createIndexFqFlowNameIndxForTask
    createIndexSourceFlowIndxForTask
    createIndexFlowIndxForTask
    createIndexParentTaskIndxForTask
    createIndexCreatedDateIndxForTask
    createIndexSourceFlowIdIndxForTaskError
    createIndexTaskIndxForTaskError
  }

  /**
   * Each createIndex method has the same shape: a key document {field: 1} asks for an ascending
   * index on one field, and the options give the collection's full namespace and a fixed index
   * name. The progress line is opened with print and closed with " done", so an exception leaves
   * it unfinished.
   */
  def createIndexFqFlowNameIndxForFlow() {
    print(s"createIndexFqFlowNameIndxForFlow ...")
    val dbObject = new BasicDBObject()
    // Int.box turns the Scala Int into a java.lang.Integer so the Java BasicDBObject stores a
    // boxed value.
    dbObject.put("fqFlowName", Int.box(1))
    val options = new BasicDBObject()
    options.put("ns", FlowReader().collection.getFullName)
    options.put("name", "fqFlowNameIndx")
    FlowReader().collection.createIndex(dbObject, options)
    println(" done")
  }

  def createIndexDisplayIdIndxForFlow() {
    print(s"createIndexDisplayIdIndxForFlow ...")
    val dbObject = new BasicDBObject()
    dbObject.put("displayId", Int.box(1))
    val options = new BasicDBObject()
    options.put("ns", FlowReader().collection.getFullName)
    options.put("name", "displayIdIndx")
    FlowReader().collection.createIndex(dbObject, options)
    println(" done")
  }

  def createIndexStateIndxForFlow() {
    print(s"createIndexStateIndxForFlow ...")
    val dbObject = new BasicDBObject()
    dbObject.put("state", Int.box(1))
    val options = new BasicDBObject()
    options.put("ns", FlowReader().collection.getFullName)
    options.put("name", "stateIndx")
    FlowReader().collection.createIndex(dbObject, options)
    println(" done")
  }

  def createIndexSourceFlowIndxForFlow() {
    print(s"createIndexSourceFlowIndxForFlow ...")
    val dbObject = new BasicDBObject()
    // The index covers the stored reference field sourceFlow_oid, while the index name drops the
    // _oid suffix.
    dbObject.put("sourceFlow_oid", Int.box(1))
    val options = new BasicDBObject()
    options.put("ns", FlowReader().collection.getFullName)
    options.put("name", "sourceFlowIndx")
    FlowReader().collection.createIndex(dbObject, options)
    println(" done")
  }

  def createIndexParentTaskIndxForFlow() {
    print(s"createIndexParentTaskIndxForFlow ...")
    val dbObject = new BasicDBObject()
    dbObject.put("parentTask_oid", Int.box(1))
    val options = new BasicDBObject()
    options.put("ns", FlowReader().collection.getFullName)
    options.put("name", "parentTaskIndx")
    FlowReader().collection.createIndex(dbObject, options)
    println(" done")
  }

  def createIndexCreatedDateIndxForFlow() {
    print(s"createIndexCreatedDateIndxForFlow ...")
    val dbObject = new BasicDBObject()
    dbObject.put("createdDate", Int.box(1))
    val options = new BasicDBObject()
    options.put("ns", FlowReader().collection.getFullName)
    options.put("name", "createdDateIndx")
    FlowReader().collection.createIndex(dbObject, options)
    println(" done")
  }

  def createIndexUpdatedDateIndxForFlow() {
    print(s"createIndexUpdatedDateIndxForFlow ...")
    val dbObject = new BasicDBObject()
    dbObject.put("updatedDate", Int.box(1))
    val options = new BasicDBObject()
    options.put("ns", FlowReader().collection.getFullName)
    options.put("name", "updatedDateIndx")
    FlowReader().collection.createIndex(dbObject, options)
    println(" done")
  }

  /**
   * FlowError keeps two link fields: the plain sourceFlowId and the flow_oid reference, and each
   * gets its own index.
   */
  def createIndexSourceFlowIdIndxForFlowError() {
    print(s"createIndexSourceFlowIdIndxForFlowError ...")
    val dbObject = new BasicDBObject()
    dbObject.put("sourceFlowId", Int.box(1))
    val options = new BasicDBObject()
    options.put("ns", FlowErrorReader().collection.getFullName)
    options.put("name", "sourceFlowIdIndx")
    FlowErrorReader().collection.createIndex(dbObject, options)
    println(" done")
  }

  def createIndexFlowIndxForFlowError() {
    print(s"createIndexFlowIndxForFlowError ...")
    val dbObject = new BasicDBObject()
    dbObject.put("flow_oid", Int.box(1))
    val options = new BasicDBObject()
    options.put("ns", FlowErrorReader().collection.getFullName)
    options.put("name", "flowIndx")
    FlowErrorReader().collection.createIndex(dbObject, options)
    println(" done")
  }

  /**
   * The index name fqFlowNameIndx is reused from the Flow collection. This does not clash because
   * MongoDB scopes index names to one collection.
   */
  def createIndexFqFlowNameIndxForTask() {
    print(s"createIndexFqFlowNameIndxForTask ...")
    val dbObject = new BasicDBObject()
    dbObject.put("fqFlowName", Int.box(1))
    val options = new BasicDBObject()
    options.put("ns", TaskReader().collection.getFullName)
    options.put("name", "fqFlowNameIndx")
    TaskReader().collection.createIndex(dbObject, options)
    println(" done")
  }

  def createIndexSourceFlowIndxForTask() {
    print(s"createIndexSourceFlowIndxForTask ...")
    val dbObject = new BasicDBObject()
    dbObject.put("sourceFlow_oid", Int.box(1))
    val options = new BasicDBObject()
    options.put("ns", TaskReader().collection.getFullName)
    options.put("name", "sourceFlowIndx")
    TaskReader().collection.createIndex(dbObject, options)
    println(" done")
  }

  def createIndexFlowIndxForTask() {
    print(s"createIndexFlowIndxForTask ...")
    val dbObject = new BasicDBObject()
    dbObject.put("flow_oid", Int.box(1))
    val options = new BasicDBObject()
    options.put("ns", TaskReader().collection.getFullName)
    options.put("name", "flowIndx")
    TaskReader().collection.createIndex(dbObject, options)
    println(" done")
  }

  /**
   * This mirrors createIndexParentTaskIndxForFlow but goes through TaskReader, so it builds the
   * index on the task collection.
   */
  def createIndexParentTaskIndxForTask() {
    print(s"createIndexParentTaskIndxForTask ...")
    val dbObject = new BasicDBObject()
    dbObject.put("parentTask_oid", Int.box(1))
    val options = new BasicDBObject()
    options.put("ns", TaskReader().collection.getFullName)
    options.put("name", "parentTaskIndx")
    TaskReader().collection.createIndex(dbObject, options)
    println(" done")
  }

  def createIndexCreatedDateIndxForTask() {
    print(s"createIndexCreatedDateIndxForTask ...")
    val dbObject = new BasicDBObject()
    dbObject.put("createdDate", Int.box(1))
    val options = new BasicDBObject()
    options.put("ns", TaskReader().collection.getFullName)
    options.put("name", "createdDateIndx")
    TaskReader().collection.createIndex(dbObject, options)
    println(" done")
  }

  /**
   * This mirrors the FlowError sourceFlowId index but targets the task-error collection.
   */
  def createIndexSourceFlowIdIndxForTaskError() {
    print(s"createIndexSourceFlowIdIndxForTaskError ...")
    val dbObject = new BasicDBObject()
    dbObject.put("sourceFlowId", Int.box(1))
    val options = new BasicDBObject()
    options.put("ns", TaskErrorReader().collection.getFullName)
    options.put("name", "sourceFlowIdIndx")
    TaskErrorReader().collection.createIndex(dbObject, options)
    println(" done")
  }

  /**
   * The key is the task_oid reference field, matching how flow_oid is indexed for FlowError.
   */
  def createIndexTaskIndxForTaskError() {
    print(s"createIndexTaskIndxForTaskError ...")
    val dbObject = new BasicDBObject()
    dbObject.put("task_oid", Int.box(1))
    val options = new BasicDBObject()
    options.put("ns", TaskErrorReader().collection.getFullName)
    options.put("name", "taskIndx")
    TaskErrorReader().collection.createIndex(dbObject, options)
    println(" done")
  }

  /**
   * Matches on entity names, not collection names, so "FlowError" is accepted but "flow-error"
   * reaches the default case. sys.error then throws a RuntimeException with the text "Not found
   * collection :flow-error".
   */
  def ensureIndices(collectionName: String) = collectionName match {
    case "Flow" => ensureIndicesForFlow
    case "FlowError" => ensureIndicesForFlowError
    case "Task" => ensureIndicesForTask
    case "TaskError" => ensureIndicesForTaskError
    case _ => sys.error(s"Not found collection :" + collectionName)
  }

  /**
   * Builds the seven Flow indexes, the same list that opens ensureAllIndices.
   */
  def ensureIndicesForFlow() {
    createIndexFqFlowNameIndxForFlow
    createIndexDisplayIdIndxForFlow
    createIndexStateIndxForFlow
    createIndexSourceFlowIndxForFlow
    createIndexParentTaskIndxForFlow
    createIndexCreatedDateIndxForFlow
    createIndexUpdatedDateIndxForFlow
  }

  /**
   * Builds the two FlowError indexes.
   */
  def ensureIndicesForFlowError() {
    createIndexSourceFlowIdIndxForFlowError
    createIndexFlowIndxForFlowError
  }

  /**
   * Builds the five Task indexes. Unlike Flow, Task gets no displayId, state or updatedDate index,
   * and it adds flowIndx.
   */
  def ensureIndicesForTask() {
    createIndexFqFlowNameIndxForTask
    createIndexSourceFlowIndxForTask
    createIndexFlowIndxForTask
    createIndexParentTaskIndxForTask
    createIndexCreatedDateIndxForTask
  }

  /**
   * Builds the two TaskError indexes.
   */
  def ensureIndicesForTaskError() {
    createIndexSourceFlowIdIndxForTaskError
    createIndexTaskIndxForTaskError
  }

  /**
   * For each collection, prints a (name, count) tuple such as (flow,42), then a timestamp, and
   * then rewrites every document that lazyFind yields. The count is read before iterating, so it
   * can differ from the number of saves if documents change in between. An exception stops the
   * later collections from being synced.
   */
  def syncRows() {
    println("flow" -> FlowQuery().count)
    println(s"syncing now... " + com.iteration3.smile.DateTime.now.toString)
    // lazyFind is iterated with foreach, and FlowWriter() is called once per document inside the
    // lambda, so each save goes through a new writer value.
    FlowQuery().lazyFind.foreach(x => FlowWriter().save(x))

    println("flow-error" -> FlowErrorQuery().count)
    println(s"syncing now... " + com.iteration3.smile.DateTime.now.toString)
    // Runs the same count, timestamp and re-save pass on flow-error, using FlowErrorQuery and
    // FlowErrorWriter.
    FlowErrorQuery().lazyFind.foreach(x => FlowErrorWriter().save(x))

    println("task" -> TaskQuery().count)
    println(s"syncing now... " + com.iteration3.smile.DateTime.now.toString)
    // Runs the same pass on the task collection.
    TaskQuery().lazyFind.foreach(x => TaskWriter().save(x))

    println("task-error" -> TaskErrorQuery().count)
    println(s"syncing now... " + com.iteration3.smile.DateTime.now.toString)
    // The task-error collection is synced last of the four.
    TaskErrorQuery().lazyFind.foreach(x => TaskErrorWriter().save(x))

  }

}
