/*
 * Describes the task save action: fixed metadata that requires no authentication, roles or
 * constraints, plus an Input type carried as JSON. Raw request data becomes a Map, then JSON, then
 * an Input through createInput and Input.jsonReads. The Input posts to a router fragment and maps
 * its two fields onto the domain save command's input. The apply method hands back the given
 * request handler unchanged.
 */
package solridor.writer.task

import com.iteration3.Smile
import com.iteration3.smile.{JsonReader, ObjectId, ObjectIdReads, ObjectIdWrites}
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.kplay.action.{Postable, Action, ActionInput, ActionTypes}
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.aggregate.task.{SaveCommand => Cmd}
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc.{Request, RequestHeader, Result}

import scala.concurrent.Future

object SaveAction extends Action[SaveActionTypes] {
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef

  val appId = "SolriDor"
  val fqName = "writer::SolriDor::Task.save"
  val authenticate = false
  val roleList: List[String] = Nil
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList: List[String] = Nil
  /**
   * The map is turned into JSON and then validated, so a missing taskId or a non-string dataJson
   * gives a JsError instead of an exception.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))
  def createDomainRef = Smile.grab[DomainRef]
  def createQueryRef = Smile.grab[QueryRef]
  /**
   * Both the constraint and message maps are empty, so no condition specific to this action is
   * checked here.
   */
  def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef) = {
    def messages = Map[String, String]()

    def constraints: Map[String, Boolean] = Map()

    ConstraintsCheker.checkConstraints(constraints, messages)
  }
case class Input(val taskId:ObjectId,val dataJson:String) extends ActionInput with Postable {

	val routerUrlFragment = "valey-api/task/save"

	def toCommandInput(request: Request[Input]) = {

		// The request is not used: only taskId and dataJson go to the command, in that order.
		new Cmd.Input(taskId,dataJson)
	}

	def toJson: JsObject = {
        // jsonWrites always builds its value with Json.obj, so the cast to JsObject holds.
        Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
	}
	
	/**
	 * A null field prints as the literal text, for example
	 * SaveAction.Input(taskId=null,dataJson=null).
	 */
	override def toString() = "SaveAction.Input("  + (if (this.taskId != null) "taskId="+this.taskId.toString else "taskId=null") + "," + (if (this.dataJson != null) "dataJson="+this.dataJson.toString else "dataJson=null") + ")"

}
object Input extends JsonReader[Input] {
	implicit val jsonWrites = new Writes[Input] {
  		def writes(me: Input): JsObject = {
	    	Json.obj(
				"taskId" -> me.taskId,
				"dataJson" -> me.dataJson
	    	)
  		} 
	}
	def fromJson(json: JsValue): JsResult[Input] = {
		json.validate[Input](jsonReads)
	}
	/**
	 * Both keys are read from the top level of the JSON and both are required.
	 */
	implicit val jsonReads : Reads[Input] = (
    	(JsPath \ "taskId").read[ObjectId] and
		(JsPath \ "dataJson").read[String]
	)(Input.apply _)
}

  def apply(f: Request[Input] => Future[Result]) = f

}

trait SaveActionTypes extends ActionTypes {
  type Input = solridor.writer.task.SaveAction.Input
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef
}
