/*
 * Describes the "Task.assign" writer action. Untyped request data is turned into JSON and
 * validated into Input, which holds a task id, a target user name and an optional acting user
 * name. That Input is mapped field for field onto the domain AssignCommand input and can be posted
 * to its router fragment. The action needs no authentication, names no roles and runs an empty
 * constraint check, while apply hands back the given handler unchanged.
 */
package solridor.writer.task

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc.{Request, RequestHeader, Result}
import scala.concurrent.Future

object AssignAction extends Action[AssignActionTypes] {
	type DomainRef = solridor.writer.task.DomainRef
	type QueryRef = solridor.writer.task.QueryRef

	val appId: String = "SolriDor"
	val fqName: String = "writer::SolriDor::Task.assign"

	val authenticate: Boolean = false

	// default roleList
	val roleList: List[String] = List[String]()

	// default allowed
	val allowed: Option[Boolean] = None

	// default orConnector
	val orConnector: Option[Boolean] = None

	// default authConstraint
	val authConstraint: Option[String] = None

	// default contextualList
	val contextualList: List[String] = List[String]()

	/**
	 * Map data goes through MapUtil.toJson and then Input.fromJson, so it is checked by the same
	 * Reads as JSON input; a missing taskId or toUserName gives a JsError.
	 */
	override def createInput(data: Map[String, Any]): JsResult[Input] = {
		Input.fromJson(MapUtil.toJson(data))
	}

	case class Input(
	taskId: ObjectId,
	toUserName: String,
	whoDidItUserName: Option[String] = None
) extends ActionInput with Postable{

		val routerUrlFragment: String = "valey-api/task/assign"

		def toCommandInput(request: Request[Input]): com.quamevex.valeydomain.aggregate.task.AssignCommand.Input = {
			com.quamevex.valeydomain.aggregate.task.AssignCommand.Input(
				taskId = taskId,
				toUserName = toUserName,
				whoDidItUserName = whoDidItUserName
			)
		}

		def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

		/**
		 * Each field is checked for null before toString, so an Input built with null fields
		 * prints "field=null" instead of failing.
		 */
		override def toString(): String = {
			"AssignAction.Input(" +
				(if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
				(if (toUserName == null) "toUserName=null" else "toUserName=" + toUserName.toString) + "," +
				(if (whoDidItUserName == null) "whoDidItUserName=null" else "whoDidItUserName=" + whoDidItUserName.toString) +
				")"
		}
	}

	object Input extends JsonReader[Input] {
		implicit val jsonWrites = new Writes[Input] {
			def writes(me: Input): JsObject = Json.obj(
				"taskId" -> Json.toJson(me.taskId),
				"toUserName" -> Json.toJson(me.toUserName),
				"whoDidItUserName" -> Json.toJson(me.whoDidItUserName)
			)
		}

		def fromJson(json: JsValue): JsResult[Input] = json.validate(jsonReads)

		/**
		 * readNullable makes whoDidItUserName None when the key is absent or null, while taskId
		 * and toUserName must be present.
		 */
		implicit val jsonReads: Reads[Input] = (
			(JsPath \ "taskId").read[ObjectId] and
			(JsPath \ "toUserName").read[String] and
			(JsPath \ "whoDidItUserName").readNullable[String]
		)(Input.apply _)
	}

	def createDomainRef: DomainRef = Smile.grab[DomainRef]
	def createQueryRef: QueryRef = Smile.grab[QueryRef]

	/**
	 * Both maps are empty, so the check runs with no constraints for this action.
	 */
	def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {
		// if there is no constraints we can provide messages at compile time
		def messages: Map[String, String] = Map[String, String]()

		def constraints: Map[String, String] = Map[String, String]()

		ConstraintsCheker.checkConstraints(constraints, messages)
	}

	def apply(f: Request[Input] => Future[Result]): Request[Input] => Future[Result] = f
}

/**
 * Binds the action's abstract types to AssignAction.Input and the task package's DomainRef and
 * QueryRef.
 */
trait AssignActionTypes extends ActionTypes {
	type Input = AssignAction.Input
	type DomainRef = solridor.writer.task.DomainRef
	type QueryRef = solridor.writer.task.QueryRef

}
