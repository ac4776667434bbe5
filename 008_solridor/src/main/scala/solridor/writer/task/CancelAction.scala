/*
 * Defines the cancel-task write action: incoming data is parsed into an Input holding a required
 * taskId and an optional reason, then mapped onto a CancelCommand.Input for the domain layer. The
 * Input companion holds the JSON Reads and Writes used both for map-based input and for
 * serialising it, and Input is posted to the router fragment it names. The action sets no
 * authentication or roles, and its requirement check passes empty constraint maps.
 */
package solridor.writer.task
import scala.concurrent.Future
import play.api.mvc._
import play.api.libs.json._
import com.iteration3.smile._
import com.quamevex.valeydomain.aggregate.task.CancelCommand
import org.bson.types.ObjectId
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._

import com.iteration3.Smile
import com.iteration3.smile.kplay.action.Action
import com.iteration3.smile.kplay.action.ActionTypes
import com.iteration3.smile.kplay.action.ActionInput
import com.iteration3.smile.kplay.action.Postable
import com.iteration3.smile.utils.MapUtil

import com.iteration3.smile.JsonReader
import com.iteration3.smile.common.ConstraintsCheker


/**
 * Binds the generic action types to this action's Input and to the package's DomainRef and
 * QueryRef.
 */
trait CancelActionTypes extends ActionTypes {
	type Input = CancelAction.Input
	type DomainRef = solridor.writer.task.DomainRef
	type QueryRef = solridor.writer.task.QueryRef
}

//
// ACTION Cancel
//

object CancelAction extends Action[CancelActionTypes] {

  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef

  val appId: String = "SolriDor"
  val fqName = "writer::SolriDor::Task.cancel"

  val authenticate: Boolean = false
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  
  val contextualList: List[String] = Nil

  /**
   * The map goes through JSON so the same Reads used below validates it, and a missing or
   * non-ObjectId taskId yields a JsError rather than an exception.
   */
  override def createInput(data: Map[String, Any]) : JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

  case class Input(
    val taskId:ObjectId,
    val reason:Option[String] = None
  ) extends ActionInput with Postable {
    val routerUrlFragment: String = "valey-api/task/cancel"
    def toCommandInput(request: Request[Input]): CancelCommand.Input = {
      new CancelCommand.Input(
        taskId = taskId,
        reason = reason
      )
    }
    
    def toJson : JsObject = {
      Json.toJson(this).asInstanceOf[JsObject]
    }
    
    /**
     * Each field is null-checked before printing, so an Input with reason None prints
     * "reason=None".
     */
    override def toString(): String = {
      "CancelAction.Input(" + (if (taskId == null) "taskId=null" else s"taskId=${taskId.toString}") + "," + (if (reason == null) "reason=null" else s"reason=${reason.toString}") + ")"
    }
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId),
        "reason" -> Json.toJson(me.reason)
      )
    }
    def fromJson(json: JsValue) : JsResult[Input] = {
      json.validate[Input]
    }
    /**
     * readNullable makes reason optional, so an absent or null value gives None, while taskId must
     * be present.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "taskId").read[ObjectId] and
      (JsPath \ "reason").readNullable[String]
    )(Input.apply _)
  }
  
  def createDomainRef: DomainRef = Smile.grab[DomainRef]
  def createQueryRef: QueryRef = Smile.grab[QueryRef]

  /**
   * Both maps are empty, so ConstraintsCheker is handed no constraints or messages to check.
   */
  override def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {
    def constraints = Map[String,String]()
    def messages = Map[String, String]()
    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  /**
   * Returns the handler unchanged, only fixing its request type to Request[Input].
   */
  def apply(f: ((Request[Input]) => Future[Result])): Request[Input] => Future[Result] = f
}
