/*
 * Holds comments written ahead for a task, in the future-comment-entry collection. Each document
 * names its flow by flowId, its task by taskName, and carries the userName and the comment text.
 * toDBObject and the wrapper constructor convert the five fields under matching keys.
 * FutureCommentEntryQuery filters on them and runs through a new FutureCommentEntryReader on the
 * gateway's default DB. FutureCommentEntryUpdate builds updates, and FutureCommentEntryWriter
 * removes rows. No task id is stored: the task is identified only by its taskName within flowId.
 */
package com.quamevex.valeymongo.futurecommententry

import com.iteration3.smile.mongo.{BasicDbObjectWrapper, MongoChecker}
import com.iteration3.smile.mongo.query.{Query, Update, UpdateOptionsBuilder}
import com.iteration3.smile.mongo.reader.{CollectionTypes, MongoReader, MongoWriter, RowObject}
import com.mongodb.{BasicDBObject, DB}
import com.quamevex.valeymongo.ValeyMongoGateway
import org.bson.types.ObjectId

/**
 * A comment for a task of the flow that does not exist yet.
 */
case class FutureCommentEntryRow(
  _id: ObjectId = null
  , flowId: ObjectId = null
  , taskName: String = null
  , userName: String = null
  , comment: String = null
) extends RowObject {
  /**
   * Reads flowId as an ObjectId and every other field as a plain string.
   */
  def this(wrapper: BasicDbObjectWrapper) {
    // Each key must match the one toDBObject writes.
    this(
      _id = wrapper.getObjectId("_id")
      , flowId = wrapper.getObjectId("flowId")
      , taskName = wrapper.getString("taskName")
      , userName = wrapper.getString("userName")
      , comment = wrapper.getString("comment")
    )
  }

  def this(dbObject: BasicDBObject) {
    this(new BasicDbObjectWrapper(dbObject))
  }

  /**
   * Writes a new document under the same keys the wrapper constructor reads.
   */
  def toDBObject: BasicDBObject = {
    val ret = new BasicDBObject
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putObjectId("_id", _id)
    wrapper.putObjectId("flowId", flowId)
    wrapper.putString("taskName", taskName)
    wrapper.putString("userName", userName)
    wrapper.putString("comment", comment)
    ret
  }

  /**
   * No constraints are declared, so the checker never flags a row.
   */
  def check: Map[String, String] = Map()
}

class FutureCommentEntryQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "")
  extends Query[FutureCommentEntryCollectionTypes](query, ps) {
  val collectionName = "future-comment-entry"

  lazy val _id = fieldObjectId("_id")
  /**
   * Together with taskName, this selects the comments waiting for one task of one flow.
   */
  lazy val flowId = fieldObjectId("flowId")
  lazy val taskName = fieldString("taskName")
  lazy val userName = fieldString("userName")
  lazy val comment = fieldString("comment")

  /**
   * Opens a new reader on the default DB each time.
   */
  def findOne(): Option[FutureCommentEntryRow] = FutureCommentEntryReader().findOne(this)
  def find(): List[FutureCommentEntryRow] = FutureCommentEntryReader().find(this)
  def lazyFind(): Iterator[FutureCommentEntryRow] = FutureCommentEntryReader().lazyFind(this)
  def count(): Long = FutureCommentEntryReader().count(this)
  /**
   * Counts all matches and compares the count with zero.
   */
  def exists(): Boolean = count() > 0
  def notExists(): Boolean = !exists()
}

object FutureCommentEntryQuery {
  def apply() = new FutureCommentEntryQuery
  /**
   * An empty query narrowed to one _id.
   */
  def withId(id: ObjectId) = new FutureCommentEntryQuery()._id.is(id)
  def findById(id: ObjectId) = withId(id).findOne()
  def idExists(id: ObjectId) = withId(id).exists()
}

class FutureCommentEntryUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
  options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "")
  extends Update[FutureCommentEntryCollectionTypes](update, options, ps) {
  lazy val _id = fieldObjectId("_id")
  lazy val flowId = fieldObjectId("flowId")
  lazy val taskName = fieldString("taskName")
  lazy val userName = fieldString("userName")
  lazy val comment = fieldString("comment")
}

object FutureCommentEntryUpdate {
  def apply() = new FutureCommentEntryUpdate()
}

class FutureCommentEntryReader(db: DB) extends MongoReader[FutureCommentEntryCollectionTypes](db, "future-comment-entry")

object FutureCommentEntryReader {
  /**
   * Evaluated on each call, so each reader fetches the gateway's DB.
   */
  def apply(db: DB = ValeyMongoGateway.getDb) = new FutureCommentEntryReader(db)
}

class FutureCommentEntryWriter(db: DB) extends MongoWriter[FutureCommentEntryCollectionTypes](db, "future-comment-entry") {
  /**
   * Passes an empty query, so it removes all rows that query matches.
   */
  def remove() { remove(FutureCommentEntryQuery()) }
  /**
   * A malformed id string makes new ObjectId throw IllegalArgumentException.
   */
  def removeById(id: String) { removeById(new ObjectId(id)) }
  def removeById(id: ObjectId) { remove(FutureCommentEntryQuery()._id.is(id)) }
}

object FutureCommentEntryWriter {
  def apply(db: DB = ValeyMongoGateway.getDb) = new FutureCommentEntryWriter(db)
}

object FutureCommentEntryChecker extends MongoChecker {
  /**
   * Pairs each failing row's id with "Constraint(names)"; with empty checks the result is always
   * empty.
   */
  def check = FutureCommentEntryQuery().lazyFind().filter(_.check.nonEmpty)
    .map(row => row._id.toString -> row.check.keySet.mkString("Constraint(", ",", ")")).toMap
}

/**
 * Links this row, query and update to the generic reader and writer.
 */
trait FutureCommentEntryCollectionTypes extends CollectionTypes {
  type Row = FutureCommentEntryRow
  type Query = FutureCommentEntryQuery
  type Update = FutureCommentEntryUpdate
}
