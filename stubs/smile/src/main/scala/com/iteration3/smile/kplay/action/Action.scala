// Stand-in for the missing framework's Play actions: read the request by the wire contract (GET: each input
// field a query parameter holding JSON, or a plain string; POST: the input's JSON body), build the input,
// check the action's requirement, then run the handler; failures become JSON error results.
package com.iteration3.smile.kplay.action

import akka.pattern.AskTimeoutException
import com.iteration3.smile.Jsonable
import com.iteration3.smile.domain.command.{CommandRequireException, CommandVerifyException}
import play.api.libs.json._
import play.api.mvc.{BodyParsers, Request, RequestHeader, Result, Results}
import scala.concurrent.{ExecutionContext, Future}
import scala.util.{Failure, Success, Try}

trait ActionInput extends Jsonable {
  def routerUrlFragment: String
}
trait Postable
trait Getable

trait ActionTypes {
  type Input <: ActionInput
  type DomainRef
  type QueryRef
  type ActionParm
}

object ConstraintJsonifier {
  /** a failed check per entry: [{"code": key, "message": text}] */
  def toJson(failed: collection.Map[String, String]): JsValue =
    JsArray(failed.toSeq.map { case (k, m) => Json.obj("code" -> k, "message" -> m) })
}

/** How a failure reaches the client: 400 with the failed checks, 504 on an ask time-out, else 500. */
object ActionFailure {
  def result(t: Throwable): Result = t match {
    case e: CommandRequireException => Results.BadRequest(ConstraintJsonifier.toJson(e.failures))
    case e: CommandVerifyException => Results.BadRequest(ConstraintJsonifier.toJson(e.failures))
    case e: AskTimeoutException => Results.GatewayTimeout(Json.arr(Json.obj("message" -> e.getMessage)))
    case e => Results.InternalServerError(Json.arr(Json.obj("message" -> String.valueOf(e.getMessage))))
  }
}

abstract class Action[T <: ActionTypes] {
  def appId: String
  def fqName: String
  def authenticate: Boolean
  def roleList: List[String]
  def allowed: Option[Boolean]
  def orConnector: Option[Boolean]
  def authConstraint: Option[String]
  def contextualList: List[String]
  def createInput(data: Map[String, Any]): JsResult[T#Input]
  def createDomainRef: T#DomainRef
  def createQueryRef: T#QueryRef
  def require(request: RequestHeader, input: T#Input, domainRef: T#DomainRef, queryRef: T#QueryRef): Map[String, String]

  private implicit def ec: ExecutionContext = play.api.libs.concurrent.Execution.defaultContext

  private def value(v: JsValue): Any = v match {
    case JsString(s) => s
    case JsNumber(n) => if (n.isValidInt) n.toInt else n
    case JsBoolean(b) => b
    case JsArray(l) => l.map(value).toList
    case o: JsObject => o.fields.map { case (k, x) => k -> value(x) }.toMap
    case _ => null
  }

  /** The input's fields: GET from the query, each value JSON or else a plain string; else the body's JSON object. */
  private def data(request: Request[String]): Map[String, Any] =
    if (request.method == "GET")
      request.queryString.collect { case (k, v +: _) => k -> Try(value(Json.parse(v))).getOrElse(v) }
    else if (request.body.trim.isEmpty) Map()
    else Json.parse(request.body) match {
      case o: JsObject => value(o).asInstanceOf[Map[String, Any]]
      case _ => throw new IllegalArgumentException("a JSON object expected")
    }

  private def handle(request: Request[String])(f: Request[T#Input] => Future[Result]): Future[Result] = Try(data(request)) match {
    case Failure(e) => Future.successful(Results.BadRequest(ConstraintJsonifier.toJson(Map("body" -> ("unreadable: " + e.getMessage)))))
    case Success(d) => Future.fromTry(Try(createInput(d))).flatMap {
      case JsError(errors) =>
        Future.successful(Results.BadRequest(ConstraintJsonifier.toJson(errors.map { case (p, e) => p.toString -> e.map(_.message).mkString(", ") }.toMap)))
      case JsSuccess(input, _) =>
        val failed = require(request, input, createDomainRef, createQueryRef)
        if (failed.nonEmpty) Future.successful(Results.BadRequest(ConstraintJsonifier.toJson(failed)))
        else f(request.map(_ => input))
    }.recover { case t => ActionFailure.result(t) }
  }

  def requestToResult(f: Request[T#Input] => Result): play.api.mvc.Action[String] =
    play.api.mvc.Action.async(BodyParsers.parse.tolerantText)(request => handle(request)(r => Future(f(r))))

  def asyncRequestToResult(f: Request[T#Input] => Future[Result]): play.api.mvc.Action[String] =
    play.api.mvc.Action.async(BodyParsers.parse.tolerantText)(request => handle(request)(f))
}
