/*
 * Declares an action for adding a comment to a task, with no authentication, no roles and no
 * constraints of its own. Input data comes in as JSON or a map, is parsed by `Input.jsonReads`
 * into an `Input` of task id, comment and user name, and is then copied into an
 * `AddCommentCommand.Input` for the domain layer. `jsonWrites` and `jsonReads` use the same three
 * keys, so an `Input` written out by `toJson` can be parsed back with `fromJson`.
 */
package solridor.writer.task

import play.api.mvc._
import scala.concurrent.Future
import com.iteration3.smile.kplay.action._
import com.iteration3.Smile
import com.quamevex.valeydomain.aggregate.task.AddCommentCommand

import org.bson.types.ObjectId
import play.api.libs.json._

import com.iteration3.smile.common._
object AddCommentAction extends com.iteration3.smile.kplay.action.Action[AddCommentActionTypes] {
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef

  val appId = "SolriDor"
  val fqName = "writer::SolriDor::Task.addComment"
  /**
   * Authentication is off, and the role list, contextual list and option flags are all empty or
   * None, so none of them limits this action.
   */
  val authenticate = false
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None

  val orConnector: Option[Boolean] = None

  val authConstraint: Option[String] = None

  val contextualList: List[String] = List()

  case class Input(taskId: com.iteration3.smile.ObjectId, comment: String, userName: String) extends com.iteration3.smile.kplay.action.ActionInput with com.iteration3.smile.kplay.action.Postable {

    /**
     * The request is not read here; the three fields go across unchanged and in the same order.
     */
    def toCommandInput(request: Request[solridor.writer.task.AddCommentAction.Input]): AddCommentCommand.Input = AddCommentCommand.`Input`.apply(taskId, comment, userName)

    val routerUrlFragment = "valey-api/task/add-comment";

    def toJson: play.api.libs.json.JsObject = {
      // The cast holds because `jsonWrites` always builds its result with `Json.obj`.
      Json.toJson(this)(Input.jsonWrites).asInstanceOf[play.api.libs.json.JsObject]
    }

    // Next the override of the standard toString method

    override def toString(): String = {
      "AddCommentAction.Input(" + (if (taskId eq null) "taskId=null" else "taskId=" + taskId.toString()) + "," + (if (comment eq null) "comment=null" else "comment=" + comment.toString()) + "," + (if (userName eq null) "userName=null" else "userName=" + userName.toString()) + ")"
    }
  }

  object Input extends com.iteration3.smile.JsonReader[solridor.writer.task.AddCommentAction.Input] {
    /**
     * `taskId` needs the custom ObjectId writer, while both strings use the standard String
     * writer.
     */
    implicit val jsonWrites = new Writes[solridor.writer.task.AddCommentAction.Input] {
      def writes(me: solridor.writer.task.AddCommentAction.Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId)(com.iteration3.smile.ObjectIdWrites),
        "comment" -> Json.toJson(me.comment)(play.api.libs.json.Writes.StringWrites),
        "userName" -> Json.toJson(me.userName)(play.api.libs.json.Writes.StringWrites))
    }

    def fromJson(json: JsValue): JsResult[solridor.writer.task.AddCommentAction.Input] = {
      json.validate[solridor.writer.task.AddCommentAction.Input](Input.jsonReads)
    }

    import play.api.libs.functional.syntax._

    /**
     * All three keys are required, so a payload that lacks `userName`, or holds a number as
     * `comment`, gives a JsError rather than an Input.
     */
    implicit val jsonReads: Reads[solridor.writer.task.AddCommentAction.Input] = (
      (JsPath \ "taskId").read[ObjectId](com.iteration3.smile.ObjectIdReads) and
      (JsPath \ "comment").read[String] and
      (JsPath \ "userName").read[String])(Input.apply _)
  }

  def createDomainRef: DomainRef = {
    Smile.grab[DomainRef]
  }
  def createQueryRef: QueryRef = {
    Smile.grab[QueryRef]
  }

  /**
   * The map keys must match the JSON keys in `jsonReads`, because the map is turned into JSON and
   * then parsed by the same reader.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = {
    Input.fromJson(com.iteration3.smile.utils.MapUtil.toJson(data))
  }

  def require(request: RequestHeader, input: AddCommentAction.Input, domainRef: AddCommentAction.DomainRef, queryRef: AddCommentAction.QueryRef): Map[String, String] = {

    def messages: Map[String, String] = Map()
    def constraints: Map[String, String] = Map()
    // The constraint and message maps are both empty, so the checker gets no rules to apply.
    ConstraintsCheker.checkConstraints(constraints, messages)
  }
  /**
   * Returns the handler unchanged, adding no extra checks around it.
   */
  def apply(f: Request[AddCommentAction.Input] => Future[Result]): Request[AddCommentAction.Input] => Future[Result] = { f }

}

/**
 * Fixes the abstract type members to this action's own Input, DomainRef and QueryRef, so that
 * `Action[AddCommentActionTypes]` can refer to them.
 */
trait AddCommentActionTypes extends ActionTypes {
  type Input = solridor.writer.task.AddCommentAction.Input
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef
}
