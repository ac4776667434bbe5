package com.quamevex.valeystream.stream

import com.iteration3.smile.stream.Event
import com.quamevex.valeystream.ValeyStreamWriter
import play.api.libs.json.{Format, JsObject}
import scala.reflect.ClassTag

/**
 * Every event of the ValeyStream. Each is a case class whose companion holds its play-json Format and
 * its stored name (the simple class name).
 */
trait ValeyStreamEvent extends Event {
  def toJson: JsObject = ValeyStreamWriter.eventToJson(this)
  def toJsonString(): String = toJson.toString
}

/** Published on the actor system's event stream after each append to the ValeyStream. */
case object ValeyStreamEventAppendIndicator

/** Companion of an event: its Format, and the name it is stored under. */
abstract class ValeyStreamEventCompanion[T <: ValeyStreamEvent](implicit ct: ClassTag[T]) {
  implicit val format: Format[T]
  val name: String = ct.runtimeClass.getSimpleName
}
