// Stand-in for the missing framework's StreamWriter: an append-only event stream kept in Mongo, one
// collection per stream, in the database named by the stream module's settings (host, port, dbName).
package com.iteration3.smile.stream

import com.iteration3.Smile
import com.iteration3.smile.{Conf, DateTime, JsonConverter}
import com.mongodb.{BasicDBObject, MongoClient, WriteConcern}
import com.mongodb.client.MongoCollection
import com.mongodb.client.model.{Filters, Sorts}
import play.api.libs.json.{JsObject, JsValue}
import scala.collection.JavaConverters._

trait StreamWriter {
  type StreamEvent <: Event

  /** the stream's module name: its settings prefix and its collection */
  def streamName: String
  /** published on the actor system's event stream after each append */
  def appendIndicator: AnyRef
  def eventToJson(event: Event): JsObject
  /** None when the name is unknown or the JSON does not read */
  def eventFromJson(name: String, json: JsValue): Option[Event]

  private def collection: MongoCollection[BasicDBObject] = {
    val conf = Conf(streamName)
    StreamWriter.client(conf.getStringMust("host"), conf.getIntMust("port"))
      .getDatabase(conf.getStringMust("dbName")).getCollection(streamName, classOf[BasicDBObject])
  }

  /**
   * Stores the events in order, each as {_id: sequence number, name: simple class name, event: JSON,
   * timestamp, tagging}, and returns their contexts. Numbering and storing share one lock, so concurrent
   * appends get distinct numbers and every stored number is visible before the next one.
   */
  def append(events: List[Event], tagging: Option[Tagging], writeConcern: WriteConcern): List[EventContext] = {
    val contexts = synchronized {
      val c = collection
      val last = Option(c.find().sort(Sorts.descending("_id")).limit(1).first()).map(_.getLong("_id")).getOrElse(0L)
      val now = DateTime.now
      val docs = events.zipWithIndex.map { case (e, i) =>
        val d = new BasicDBObject("_id", last + i + 1).append("name", e.getClass.getSimpleName)
          .append("event", JsonConverter.toDbObject(eventToJson(e))).append("timestamp", now.toDate)
        tagging.foreach(_ => d.append("tagging", new BasicDBObject()))
        d
      }
      if (docs.nonEmpty) c.withWriteConcern(writeConcern).insertMany(docs.asJava)
      docs.map(d => new EventContext(d.getLong("_id"), now, tagging))
    }
    if (contexts.nonEmpty) Smile.actorSystem.akkaActorSystem.eventStream.publish(appendIndicator)
    contexts
  }

  /** Up to max events after position seqNo whose names are among eventNames, in stream order. */
  def readAfter(seqNo: Long, eventNames: List[String], max: Int): List[(EventContext, Event)] =
    collection.find(Filters.and(Filters.gt("_id", seqNo), Filters.in("name", eventNames.asJava)))
      .sort(Sorts.ascending("_id")).limit(max).iterator().asScala.toList.map { d =>
        val ctx = new EventContext(d.getLong("_id"), DateTime(d.getDate("timestamp")),
          if (d.containsField("tagging")) Some(Tagging()) else None)
        val event = eventFromJson(d.getString("name"), JsonConverter.fromDbObject(d.get("event").asInstanceOf[BasicDBObject]))
        ctx -> event.getOrElse(PastEvent)
      }
}

object StreamWriter {
  private val clients = scala.collection.mutable.Map[(String, Int), MongoClient]()
  private def client(host: String, port: Int): MongoClient =
    clients.synchronized(clients.getOrElseUpdate((host, port), new MongoClient(host, port)))
}
