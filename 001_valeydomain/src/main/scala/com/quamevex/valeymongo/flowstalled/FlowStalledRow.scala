/*
 * Maps the flow-stalled MongoDB collection to FlowStalledRow values and back: toDBObject writes a
 * row into a new BasicDBObject, and the wrapper constructor rebuilds it from the same three keys.
 * FlowStalledQuery builds filters and runs them through a fresh FlowStalledReader on the gateway's
 * default DB. FlowStalledUpdate builds update documents, and FlowStalledWriter removes rows. The
 * collection name is written out separately in the query, the reader and the writer, so all three
 * must agree.
 */
package com.quamevex.valeymongo.flowstalled

import com.iteration3.smile.mongo.{BasicDbObjectWrapper, MongoChecker}
import com.iteration3.smile.mongo.query.{Query, Update, UpdateOptionsBuilder}
import com.iteration3.smile.mongo.reader.{CollectionTypes, MongoReader, MongoWriter, RowObject}
import com.mongodb.{BasicDBObject, DB}
import com.quamevex.valeymongo.ValeyMongoGateway
import org.bson.types.ObjectId

/**
 * A stall switch: new flows of fqFlowName are parked, on the net netName only, or on every net when
 * netName is None.
 */
case class FlowStalledRow(
  _id: ObjectId = null
  , fqFlowName: String = null
  , netName: Option[String] = None
) extends RowObject {
  /**
   * Reads each field under its own key; netName goes through the wrapper's Option reader, so it
   * comes back as an Option rather than a bare string.
   */
  def this(wrapper: BasicDbObjectWrapper) {
    // Each key must match the one toDBObject writes.
    this(
      _id = wrapper.getObjectId("_id")
      , fqFlowName = wrapper.getString("fqFlowName")
      , netName = wrapper.getStringOption("netName")
    )
  }

  /**
   * Wraps the raw document so that the field-by-field constructor above does the decoding.
   */
  def this(dbObject: BasicDBObject) {
    this(new BasicDbObjectWrapper(dbObject))
  }

  /**
   * Builds a new document on each call, writing _id, fqFlowName and netName under the same keys
   * the wrapper constructor reads.
   */
  def toDBObject: BasicDBObject = {
    val ret = new BasicDBObject
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putObjectId("_id", _id)
    wrapper.putString("fqFlowName", fqFlowName)
    wrapper.putStringOption("netName", netName)
    ret
  }

  /**
   * No constraints are declared, so FlowStalledChecker finds nothing to report for any row.
   */
  def check: Map[String, String] = Map()
}

class FlowStalledQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "")
  extends Query[FlowStalledCollectionTypes](query, ps) {
  val collectionName = "flow-stalled"

  lazy val _id = fieldObjectId("_id")
  lazy val fqFlowName = fieldString("fqFlowName")
  lazy val netName = fieldString("netName")

  /**
   * Each lookup opens a new FlowStalledReader on the gateway's default DB, so a query built here
   * cannot be pointed at another DB.
   */
  def findOne(): Option[FlowStalledRow] = FlowStalledReader().findOne(this)
  def find(): List[FlowStalledRow] = FlowStalledReader().find(this)
  def lazyFind(): Iterator[FlowStalledRow] = FlowStalledReader().lazyFind(this)
  def count(): Long = FlowStalledReader().count(this)
  /**
   * Counts every match and compares the count with zero, rather than stopping at the first match.
   */
  def exists(): Boolean = count() > 0
  def notExists(): Boolean = !exists()
}

object FlowStalledQuery {
  def apply() = new FlowStalledQuery
  /**
   * Starts from an empty query and narrows it to one _id; findById and idExists build on it.
   */
  def withId(id: ObjectId) = new FlowStalledQuery()._id.is(id)
  def findById(id: ObjectId) = withId(id).findOne()
  def idExists(id: ObjectId) = withId(id).exists()
}

class FlowStalledUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
  options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "")
  extends Update[FlowStalledCollectionTypes](update, options, ps) {
  lazy val _id = fieldObjectId("_id")
  lazy val fqFlowName = fieldString("fqFlowName")
  lazy val netName = fieldString("netName")
}

object FlowStalledUpdate {
  def apply() = new FlowStalledUpdate()
}

class FlowStalledReader(db: DB) extends MongoReader[FlowStalledCollectionTypes](db, "flow-stalled")

object FlowStalledReader {
  /**
   * Scala evaluates the default argument on each call, so every reader asks the gateway for its DB
   * afresh.
   */
  def apply(db: DB = ValeyMongoGateway.getDb) = new FlowStalledReader(db)
}

class FlowStalledWriter(db: DB) extends MongoWriter[FlowStalledCollectionTypes](db, "flow-stalled") {
  /**
   * Passes an empty query to the inherited remove, which removes whatever that query matches.
   */
  def remove() { remove(FlowStalledQuery()) }
  /**
   * new ObjectId throws IllegalArgumentException for a string that is not a valid id, before
   * anything is removed.
   */
  def removeById(id: String) { removeById(new ObjectId(id)) }
  def removeById(id: ObjectId) { remove(FlowStalledQuery()._id.is(id)) }
}

object FlowStalledWriter {
  def apply(db: DB = ValeyMongoGateway.getDb) = new FlowStalledWriter(db)
}

object FlowStalledChecker extends MongoChecker {
  /**
   * Maps each failing row's id to its constraint names; for example, check keys a and b give
   * "Constraint(a,b)". Since check is empty for every row, the result is an empty map.
   */
  def check = FlowStalledQuery().lazyFind().filter(_.check.nonEmpty)
    .map(row => row._id.toString -> row.check.keySet.mkString("Constraint(", ",", ")")).toMap
}

/**
 * Binds the row, query and update types, so the generic reader, writer, query and update classes
 * work on FlowStalledRow.
 */
trait FlowStalledCollectionTypes extends CollectionTypes {
  type Row = FlowStalledRow
  type Query = FlowStalledQuery
  type Update = FlowStalledUpdate
}
