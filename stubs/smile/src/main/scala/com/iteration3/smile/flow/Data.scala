// Stand-in for the missing framework's flow data: documents, task inputs and outputs are JSON objects,
// checked against the JSON-schema text of their flow or task.
package com.iteration3.smile.flow

import com.iteration3.smile.Jsonable
import play.api.libs.json._

class JsonData(val json: JsObject) extends Jsonable {
  def toJson: JsObject = json
  override def toString: String = json.toString
}

/** The init document of a net; its correlation id comes from the flow's cid rule. */
class InitDocumentData(json: JsObject, cidOf: (String, JsObject) => String) extends JsonData(json) {
  def cid(id: String): String = cidOf(id, json)
}

class DocumentData(json: JsObject, displayIdOf: (String, JsObject) => String) extends JsonData(json) {
  def displayId(id: String, document: DocumentData): String = displayIdOf(id, document.json)
}

class TaskInput(json: JsObject, displayIdOf: (String, JsObject) => String) extends JsonData(json) {
  def displayId(id: String, flowDocument: DocumentData): String = displayIdOf(id, flowDocument.json)
}

class TaskOutput(json: JsObject) extends JsonData(json)

/** A named rule that data must pass before its flow or task may exit; `desc` says what failed. */
case class ExitCheck[-T](code: String, desc: String, rule: T => Boolean)

/**
 * The subset of JSON schema the flows use: "required" keys and the "type" of each of "properties".
 * Gives each failing key with what is wrong; empty when the data conforms.
 */
object Schema {
  def check(schema: String, json: JsObject): Map[String, String] = {
    val s = Json.parse(schema)
    val required = (s \ "required").asOpt[List[String]].getOrElse(Nil)
    val types = (s \ "properties").asOpt[JsObject].map(_.fields.flatMap { case (k, p) => (p \ "type").asOpt[String].map(k -> _) }).getOrElse(Nil)
    required.filterNot(json.keys.contains).map(_ -> "required").toMap ++
      types.collect { case (k, t) if json.value.get(k).exists(v => v != JsNull && !hasType(v, t)) => k -> s"expected $t" }
  }

  private def hasType(v: JsValue, t: String): Boolean = (t, v) match {
    case ("string", _: JsString) | ("boolean", _: JsBoolean) | ("object", _: JsObject) | ("array", _: JsArray) => true
    case ("number", _: JsNumber) => true
    case ("integer", JsNumber(n)) => n.isWhole
    case _ => false
  }

  def validated(schema: String, json: JsObject, what: String): JsObject = {
    val failed = check(schema, json)
    if (failed.nonEmpty) throw new IllegalArgumentException(s"invalid $what: " + failed.map { case (k, m) => s"$k $m" }.mkString(", "))
    json
  }
}
