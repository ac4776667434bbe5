/*
 * Stores parked flows in the flow-stalled-entry collection, one document per flow keyed by the
 * flow id. toDBObject and the wrapper constructor convert eleven fields under matching keys.
 * FlowStalledEntryQuery filters on any field and runs through a new FlowStalledEntryReader on the
 * gateway's default DB. FlowStalledEntryUpdate builds updates, and FlowStalledEntryWriter removes
 * all rows or one by id. The row also offers initData, parentTaskId and createdBy as read-only
 * aliases, so code reading those names always sees the stored document, parentTaskEntry_oid and
 * whoCreated.
 */
package com.quamevex.valeymongo.flowstalledentry

import com.iteration3.smile.AbsentValue
import com.iteration3.smile.mongo.{BasicDbObjectWrapper, MongoChecker}
import com.iteration3.smile.mongo.query.{Query, Update, UpdateOptionsBuilder}
import com.iteration3.smile.mongo.reader.{CollectionTypes, MongoReader, MongoWriter, RowObject}
import com.mongodb.{BasicDBObject, DB}
import com.quamevex.valeymongo.ValeyMongoGateway
import org.bson.types.ObjectId

/**
 * A flow parked while its flow or net was stalled; _id is the flow id, and the row holds what
 * FlowCreated needs when it is released. document is the initial document as JSON.
 */
case class FlowStalledEntryRow(
  _id: ObjectId = null
  , fqFlowName: String = null
  , teamCode: Option[String] = None
  , netName: String = null
  , priority: Int = AbsentValue.IntAbsentValue
  , document: String = null
  , displayId: String = null
  , cid: String = null
  , parentTaskEntry_oid: Option[ObjectId] = None
  , source: Option[String] = None
  , whoCreated: Option[String] = None
) extends RowObject {
  // the names the release commands read; the values are stored once, under the names above
  def initData = document
  /**
   * A def, not a val, so a copy made with a new parentTaskEntry_oid changes this alias too.
   */
  def parentTaskId = parentTaskEntry_oid
  def createdBy = whoCreated

  /**
   * The optional keys teamCode, parentTaskEntry_oid, source and whoCreated go through the
   * wrapper's Option readers. The rest are read as plain values, with priority read as an Int.
   */
  def this(wrapper: BasicDbObjectWrapper) {
    // Each key must match the one toDBObject writes.
    this(
      _id = wrapper.getObjectId("_id")
      , fqFlowName = wrapper.getString("fqFlowName")
      , teamCode = wrapper.getStringOption("teamCode")
      , netName = wrapper.getString("netName")
      , priority = wrapper.getInt("priority")
      , document = wrapper.getString("document")
      , displayId = wrapper.getString("displayId")
      , cid = wrapper.getString("cid")
      , parentTaskEntry_oid = wrapper.getObjectIdOption("parentTaskEntry_oid")
      , source = wrapper.getStringOption("source")
      , whoCreated = wrapper.getStringOption("whoCreated")
    )
  }

  /**
   * Wraps the raw document and hands it to the wrapper constructor.
   */
  def this(dbObject: BasicDBObject) {
    this(new BasicDbObjectWrapper(dbObject))
  }

  /**
   * Builds a new document on each call; the keys are written in the order of the case class
   * fields.
   */
  def toDBObject: BasicDBObject = {
    val ret = new BasicDBObject
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putObjectId("_id", _id)
    wrapper.putString("fqFlowName", fqFlowName)
    wrapper.putStringOption("teamCode", teamCode)
    wrapper.putString("netName", netName)
    // priority defaults to AbsentValue.IntAbsentValue rather than zero, so a row built without a
    // priority carries that value into putInt.
    wrapper.putInt("priority", priority)
    wrapper.putString("document", document)
    wrapper.putString("displayId", displayId)
    wrapper.putString("cid", cid)
    wrapper.putObjectIdOption("parentTaskEntry_oid", parentTaskEntry_oid)
    wrapper.putStringOption("source", source)
    wrapper.putStringOption("whoCreated", whoCreated)
    ret
  }

  /**
   * With no constraints declared, FlowStalledEntryChecker reports nothing.
   */
  def check: Map[String, String] = Map()
}

class FlowStalledEntryQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "")
  extends Query[FlowStalledEntryCollectionTypes](query, ps) {
  /**
   * Must equal the name given to FlowStalledEntryReader and FlowStalledEntryWriter below.
   */
  val collectionName = "flow-stalled-entry"

  lazy val _id = fieldObjectId("_id")
  lazy val fqFlowName = fieldString("fqFlowName")
  lazy val teamCode = fieldString("teamCode")
  lazy val netName = fieldString("netName")
  lazy val priority = fieldInt("priority")
  /**
   * document is held as a plain string, so a filter on it compares the JSON text as a whole rather
   * than the fields inside it.
   */
  lazy val document = fieldString("document")
  lazy val displayId = fieldString("displayId")
  lazy val cid = fieldString("cid")
  lazy val parentTaskEntry_oid = fieldObjectId("parentTaskEntry_oid")
  lazy val source = fieldString("source")
  lazy val whoCreated = fieldString("whoCreated")

  /**
   * Opens a fresh reader on the default DB for each call.
   */
  def findOne(): Option[FlowStalledEntryRow] = FlowStalledEntryReader().findOne(this)
  def find(): List[FlowStalledEntryRow] = FlowStalledEntryReader().find(this)
  def lazyFind(): Iterator[FlowStalledEntryRow] = FlowStalledEntryReader().lazyFind(this)
  def count(): Long = FlowStalledEntryReader().count(this)
  /**
   * Counts all matches rather than stopping at the first.
   */
  def exists(): Boolean = count() > 0
  def notExists(): Boolean = !exists()
}

object FlowStalledEntryQuery {
  def apply() = new FlowStalledEntryQuery
  /**
   * The _id is the flow id, so this finds the parked entry of a given flow.
   */
  def withId(id: ObjectId) = new FlowStalledEntryQuery()._id.is(id)
  def findById(id: ObjectId) = withId(id).findOne()
  def idExists(id: ObjectId) = withId(id).exists()
}

class FlowStalledEntryUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
  options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "")
  extends Update[FlowStalledEntryCollectionTypes](update, options, ps) {
  lazy val _id = fieldObjectId("_id")
  lazy val fqFlowName = fieldString("fqFlowName")
  lazy val teamCode = fieldString("teamCode")
  lazy val netName = fieldString("netName")
  lazy val priority = fieldInt("priority")
  lazy val document = fieldString("document")
  lazy val displayId = fieldString("displayId")
  lazy val cid = fieldString("cid")
  lazy val parentTaskEntry_oid = fieldObjectId("parentTaskEntry_oid")
  lazy val source = fieldString("source")
  lazy val whoCreated = fieldString("whoCreated")
}

object FlowStalledEntryUpdate {
  def apply() = new FlowStalledEntryUpdate()
}

class FlowStalledEntryReader(db: DB) extends MongoReader[FlowStalledEntryCollectionTypes](db, "flow-stalled-entry")

object FlowStalledEntryReader {
  /**
   * The default DB is fetched from the gateway on each call.
   */
  def apply(db: DB = ValeyMongoGateway.getDb) = new FlowStalledEntryReader(db)
}

class FlowStalledEntryWriter(db: DB) extends MongoWriter[FlowStalledEntryCollectionTypes](db, "flow-stalled-entry") {
  def remove() { remove(FlowStalledEntryQuery()) }
  /**
   * A malformed hex string makes new ObjectId throw before the removal runs.
   */
  def removeById(id: String) { removeById(new ObjectId(id)) }
  def removeById(id: ObjectId) { remove(FlowStalledEntryQuery()._id.is(id)) }
}

object FlowStalledEntryWriter {
  def apply(db: DB = ValeyMongoGateway.getDb) = new FlowStalledEntryWriter(db)
}

object FlowStalledEntryChecker extends MongoChecker {
  /**
   * Builds a map from id to "Constraint(...)" for rows whose checks fail. Because check is always
   * empty here, it returns an empty map.
   */
  def check = FlowStalledEntryQuery().lazyFind().filter(_.check.nonEmpty)
    .map(row => row._id.toString -> row.check.keySet.mkString("Constraint(", ",", ")")).toMap
}

/**
 * Ties the generic query, update, reader and writer classes to this row type.
 */
trait FlowStalledEntryCollectionTypes extends CollectionTypes {
  type Row = FlowStalledEntryRow
  type Query = FlowStalledEntryQuery
  type Update = FlowStalledEntryUpdate
}
