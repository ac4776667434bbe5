/*
 * Keeps scheduled flow timeouts in the flow-timeout-entry collection. Each entry is tied to a flow
 * by flowEntry_oid and holds a FlowState and a due time. toDBObject and the wrapper constructor
 * convert the five fields under matching keys; the state is stored through the wrapper's enum
 * support and the due time through its DateTime support. FlowTimeoutEntryQuery can filter on state
 * and time and runs through a new FlowTimeoutEntryReader on the gateway's default DB.
 * FlowTimeoutEntryWriter removes entries by query or by id.
 */
package com.quamevex.valeymongo.flowtimeoutentry

import com.iteration3.smile.DateTime
import com.iteration3.smile.mongo.{BasicDbObjectWrapper, MongoChecker}
import com.iteration3.smile.mongo.query.{Query, Update, UpdateOptionsBuilder}
import com.iteration3.smile.mongo.reader.{CollectionTypes, MongoReader, MongoWriter, RowObject}
import com.mongodb.{BasicDBObject, DB}
import com.quamevex.valey.enums.FlowState
import com.quamevex.valeymongo.ValeyMongoGateway
import org.bson.types.ObjectId

/**
 * A timeout scheduled for a flow in flowState, due at `at`; flowName is the fq flow name.
 */
case class FlowTimeoutEntryRow(
  _id: ObjectId = null
  , flowEntry_oid: ObjectId = null
  , flowName: String = null
  , flowState: FlowState = null
  , at: DateTime = null
) extends RowObject {
  /**
   * flowState is decoded against the FlowState enum passed to getEnum, and at is read through
   * getDateTime.
   */
  def this(wrapper: BasicDbObjectWrapper) {
    // Each key must match the one toDBObject writes.
    this(
      _id = wrapper.getObjectId("_id")
      , flowEntry_oid = wrapper.getObjectId("flowEntry_oid")
      , flowName = wrapper.getString("flowName")
      , flowState = wrapper.getEnum("flowState", FlowState)
      , at = wrapper.getDateTime("at")
    )
  }

  def this(dbObject: BasicDBObject) {
    this(new BasicDbObjectWrapper(dbObject))
  }

  /**
   * Writes a new document, with flowState going through putEnum and at through putDateTime to
   * match the getters above.
   */
  def toDBObject: BasicDBObject = {
    val ret = new BasicDBObject
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putObjectId("_id", _id)
    wrapper.putObjectId("flowEntry_oid", flowEntry_oid)
    wrapper.putString("flowName", flowName)
    wrapper.putEnum("flowState", flowState)
    wrapper.putDateTime("at", at)
    ret
  }

  def check: Map[String, String] = Map()
}

class FlowTimeoutEntryQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "")
  extends Query[FlowTimeoutEntryCollectionTypes](query, ps) {
  /**
   * Uses the same name as the reader and writer below; the three must stay equal.
   */
  val collectionName = "flow-timeout-entry"

  lazy val _id = fieldObjectId("_id")
  lazy val flowEntry_oid = fieldObjectId("flowEntry_oid")
  lazy val flowName = fieldString("flowName")
  /**
   * Typed with FlowState, so filters on the state take enum values rather than strings.
   */
  lazy val flowState = fieldEnum[FlowState]("flowState")
  lazy val at = fieldDateTime("at")

  /**
   * Opens a new FlowTimeoutEntryReader on the default DB for each call.
   */
  def findOne(): Option[FlowTimeoutEntryRow] = FlowTimeoutEntryReader().findOne(this)
  def find(): List[FlowTimeoutEntryRow] = FlowTimeoutEntryReader().find(this)
  def lazyFind(): Iterator[FlowTimeoutEntryRow] = FlowTimeoutEntryReader().lazyFind(this)
  def count(): Long = FlowTimeoutEntryReader().count(this)
  /**
   * Counts all matches and is true when there is at least one.
   */
  def exists(): Boolean = count() > 0
  def notExists(): Boolean = !exists()
}

object FlowTimeoutEntryQuery {
  def apply() = new FlowTimeoutEntryQuery
  /**
   * Narrows a fresh empty query to one _id.
   */
  def withId(id: ObjectId) = new FlowTimeoutEntryQuery()._id.is(id)
  def findById(id: ObjectId) = withId(id).findOne()
  def idExists(id: ObjectId) = withId(id).exists()
}

class FlowTimeoutEntryUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
  options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "")
  extends Update[FlowTimeoutEntryCollectionTypes](update, options, ps) {
  lazy val _id = fieldObjectId("_id")
  lazy val flowEntry_oid = fieldObjectId("flowEntry_oid")
  lazy val flowName = fieldString("flowName")
  lazy val flowState = fieldEnum[FlowState]("flowState")
  lazy val at = fieldDateTime("at")
}

object FlowTimeoutEntryUpdate {
  def apply() = new FlowTimeoutEntryUpdate()
}

class FlowTimeoutEntryReader(db: DB) extends MongoReader[FlowTimeoutEntryCollectionTypes](db, "flow-timeout-entry")

object FlowTimeoutEntryReader {
  /**
   * The default DB comes from ValeyMongoGateway on each call.
   */
  def apply(db: DB = ValeyMongoGateway.getDb) = new FlowTimeoutEntryReader(db)
}

class FlowTimeoutEntryWriter(db: DB) extends MongoWriter[FlowTimeoutEntryCollectionTypes](db, "flow-timeout-entry") {
  /**
   * Passes an empty query, deleting every entry it matches.
   */
  def remove() { remove(FlowTimeoutEntryQuery()) }
  /**
   * new ObjectId throws on a malformed id string, before any removal.
   */
  def removeById(id: String) { removeById(new ObjectId(id)) }
  def removeById(id: ObjectId) { remove(FlowTimeoutEntryQuery()._id.is(id)) }
}

object FlowTimeoutEntryWriter {
  def apply(db: DB = ValeyMongoGateway.getDb) = new FlowTimeoutEntryWriter(db)
}

object FlowTimeoutEntryChecker extends MongoChecker {
  /**
   * Collects a "Constraint(...)" string for each failing row. All checks are empty, so the map is
   * empty.
   */
  def check = FlowTimeoutEntryQuery().lazyFind().filter(_.check.nonEmpty)
    .map(row => row._id.toString -> row.check.keySet.mkString("Constraint(", ",", ")")).toMap
}

/**
 * Binds FlowTimeoutEntryRow, its query and its update into the generic Mongo classes.
 */
trait FlowTimeoutEntryCollectionTypes extends CollectionTypes {
  type Row = FlowTimeoutEntryRow
  type Query = FlowTimeoutEntryQuery
  type Update = FlowTimeoutEntryUpdate
}
