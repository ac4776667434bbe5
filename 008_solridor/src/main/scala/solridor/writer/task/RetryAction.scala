/*
 * Declares a POST action that takes a task id as JSON and turns it into a RetryCommand input,
 * passing the request handler through unchanged. The nested Input case class and its companion
 * hold the JSON writes and reads, and createInput routes map-shaped data through those same reads.
 * The action sets authenticate to false, leaves its role and contextual lists empty, and require
 * checks an empty constraint set.
 */
package solridor.writer.task

import play.api.libs.json._
import com.iteration3.smile._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.Smile.grab
import com.quamevex.valeydomain.aggregate.task.RetryCommand

object RetryAction extends Action[RetryActionTypes] {

	val appId = "SolriDor"
	val fqName = "writer::SolriDor::Task.retry"

	case class Input (taskId:ObjectId) extends ActionInput with Postable {
		val routerUrlFragment = "valey-api/task/retry"
		/**
		 * Uses nothing from the request; only taskId is copied into the command input.
		 */
		def toCommandInput(request:play.api.mvc.Request[Input]) = RetryCommand.Input (taskId)
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
		/**
		 * A null taskId is printed as "taskId=null" rather than calling toString on it.
		 */
		override def toString(): String =
			"RetryAction.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
	}
	object Input extends JsonReader[Input] {
		implicit val jsonWrites = new Writes[Input] { def writes(me: Input) = Json.obj(
			"taskId" -> Json.toJson(me.taskId)
		) }
		def fromJson(json: JsValue) = json.validate[Input]
		/**
		 * Reads only the "taskId" field, so a missing or non-ObjectId value makes fromJson return
		 * a JsError instead of throwing.
		 */
		implicit val jsonReads: Reads[Input] = (
			(JsPath \ "taskId").read[ObjectId] map { taskId => Input(taskId) } )
	}

	type DomainRef = solridor.writer.task.DomainRef
	type QueryRef = solridor.writer.task.QueryRef
	def createDomainRef = grab[DomainRef]
	def createQueryRef = grab[QueryRef]
	val authenticate = false
	val roleList: List[String] = List()
	val allowed: Option[Boolean] = None
	val orConnector: Option[Boolean] = None
	val authConstraint: Option[String] = None
	val contextualList: List[String] = List()

	/**
	 * The map is converted to JSON first so the same Reads validates both map input and JSON
	 * bodies.
	 */
	override def createInput(data:Map[String,Any]) = Input.fromJson(com.iteration3.smile.utils.MapUtil.toJson(data))

	def require(request:play.api.mvc.RequestHeader, input:Input, domainRef:DomainRef, queryRef:QueryRef) = {
		def messages = Map[String,String](
		)
		def constraints = Map[String,String](
		)
		// Both maps are empty, so the check runs with no constraints at all.
		ConstraintsCheker.checkConstraints(constraints, messages)
	}

	/**
	 * Returns f as is, adding no wrapping around the handler.
	 */
	def apply(f: play.api.mvc.Request[Input] => scala.concurrent.Future[play.api.mvc.Result]): play.api.mvc.Request[Input] => scala.concurrent.Future[play.api.mvc.Result] = {
		f
	}
}

trait RetryActionTypes extends ActionTypes {
	type Input = solridor.writer.task.RetryAction.Input
	type DomainRef = solridor.writer.task.DomainRef
	type QueryRef = solridor.writer.task.QueryRef
}
