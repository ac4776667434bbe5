/*
 * Defines the save-and-complete task action. An untyped map or JSON body becomes an Input through
 * Play JSON reads. The Input copies its two fields into a SaveAndCompleteCommand.Input for the
 * domain, and its writes turn it back into JSON for posting to the router fragment. Authentication
 * is off and no roles, contextual entries or constraints are declared. DomainRef and QueryRef come
 * from grab.
 */
package solridor.writer.task

import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc.{Request, RequestHeader, Result}

import com.iteration3.Smile._
import com.iteration3.smile.common.ConstraintsCheker._
import com.iteration3.smile.kplay.action._

import com.quamevex.valeydomain.aggregate.task.SaveAndCompleteCommand

import com.iteration3.smile.ObjectId

import scala.concurrent.Future
import com.iteration3.smile.JsonReader
import com.iteration3.smile.ObjectIdWrites
import com.iteration3.smile.ObjectIdReads

trait SaveAndCompleteActionTypes extends ActionTypes {
    type Input = SaveAndCompleteAction.Input
    type DomainRef  = solridor.writer.task.DomainRef
    type QueryRef  = solridor.writer.task.QueryRef
}


object SaveAndCompleteAction extends Action[SaveAndCompleteActionTypes] {    
    type DomainRef = solridor.writer.task.DomainRef
    type QueryRef = solridor.writer.task.QueryRef

	val appId:String = "SolriDor"    
	val fqName:String = "writer::SolriDor::Task.saveAndComplete"    
	val authenticate:Boolean = false    
	val roleList:List[String] = List[String]()    
	val allowed:scala.Option[Boolean] = None    
	val orConnector:scala.Option[Boolean] = None    
	val authConstraint:scala.Option[String] = None    
	val contextualList:List[String] = List[String]()    

	/**
	 * The map goes through JSON so that the same jsonReads cover both kinds of input. A missing or
	 * mistyped field comes back as a JsError rather than an exception.
	 */
	override def createInput( data:Map[String,Any]):JsResult[SaveAndCompleteAction.Input] = {
		Input.fromJson(com.iteration3.smile.utils.MapUtil.toJson(data))
	}

case class Input(taskId:ObjectId, outputJson:String) extends ActionInput with Postable {
	val routerUrlFragment:String = "valey-api/task/save-and-complete"    

	/**
	 * Translate this agent input into a domain command type
	 */
	def toCommandInput (request: Request[SaveAndCompleteAction.Input]):SaveAndCompleteCommand.Input = {
		// The request argument is not read; only taskId and outputJson are carried into the
		// command.
		SaveAndCompleteCommand.Input(
			taskId = this.taskId,
			outputJson = this.outputJson
		)
	}

	/**
	 * The cast relies on jsonWrites building its result with Json.obj.
	 */
	def toJson:JsObject = {
		Json.toJson(this).asInstanceOf[JsObject]
	}

	/**
	 * Each null field prints as "name=null", so logging a partly built input does not throw.
	 */
	override def toString(): String =
		"SaveAndCompleteAction.Input(" +
			(if (taskId==null) "taskId=null" else s"""taskId=${taskId.toString}""") + "," +
			(if (outputJson==null) "outputJson=null" else s"""outputJson=${outputJson.toString}""") + ")"

}

object Input extends JsonReader[Input] {

	def fromJson (json: JsValue):JsResult[Input] = json.validate[Input]

	/**
	 * Both keys are required, so JsResult reports a failure at that key's path if either is
	 * absent.
	 */
	implicit val jsonReads: Reads[SaveAndCompleteAction.Input] = (
		(JsPath \ "taskId").read[ObjectId] and
		(JsPath \ "outputJson").read[String]
	)(Input.apply _)

	implicit val jsonWrites = new Writes[Input] {
		def writes(me: Input): JsObject =
			Json.obj(
				"taskId"->Json.toJson( me.taskId ),
				"outputJson"->Json.toJson( me.outputJson )
		)
	}

}

	def createDomainRef:DomainRef = {
		grab[solridor.writer.task.DomainRef]
	}

	def createQueryRef:QueryRef = {
		grab[solridor.writer.task.QueryRef]
	}


	def require(request:RequestHeader , input:SaveAndCompleteAction.Input , domainRef:DomainRef ,queryRef:QueryRef ):Map[String,String] = {
		// no constraints or messages are declared for this action
		def constraints = Map[String, Boolean]()
		def messages = Map[String, String]()
		checkConstraints ( constraints, messages )
	}

	/**
	 * The handler is returned unchanged, with no wrapping.
	 */
	def apply ( f:Request[SaveAndCompleteAction.Input] => Future[Result]) = {
		 f
	}
}
