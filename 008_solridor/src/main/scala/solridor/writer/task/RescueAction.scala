/*
 * Declares the action for the task rescue endpoint: the input is a task id plus an output JSON
 * string, read from a map or a JSON body and written back out as JSON. A valid Input is copied
 * field for field into the rescue command's input. The constraint check and the invoker add no
 * logic of their own.
 */
package solridor.writer.task

import play.api.mvc._
import play.api.libs.json._

import scala.concurrent.Future
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._

import com.iteration3._
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.common.Idioms._
import com.iteration3.smile.utils.MapUtil
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.kplay.action.Action

import org.bson.types.ObjectId

import com.quamevex.valeydomain.aggregate.task.{RescueCommand => Cmd}

object RescueAction extends Action[RescueActionTypes] {
	/*
	 * Action definition
	 */
	type DomainRef = solridor.writer.task.DomainRef
	type QueryRef = solridor.writer.task.QueryRef

	val appId = "SolriDor"

	val fqName = "writer::SolriDor::Task.rescue"
	
	/**
	 * Authentication is off, and the role, auth-constraint and contextual settings are all left
	 * empty.
	 */
	val authenticate = false
	val roleList: List[String] = Nil
	val allowed:Option[Boolean] = None
	val orConnector:Option[Boolean] = None

	val authConstraint:Option[String] = None
	val contextualList: List[String] = Nil

	// createInput should translate a map to the Input case class of the action
	override def createInput(data:Map[String, Any]) = {
		// The map becomes JSON first so that the same Reads validates it; a missing or mistyped
		// key gives a JsError, not an exception.
		Input.fromJson(MapUtil.toJson(data))
	}

	/*
	 * Input definition
	 */
	case class Input(
		taskId: com.iteration3.smile.ObjectId,
		outputJson: String		) extends ActionInput with Postable {

		def toCommandInput(request:Request[Input]) = {
			// Both fields pass through unchanged; the request argument is never read.
			Cmd.Input(
				taskId = taskId,
				outputJson = outputJson		)
		}

		def toJson : JsObject = {
			// The cast holds because jsonWrites always builds its value with Json.obj.
			Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
		}

		override val routerUrlFragment = "valey-api/task/rescue"

		override def toString(): String = {
			"RescueAction.Input(" +
				(if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
				(if (outputJson == null) "outputJson=null" else "outputJson=" + outputJson.toString) + ")"
		}
	}

	object Input extends JsonReader[Input] {

		implicit val jsonWrites = new Writes[Input] {
			def writes(me:Input):JsObject = Json.obj(
				"taskId" -> Json.toJson(me.taskId),
				"outputJson" -> Json.toJson(me.outputJson)			)
		}

		def fromJson(json: JsValue): JsResult[Input] = {
			json.validate[Input]
		}

		/**
		 * Both keys are required, so a body with a taskId but no outputJson fails validation.
		 */
		implicit val jsonReads: Reads[Input] = (

			(JsPath \ "taskId").read[ObjectId] and
			(JsPath \ "outputJson").read[String]

		)(Input.apply _)

	}	/*
	 * Context definition
	 */
	
	
	def createDomainRef = Smile.grab[DomainRef]
	def createQueryRef = Smile.grab[QueryRef]
	
	def require(request: RequestHeader, input: Input,
			domainRef: DomainRef, queryRef: QueryRef):Map[String,String] = {
		
		import ConstraintsCheker._
		
		def messages = Map(
		)

		def constraints = Map(
		)
		
		// Both maps are empty, so no constraint is checked for this action.
		checkConstraints(constraints, messages)
	}

	/*
	 * Action invoker
	 */ 
	def apply(
		f:  Request[Input] => Future[Result]) = {
		// The handler comes back as given, with no wrapping.
		f
	}

}

trait RescueActionTypes extends ActionTypes {
    type Input = solridor.writer.task.RescueAction.Input
    type DomainRef = solridor.writer.task.DomainRef
    type QueryRef = solridor.writer.task.QueryRef
}
