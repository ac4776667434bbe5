/*
 * Converts an error record to and from the JSON object the server sends. On writing, empty options
 * are left out and the date becomes an ISO string. On reading, an absent or null optional key
 * becomes None and an absent constraintList becomes Nil.
 */
package smilejs.com.quamevex.valeyreaddata.data

import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import MirrorJson._

case class ErrorData(errorType: String, summary: Option[String] = None, details: Option[String] = None, constraintList: List[String] = Nil,
                     createdTime: js.Date, isHistory: Option[Boolean] = None, outputData: Option[String] = None) {
  def toJson: js.Dynamic = {
    val o = js.Dynamic.literal(errorType = errorType, constraintList = constraintList.toJSArray, createdTime = createdTime.toISOString())
    put(o, "summary", summary); put(o, "details", details); put(o, "isHistory", isHistory); put(o, "outputData", outputData)
    o
  }
}

object ErrorData {
  /**
   * errorType is read by a plain cast and createdTime by date, which parses an ISO string.
   * isHistory needs no type argument because the constructor's Option[Boolean] parameter fixes the
   * one opt returns.
   */
  def fromJson(json: js.Dynamic): ErrorData = ErrorData(json.errorType.asInstanceOf[String], opt(json.summary), opt(json.details),
    list(json.constraintList)(_.asInstanceOf[String]), date(json.createdTime), opt(json.isHistory), opt(json.outputData))
}
