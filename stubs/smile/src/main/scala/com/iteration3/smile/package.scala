// Stand-in for the missing application framework com.iteration3.smile: the package object members the
// project uses (ObjectId alias, smile's own JSON readers/writers, AbsentValue, logger, enrichments).
package com.iteration3

import play.api.libs.json._

package object smile {
  type ObjectId = org.bson.types.ObjectId

  implicit object ObjectIdReads extends Reads[ObjectId] {
    def reads(json: JsValue): JsResult[ObjectId] = json match {
      case JsString(s) if org.bson.types.ObjectId.isValid(s) => JsSuccess(new ObjectId(s))
      case _ => JsError("error.expected.objectId")
    }
  }

  implicit object ObjectIdWrites extends Writes[ObjectId] {
    def writes(o: ObjectId): JsValue = JsString(o.toHexString)
    implicit def objectIdWrites: Writes[ObjectId] = this
  }

  /** Accepts a JSON number holding an Int, and a numeric string as request parameters give it. */
  implicit object IntReads extends Reads[Int] {
    def reads(json: JsValue): JsResult[Int] = json match {
      case JsNumber(n) if n.isValidInt => JsSuccess(n.toInt)
      case JsString(s) if s.trim.matches("-?\\d+") && BigInt(s.trim).isValidInt => JsSuccess(s.trim.toInt)
      case _ => JsError("error.expected.int")
    }
  }

  implicit object BooleanReads extends Reads[Boolean] {
    def reads(json: JsValue): JsResult[Boolean] = json match {
      case JsBoolean(b) => JsSuccess(b)
      case JsString("true") => JsSuccess(true)
      case JsString("false") => JsSuccess(false)
      case _ => JsError("error.expected.jsboolean")
    }
  }

  implicit object DateTimeWrites extends Writes[DateTime] {
    def writes(d: DateTime): JsValue = JsString(d.toString)
  }

  object AbsentValue {
    val IntAbsentValue: Int = Int.MinValue
  }

  val appLogger = play.api.Logger("application")

  def error(msg: String): Nothing = throw new RuntimeException(msg)

  implicit class RichT[T](t: T) {
    def option: Option[T] = Option(t)
  }

  implicit class RichString(s: String) {
    def toObjectId: ObjectId = new ObjectId(s)
  }

  implicit class RichOption[T](o: Option[T]) {
    def present: Boolean = o.isDefined
  }

  implicit class RichThrowable(e: Throwable) {
    def stackTraceString: String = {
      val w = new java.io.StringWriter
      e.printStackTrace(new java.io.PrintWriter(w))
      w.toString
    }
  }

  /** A command's output as the JSON body of a result with the given status; a failure as the wire contract says. */
  implicit class FutureOutputToResult[O <: domain.command.CommandOutput](f: scala.concurrent.Future[O]) {
    def mapToResultWithStatus(status: play.api.mvc.Results.Status): scala.concurrent.Future[play.api.mvc.Result] = {
      implicit val ec = play.api.libs.concurrent.Execution.defaultContext
      f.map(o => status(o.toJson)).recover { case t => kplay.action.ActionFailure.result(t) }
    }
  }

  implicit class RichBoolean(b: Boolean) {
    def toTrueOption: Option[Boolean] = if (b) Some(true) else None
  }
}
