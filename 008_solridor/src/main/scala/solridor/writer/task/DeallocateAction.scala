/*
 * Defines the endpoint action that deallocates a task. A request body or field map is parsed into
 * `Input`, which `toCommandInput` turns into a `DeallocateCommand.Input` carrying the same task id
 * and optional user name. The action needs no authentication and lists no roles. Its `require`
 * step has no constraints to check.
 */
package solridor.writer.task
import play.api.mvc._
import scala.concurrent.Future
import play.api.libs.json._
import com.iteration3.smile.{ ObjectId, ObjectIdReads, ObjectIdWrites }
import play.api.libs.functional.syntax._
import com.quamevex.valeydomain.aggregate.task._
import com.iteration3.smile.kplay.action._
object DeallocateAction extends com.iteration3.smile.kplay.action.Action[solridor.writer.task.DeallocateActionTypes] {
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef
  val fqName = "writer::SolriDor::Task.deallocate"
  val authenticate = false
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList: List[String] = List()
  case class Input(taskId: ObjectId, whoDidItUserName: Option[String] = None) extends ActionInput with com.iteration3.smile.kplay.action.Postable {
    /**
     * The request argument is unused; only the input's own two fields are copied into the command
     * input.
     */
    def toCommandInput(request: Request[DeallocateAction.Input]) = DeallocateCommand.Input(taskId = taskId, whoDidItUserName = whoDidItUserName)
    override val routerUrlFragment = "valey-api/task/deallocate"
    /**
     * The cast holds because the companion's `jsonWrites` builds its result with `Json.obj`, which
     * is a `JsObject`.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    override def toString = {
      "DeallocateAction.Input(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) +
        "," +
        (if (whoDidItUserName == null) "whoDidItUserName=null" else "whoDidItUserName=" + whoDidItUserName.toString) +
        ")"
    }
  }
  object Input extends com.iteration3.smile.JsonReader[DeallocateAction.Input] {
    implicit val jsonWrites: Writes[DeallocateAction.Input] { def writes(me: DeallocateAction.Input): JsObject } = new Writes[DeallocateAction.Input] {
      def writes(me: DeallocateAction.Input): JsObject = Json.obj("taskId" -> me.taskId, "whoDidItUserName" -> me.whoDidItUserName)

    }
    def fromJson(json: JsValue): JsResult[DeallocateAction.Input] = json.validate[DeallocateAction.Input]
    /**
     * `taskId` must be present and readable as an `ObjectId`, or validation fails. `readNullable`
     * turns a missing or null `whoDidItUserName` into None.
     */
    implicit val jsonReads: Reads[DeallocateAction.Input] = (
      ((JsPath \ "taskId").read[ObjectId]) and
      ((JsPath \ "whoDidItUserName").readNullable[String])) apply ((taskId: ObjectId, whoDidItUserName: Option[String]) => DeallocateAction.Input(taskId = taskId, whoDidItUserName = whoDidItUserName))
  }

  /**
   * Map input is first converted to JSON, so it passes through the same `jsonReads` rules as a
   * JSON body.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(com.iteration3.smile.utils.MapUtil.toJson(data))
  def createDomainRef: solridor.writer.task.DomainRef = {
    // The ref is fetched through `Smile.grab` on every call rather than stored in a field.
    val domainRef: solridor.writer.task.DomainRef = com.iteration3.Smile.grab[solridor.writer.task.DomainRef]
    domainRef
  }
  def createQueryRef: solridor.writer.task.QueryRef = {
    val queryRef: solridor.writer.task.QueryRef = com.iteration3.Smile.grab[solridor.writer.task.QueryRef]
    queryRef
  }
  val appId = "SolriDor"
  /**
   * Both maps are empty, so the checker is given no constraint and no message.
   */
  def require(request: RequestHeader, input: DeallocateAction.Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {
    val constraints: Map[Boolean, String] = Map()
    val messages: Map[String, String] = Map()
    com.iteration3.smile.common.ConstraintsCheker.checkConstraints(constraints, messages)
  }
  /**
   * Returns the handler function unchanged, without wrapping it.
   */
  def apply(f: Request[DeallocateAction.Input] => Future[Result]) = f

}
/**
 * Binds this action's `Input` and ref types, and serves as the type argument of
 * `DeallocateAction`'s parent `Action`.
 */
trait DeallocateActionTypes extends ActionTypes {
  type Input = DeallocateAction.Input

  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef
}
