/*
 * Maps the connector collection to Scala. ConnectorRow encodes and decodes documents through
 * BasicDbObjectWrapper, and ConnectorQuery and ConnectorUpdate build typed criteria and updates.
 * ConnectorReader and ConnectorWriter run them against "connector" on the ValeyMongoGateway
 * database. ConnectorCollectionTypes ties the row, query and update types to the generic bases,
 * and ConnectorChecker reports rows whose check finds problems.
 */
package com.quamevex.valeymongo.connector

import com.iteration3.smile.mongo.{BasicDbObjectWrapper, MongoChecker}
import com.iteration3.smile.mongo.query.{Query, Update, UpdateOptionsBuilder}
import com.iteration3.smile.mongo.reader.{CollectionTypes, MongoReader, MongoWriter, RowObject}
import com.mongodb.{BasicDBObject, DB}
import com.quamevex.valeymongo.ValeyMongoGateway
import org.bson.types.ObjectId

/**
 * The tasks that have enabled an outbound connector of a flow so far; the row is created by the first
 * enable and removed when the connector fires.
 */
case class ConnectorRow(
  _id: ObjectId = null
  , flowEntry_oid: ObjectId = null
  , connectorName: String = null
  , taskNameList: List[String] = Nil
) extends RowObject {
  def this(wrapper: BasicDbObjectWrapper) {
    // Each key must match the one toDBObject writes.
    this(
      _id = wrapper.getObjectId("_id")
      , flowEntry_oid = wrapper.getObjectId("flowEntry_oid")
      , connectorName = wrapper.getString("connectorName")
      , taskNameList = wrapper.getStringList("taskNameList")
    )
  }

  def this(dbObject: BasicDBObject) {
    this(new BasicDbObjectWrapper(dbObject))
  }

  def toDBObject: BasicDBObject = {
    val ret = new BasicDBObject
    val wrapper = new BasicDbObjectWrapper(ret)
    wrapper.putObjectId("_id", _id)
    wrapper.putObjectId("flowEntry_oid", flowEntry_oid)
    wrapper.putString("connectorName", connectorName)
    wrapper.putStringList("taskNameList", taskNameList)
    ret
  }

  /**
   * No constraints are declared, so ConnectorChecker always returns an empty map.
   */
  def check: Map[String, String] = Map()
}

/**
 * Criteria accumulate in the insertion-ordered query map. Each field is created lazily on first
 * use, and its is(...) yields a query again, which is how ValeyConnectorStateReader chains
 * flowEntry_oid and connectorName.
 */
class ConnectorQuery(query: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](), ps: String = "")
  extends Query[ConnectorCollectionTypes](query, ps) {
  /**
   * Must equal the name ConnectorReader and ConnectorWriter pass to their bases and the
   * "Connector" entry of ValeyMongoMeta.
   */
  val collectionName = "connector"

  lazy val _id = fieldObjectId("_id")
  lazy val flowEntry_oid = fieldObjectId("flowEntry_oid")
  lazy val connectorName = fieldString("connectorName")
  lazy val taskNameList = listField[String]("taskNameList")

  /**
   * Every terminal call opens a fresh reader on the default database; findOne gives None when
   * nothing matches.
   */
  def findOne(): Option[ConnectorRow] = ConnectorReader().findOne(this)
  def find(): List[ConnectorRow] = ConnectorReader().find(this)
  def lazyFind(): Iterator[ConnectorRow] = ConnectorReader().lazyFind(this)
  def count(): Long = ConnectorReader().count(this)
  /**
   * exists counts all matching rows rather than stopping at the first one.
   */
  def exists(): Boolean = count() > 0
  def notExists(): Boolean = !exists()
}

object ConnectorQuery {
  def apply() = new ConnectorQuery
  def withId(id: ObjectId) = new ConnectorQuery()._id.is(id)
  def findById(id: ObjectId) = withId(id).findOne()
  def idExists(id: ObjectId) = withId(id).exists()
}

class ConnectorUpdate(update: java.util.Map[String, Object] = new java.util.LinkedHashMap[String, Object](),
  options: UpdateOptionsBuilder = new UpdateOptionsBuilder(), ps: String = "")
  extends Update[ConnectorCollectionTypes](update, options, ps) {
  lazy val _id = fieldObjectId("_id")
  lazy val flowEntry_oid = fieldObjectId("flowEntry_oid")
  lazy val connectorName = fieldString("connectorName")
  lazy val taskNameList = listField[String]("taskNameList")
}

object ConnectorUpdate {
  def apply() = new ConnectorUpdate()
}

class ConnectorReader(db: DB) extends MongoReader[ConnectorCollectionTypes](db, "connector")

object ConnectorReader {
  /**
   * Defaults to the gateway database; pass another DB to read elsewhere.
   */
  def apply(db: DB = ValeyMongoGateway.getDb) = new ConnectorReader(db)
}

class ConnectorWriter(db: DB) extends MongoWriter[ConnectorCollectionTypes](db, "connector") {
  /**
   * With an empty query, this deletes every connector row.
   */
  def remove() { remove(ConnectorQuery()) }
  /**
   * new ObjectId(String) throws IllegalArgumentException for a string that is not a valid hex id,
   * before any delete runs.
   */
  def removeById(id: String) { removeById(new ObjectId(id)) }
  def removeById(id: ObjectId) { remove(ConnectorQuery()._id.is(id)) }
}

object ConnectorWriter {
  def apply(db: DB = ValeyMongoGateway.getDb) = new ConnectorWriter(db)
}

object ConnectorChecker extends MongoChecker {
  /**
   * Maps each failing row's id to its constraint names; for example, keys a and b give
   * "Constraint(a,b)".
   */
  def check = ConnectorQuery().lazyFind().filter(_.check.nonEmpty)
    .map(row => row._id.toString -> row.check.keySet.mkString("Constraint(", ",", ")")).toMap
}

trait ConnectorCollectionTypes extends CollectionTypes {
  type Row = ConnectorRow
  type Query = ConnectorQuery
  type Update = ConnectorUpdate
}
