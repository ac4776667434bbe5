// Stand-in for the missing framework's generic Mongo reader and writer (com.iteration3.smile.mongo.reader):
// a collection's Row, Query and Update types come from its CollectionTypes; rows are built from their
// BasicDBObject constructor.
package com.iteration3.smile.mongo.reader

import java.lang.reflect.Constructor
import com.mongodb.{BasicDBObject, DB, DBCollection, DBCursor, DBObject}
import scala.collection.JavaConverters._
import scala.collection.concurrent.TrieMap
import scala.reflect.runtime.universe._

trait RowObject {
  def toDBObject: BasicDBObject
}

trait CollectionTypes {
  type Row <: RowObject
  type Query <: com.iteration3.smile.mongo.query.Query[_]
  type Update <: com.iteration3.smile.mongo.query.Update[_]
}

class MongoReader[CT <: CollectionTypes](db: DB, collectionName: String)(implicit tt: TypeTag[CT]) {
  lazy val collection: DBCollection = db.getCollection(collectionName)

  private lazy val rowConstructor = MongoReader.constructors.getOrElseUpdate(tt.tpe.typeSymbol.fullName, {
    val row = tt.tpe.member(TypeName("Row")).typeSignatureIn(tt.tpe).dealias
    tt.mirror.runtimeClass(row.typeSymbol.asClass).getConstructor(classOf[BasicDBObject])
  })

  private def row(o: DBObject): CT#Row = rowConstructor.newInstance(o).asInstanceOf[CT#Row]

  private def cursor(q: CT#Query, fields: DBObject = null): DBCursor = {
    val c = collection.find(q.toDBObject, fields)
    if (!q.sortDBObject.isEmpty) c.sort(q.sortDBObject)
    if (q.limitValue > 0) c.limit(q.limitValue)
    c
  }

  def findOne(q: CT#Query): Option[CT#Row] = cursor(q).limit(1).iterator.asScala.toList.headOption.map(row(_))
  def find(q: CT#Query): List[CT#Row] = lazyFind(q).toList
  /** rows are built as the cursor moves on */
  def lazyFind(q: CT#Query): Iterator[CT#Row] = cursor(q).iterator.asScala.map(row(_))
  def count(q: CT#Query): Long = collection.count(q.toDBObject)
  /** rows holding only their _id */
  def findIdOnly(q: CT#Query): List[CT#Row] = cursor(q, new BasicDBObject("_id", 1)).iterator.asScala.toList.map(row(_))
}

object MongoReader {
  private val constructors = TrieMap[String, Constructor[_]]()
}

class MongoWriter[CT <: CollectionTypes](db: DB, collectionName: String) {
  lazy val collection: DBCollection = db.getCollection(collectionName)

  /** 1 for the inserted row (the server reports 0 for inserts) */
  def insert(row: CT#Row): Int = { collection.insert(row.toDBObject); 1 }
  /** replaces the row with its _id, or inserts it (with a new _id when it has none) */
  def save(row: CT#Row): Int = { collection.save(row.toDBObject); 1 }
  def updateOne(q: CT#Query, u: CT#Update): Int = update(q, u, upsert = false, multi = false)
  def updateMulti(q: CT#Query, u: CT#Update): Int = update(q, u, upsert = false, multi = true)
  def upsertOne(q: CT#Query, u: CT#Update): Int = update(q, u, upsert = true, multi = false)
  def remove(q: CT#Query): Int = collection.remove(q.toDBObject).getN

  /** an empty update changes nothing (sent as is it would replace the document) */
  private def update(q: CT#Query, u: CT#Update, upsert: Boolean, multi: Boolean): Int = {
    val d = u.toDBObject
    if (d.isEmpty) 0 else collection.update(q.toDBObject, d, upsert, multi).getN
  }
}
