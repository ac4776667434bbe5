/*
 * Describes an add-comment action: a three-field Input is read from JSON, written back to JSON and
 * turned into an AddCommentCommand input. createInput serialises a loose map to JSON, then
 * validates it with the implicit Reads. require passes empty constraint and message maps to
 * ConstraintsCheker, and apply hands the request handler back unwrapped.
 */
package solridor.writer.flow

import com.iteration3.Smile.grab
import com.iteration3.smile.JsonReader
import com.iteration3.smile._
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.kplay.action.{Action, ActionInput, ActionTypes, Postable}
import com.iteration3.smile.utils.MapUtil.toJson
import com.quamevex.valeydomain.aggregate.flow.AddCommentCommand
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._
import play.api.mvc._

import scala.concurrent._

object AddCommentAction extends Action[AddCommentActionTypes] {

  val appId = "SolriDor"

  val fqName = "writer::SolriDor::Flow.addComment"

  /**
   * Authentication is switched off here, and the role and constraint settings below are left empty
   * or None.
   */
  val authenticate: Boolean = false

  val roleList: List[String] = List()

  val allowed: Option[Boolean] = None

  val orConnector: Option[Boolean] = None

  val authConstraint: Option[String] = None

  val contextualList: List[String] = List()

  case class Input (flowId : ObjectId, comment : String, userName : String) extends ActionInput with Postable {

    val routerUrlFragment: String = "valey-api/flow/add-comment"

    /**
     * The request is ignored; only the three parsed fields reach the command.
     */
    def toCommandInput(request: Request[Input]) = {
      AddCommentCommand.Input(flowId, comment, userName)
    }
    def toJson : JsObject = {
      Json.toJson(this).asInstanceOf[JsObject]
    }

    /**
     * A null field prints as "field=null" instead of throwing, e.g.
     * "AddCommentAction.Input(flowId=null,comment=hi,userName=ann)".
     */
    override def toString(): String = {
      "AddCommentAction.Input(" +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
        (if (comment == null) "comment=null" else "comment=" + comment.toString) + "," +
        (if (userName == null) "userName=null" else "userName=" + userName.toString) + ")"
    }
  }

  object Input extends JsonReader[Input] {

    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) : JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "comment" -> Json.toJson(me.comment),
        "userName" -> Json.toJson(me.userName)
      )
    }

    def fromJson(json: JsValue) = {
      json.validate[Input]
    }
    /**
     * All three fields are required, and flowId goes through ObjectIdReads, so a missing or
     * mistyped field gives a JsError rather than an Input.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "flowId").read(ObjectIdReads) and
        (JsPath \ "comment").read[String] and
        (JsPath \ "userName").read[String]
      )(Input.apply _)
  }

  type DomainRef = solridor.writer.flow.DomainRef
  type QueryRef = solridor.writer.flow.QueryRef

  /**
   * The map becomes JSON first, so Map("comment" -> "hi", "userName" -> "ann") without flowId
   * fails validation.
   */
  override def createInput(data: Map[String, Any]) = {
    Input.fromJson(toJson(data))
  }

  def createDomainRef: DomainRef = grab[DomainRef]

  def createQueryRef: QueryRef = grab[QueryRef]

  def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {
    def messages = Map[String, String]()

    def constraints = Map[String, Boolean](
    )

    // Both maps are empty, so the checker has no constraint to evaluate.
    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  /**
   * The handler is returned unchanged.
   */
  def apply(f: Request[Input] => Future[Result]) : Request[Input] => Future[Result] = f
}

trait AddCommentActionTypes extends ActionTypes {
  type Input = AddCommentAction.Input
  type DomainRef = solridor.writer.flow.DomainRef
  type QueryRef = solridor.writer.flow.QueryRef
}
