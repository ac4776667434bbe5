// Stand-in for the missing browser framework com.iteration3.smilejs: XMLHttpRequest calls to the
// server. Readers: GET, each input key a query parameter key=encodeURIComponent(JSON.stringify(value)).
// Writers: POST with the input's JSON as the body. The Future always succeeds; errors come as Left.
package com.iteration3.smilejs

import org.scalajs.dom.{Event, XMLHttpRequest}
import scala.concurrent.{Future, Promise}
import scala.scalajs.js
import scala.scalajs.js.URIUtils.{encodeURI, encodeURIComponent}
import scala.util.control.NonFatal

/** An input already turned into JSON; lets get/getMany take one type argument. */
final class JsInput(val value: js.Dynamic)
object JsInput { implicit def from[T](t: T)(implicit ev: ToJs[T]): JsInput = new JsInput(ev.toJs(t)) }

object BackendService {
  type Reply[O] = Future[(XMLHttpRequest, Either[ErrorResponse, O])]

  def get[O](url: String, input: JsInput, isEncodeURI: Boolean)(implicit fromJs: FromJs[O]): Reply[O] =
    send(query(url, input.value, isEncodeURI), null, false)(t => fromJs.fromJs(js.JSON.parse(t)))
  def get[I, O](url: String, input: I, isEncodeURI: Boolean)(implicit toJs: ToJs[I], fromJs: FromJs[O]): Reply[O] =
    get[O](url, new JsInput(toJs.toJs(input)), isEncodeURI)
  def getMany[O](url: String, input: JsInput, isEncodeURI: Boolean)(implicit fromJs: FromJs[O]): Reply[List[O]] =
    send(query(url, input.value, isEncodeURI), null, false)(t => js.JSON.parse(t).asInstanceOf[js.Array[js.Dynamic]].toList.map(fromJs.fromJs))
  def getMany[I, O](url: String, input: I, isEncodeURI: Boolean)(implicit toJs: ToJs[I], fromJs: FromJs[O]): Reply[List[O]] =
    getMany[O](url, new JsInput(toJs.toJs(input)), isEncodeURI)

  /** fakeLatency delays the send by a second (a development aid). */
  def post[I, O](url: String, input: I, fakeLatency: Boolean)(implicit toJs: ToJs[I], fromJs: FromJs[O]): Reply[O] =
    send(url, js.JSON.stringify(toJs.toJs(input)), fakeLatency)(t => fromJs.fromJs(js.JSON.parse(t)))
  /** The reply body comes back as it is. */
  def postString[I](url: String, input: I, fakeLatency: Boolean)(implicit toJs: ToJs[I]): Reply[String] =
    send(url, js.JSON.stringify(toJs.toJs(input)), fakeLatency)(t => t)

  private def query(url: String, in: js.Dynamic, isEncodeURI: Boolean): String = {
    val dict = in.asInstanceOf[js.Dictionary[js.Any]]
    val ps = dict.keys.filterNot(k => js.isUndefined(dict(k))).map(k => k + "=" + encodeURIComponent(js.JSON.stringify(dict(k))))
    val u = if (isEncodeURI) encodeURI(url) else url
    if (ps.isEmpty) u else u + "?" + ps.mkString("&")
  }

  /** GET when body is null, else POST. */
  private def send[O](url: String, body: String, fakeLatency: Boolean)(decode: String => O): Reply[O] = {
    val p = Promise[(XMLHttpRequest, Either[ErrorResponse, O])]()
    val xhr = new XMLHttpRequest()
    xhr.open(if (body == null) "GET" else "POST", url)
    xhr.setRequestHeader("Accept", "application/json")
    if (body != null) xhr.setRequestHeader("Content-Type", "application/json")
    xhr.onreadystatechange = (_: Event) => if (xhr.readyState == 4) p.success(xhr -> reply(xhr.status, xhr.responseText, decode))
    if (fakeLatency) js.timers.setTimeout(1000)(xhr.send(body)) else xhr.send(body)
    p.future
  }

  private def reply[O](status: Int, text: String, decode: String => O): Either[ErrorResponse, O] = status match {
    case s if s >= 200 && s < 300 =>
      try Right(decode(text)) catch { case NonFatal(e) => Left(ClientExceptions(List(ErrorItem("Bad reply: " + e.getMessage)))) }
    case 401 => Left(Unauthorized(text))
    case 403 => Left(Forbidden(text))
    case 0 | 408 | 502 | 503 | 504 => Left(ServerTimeout(text))
    case s if s >= 400 && s != 404 => Left(if (s < 500) ClientErrors(items(text)) else ClientExceptions(items(text)))
    case s => Left(UnknownError(s, text))
  }

  /** A JSON list of {message} (or of strings) gives one item each; any other body is one item. */
  private def items(text: String): List[ErrorItem] =
    (try js.JSON.parse(text) catch { case NonFatal(_) => null }) match {
      case a: js.Array[_] => a.toList.map(e => ErrorItem(if (e.isInstanceOf[String]) e.toString else String.valueOf(e.asInstanceOf[js.Dynamic].message)))
      case _ => List(ErrorItem(text))
    }
}
