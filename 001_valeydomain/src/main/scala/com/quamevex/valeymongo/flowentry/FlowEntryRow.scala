/*
 * Persists flows in "flow-entry". FlowEntryRow converts a flow to and from a BasicDBObject,
 * FlowEntryQuery and FlowEntryUpdate give typed criteria and updates on each field, and
 * FlowEntryReader and FlowEntryWriter run them on the ValeyMongoGateway database. FlowRepoCode
 * reads these rows by _id, by parentTaskEntry_oid, and by fqFlowName with cid, the lookups
 * ValeyMongoMeta indexes. It turns document and data into JSON for FlowSummary. Optional fields
 * use the wrapper's Option variants, so a missing key decodes to None.
 */
package com.quamevex.valeymongo.flowentry

import com.iteration3.smile.AbsentValue
import com.iteration3.smile.mongo.{BasicDbObjectWrapper, MongoChecker}
import com.iteration3.smile.mongo.query.{Query, Update, UpdateOptionsBuilder}
import com.iteration3.smile.mongo.reader.{CollectionTypes, MongoReader, MongoWriter, RowObject}
import com.mongodb.{BasicDBObject, DB}
import com.quamevex.valey.enums.FlowState
import com.quamevex.valeymongo.ValeyMongoGateway
import org.bson.types.ObjectId

/**
 * One row per flow; _id is the flow id. document keeps the initial document and data the current one.
 * parentTaskEntry_oid is set on a sub-flow: the task entry that started it.
 */
case class FlowEntryRow(
  _id: ObjectId = null
  , fqFlowName: String = null
  , teamCode: Option[String] = None
  , netName: String = null
  , priority: Int = AbsentValue.IntAbsentValue
  , state: FlowState = null
  , document: BasicDBObject = null
  , data: BasicDBObject = null
  , cid: String = null
  , parentTaskEntry_oid: Option[ObjectId] = None
  , source: Option[String] = None
  , whoCreated: Option[String] = None
) extends RowObject {
  /**
   * state is decoded against the FlowState enumeration through getEnum, and document and data come
   * back as nested BasicDBObjects.
   */
  def this(wrapper: BasicDbObjectWrapper) {
    // Each key must match the one toDBObject writes.
    this(
      _id = wrapper.getObjectId("_id")
      , fqFlowName = wrapper.getString("fqFlowName")
      , teamCode = wrapper.getStringOption("teamCode")
      , netName = wrapper.getString("netName")
      , priority = wrapper.getInt("priority")
      , state = wrapper.getEnum("state", FlowState)
      , document = wrapper.getBasicDBObject("document")
      , data = wrapper.getBasicDBObject("data")
      , cid = wrapper.getString("cid")
      , parentTaskEntry_oid = wrapper.getObjectIdOption("parentTaskEntry_oid")
      , source = wrapper.getStringOption("source")
      , whoCreated = wrapper.getStringOption("whoCreated")
    )
  }

  def this(dbObject: BasicDBObject) {
    this(new BasicDbObjectWrapper(dbObject))
  }

  /**
   * Each field's put mirrors its get in the constructor above; the Option puts take the Option
   * itself.
   */
  def toDBObject: BasicDBObject = {
    val ret = new BasicDBObject
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putObjectId("_id", _id)
    wrapper.putString("fqFlowName", fqFlowName)
    // FlowRepoCode compares this with Some of a queue's team code when deciding which TO_BE_PULLED
    // tasks belong to that queue.
    wrapper.putStringOption("teamCode", teamCode)
    wrapper.putString("netName", netName)
    wrapper.putInt("priority", priority)
    wrapper.putEnum("state", state)
    // FlowRepoCode exposes document as FlowSummary.initData and data as FlowSummary.data.
    wrapper.putBasicDBObject("document", document)
    wrapper.putBasicDBObject("data", data)
    wrapper.putString("cid", cid)
    wrapper.putObjectIdOption("parentTaskEntry_oid", parentTaskEntry_oid)
    wrapper.putStringOption("source", source)
    wrapper.putStringOption("whoCreated", whoCreated)
    ret
  }

  /**
   * No constraints are declared, so FlowEntryChecker reports no rows.
   */
  def check: Map[String, String] = Map()
}

/**
 * Each field is built lazily on first access; teamCode and parentTaskEntry_oid are matched by
 * plain value even though the row holds them as Options.
 */
class FlowEntryQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "")
  extends Query[FlowEntryCollectionTypes](query, ps) {
  val collectionName = "flow-entry"

  lazy val _id = fieldObjectId("_id")
  lazy val fqFlowName = fieldString("fqFlowName")
  lazy val teamCode = fieldString("teamCode")
  lazy val netName = fieldString("netName")
  lazy val priority = fieldInt("priority")
  lazy val state = fieldEnum[FlowState]("state")
  lazy val document = fieldBasicDBObject("document")
  lazy val data = fieldBasicDBObject("data")
  /**
   * getFlowListByCid queries this together with fqFlowName, the pair that fqFlowNameCidIndx
   * covers.
   */
  lazy val cid = fieldString("cid")
  /**
   * FlowRepoCode uses this to find a task's child flow, matching the parentTaskEntryIndx index.
   */
  lazy val parentTaskEntry_oid = fieldObjectId("parentTaskEntry_oid")
  lazy val source = fieldString("source")
  lazy val whoCreated = fieldString("whoCreated")

  def findOne(): Option[FlowEntryRow] = FlowEntryReader().findOne(this)
  /**
   * find returns a List; lazyFind returns an Iterator for whole-collection passes such as
   * syncRows.
   */
  def find(): List[FlowEntryRow] = FlowEntryReader().find(this)
  def lazyFind(): Iterator[FlowEntryRow] = FlowEntryReader().lazyFind(this)
  def count(): Long = FlowEntryReader().count(this)
  /**
   * exists is count() > 0, so childFlowDone counts every matching child flow in a terminal state.
   */
  def exists(): Boolean = count() > 0
  def notExists(): Boolean = !exists()
}

object FlowEntryQuery {
  def apply() = new FlowEntryQuery
  def withId(id: ObjectId) = new FlowEntryQuery()._id.is(id)
  /**
   * Yields None for an unknown flow id, and FlowRepoCode's pull filter then excludes the task.
   */
  def findById(id: ObjectId) = withId(id).findOne()
  def idExists(id: ObjectId) = withId(id).exists()
}

/**
 * Offers the same fields as FlowEntryQuery for building updates, with options handed to the Update
 * base.
 */
class FlowEntryUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
  options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "")
  extends Update[FlowEntryCollectionTypes](update, options, ps) {
  lazy val _id = fieldObjectId("_id")
  lazy val fqFlowName = fieldString("fqFlowName")
  lazy val teamCode = fieldString("teamCode")
  lazy val netName = fieldString("netName")
  lazy val priority = fieldInt("priority")
  lazy val state = fieldEnum[FlowState]("state")
  lazy val document = fieldBasicDBObject("document")
  lazy val data = fieldBasicDBObject("data")
  lazy val cid = fieldString("cid")
  lazy val parentTaskEntry_oid = fieldObjectId("parentTaskEntry_oid")
  lazy val source = fieldString("source")
  lazy val whoCreated = fieldString("whoCreated")
}

object FlowEntryUpdate {
  def apply() = new FlowEntryUpdate()
}

/**
 * Bound to "flow-entry", the same name as FlowEntryQuery.collectionName and ValeyMongoMeta's
 * FlowEntry entry.
 */
class FlowEntryReader(db: DB) extends MongoReader[FlowEntryCollectionTypes](db, "flow-entry")

object FlowEntryReader {
  def apply(db: DB = ValeyMongoGateway.getDb) = new FlowEntryReader(db)
}

class FlowEntryWriter(db: DB) extends MongoWriter[FlowEntryCollectionTypes](db, "flow-entry") {
  /**
   * Empties the collection, since the query has no criteria.
   */
  def remove() { remove(FlowEntryQuery()) }
  /**
   * Parses the hex string first, so an invalid string throws IllegalArgumentException before the
   * delete.
   */
  def removeById(id: String) { removeById(new ObjectId(id)) }
  def removeById(id: ObjectId) { remove(FlowEntryQuery()._id.is(id)) }
}

object FlowEntryWriter {
  def apply(db: DB = ValeyMongoGateway.getDb) = new FlowEntryWriter(db)
}

object FlowEntryChecker extends MongoChecker {
  /**
   * Lists failing rows by id as "Constraint(...)" of their check keys; the result is empty while
   * check declares none.
   */
  def check = FlowEntryQuery().lazyFind().filter(_.check.nonEmpty)
    .map(row => row._id.toString -> row.check.keySet.mkString("Constraint(", ",", ")")).toMap
}

/**
 * Connects FlowEntryRow, FlowEntryQuery and FlowEntryUpdate to the generic bases they extend.
 */
trait FlowEntryCollectionTypes extends CollectionTypes {
  type Row = FlowEntryRow
  type Query = FlowEntryQuery
  type Update = FlowEntryUpdate
}
