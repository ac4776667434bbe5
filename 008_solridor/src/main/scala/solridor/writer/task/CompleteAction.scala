/*
 * Defines the action that completes a task. It parses a JSON body with a single `taskId` into
 * `Input`, turns that into a `CompleteCommand.Input`, and posts to the "valey-api/task/complete"
 * route fragment. It declares no authentication, roles or constraints. Domain and query references
 * are fetched through `Smile.grab`.
 */
package solridor.writer.task

import com.iteration3.Smile
import com.iteration3.smile.JsonReader
import com.iteration3.smile.utils.MapUtil
import play.api.libs.json._
import play.api.mvc.{Result, Request, RequestHeader}
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.kplay.action._
import play.api.libs.functional.syntax._
import com.iteration3.smile._
import com.quamevex.valeydomain.aggregate.task._

import scala.concurrent.Future

object CompleteAction extends Action[CompleteActionTypes] {
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef

  val appId = "SolriDor"
  val fqName = "writer::SolriDor::Task.complete"
  val authenticate = false
  val roleList = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList = List[String]()

  /**
   * The raw map is turned into JSON first so that map input and request bodies share one `Reads`;
   * bad data comes back as a `JsError` instead of an exception.
   */
  override def createInput(data:Map[String, Any]) = CompleteAction.Input.fromJson(MapUtil.toJson(data))

  case class Input(taskId: ObjectId) extends ActionInput with Postable {
    self =>
    val routerUrlFragment:String = "valey-api/task/complete"
    /**
     * Only `taskId` is carried into the command input.
     */
    def toCommandInput(request:Request[CompleteAction.Input]) = {
      CompleteCommand.Input(taskId = this.taskId
      )
    }

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * The null check lets `toString` print "taskId=null" rather than throw when the id is null.
     */
    override def toString(): String =
      "CompleteAction.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  object Input extends JsonReader[CompleteAction.Input] {
    import com.iteration3.smile.{ObjectIdWrites, ObjectIdReads}
    implicit val jsonWrites = new Writes[Input] {
      def writes(me:Input) = Json.obj(
          "taskId" -> Json.toJson(me.taskId)
      )
    }

    def fromJson(json: JsValue): JsResult[Input] = json.validate[Input]

    /**
     * Needs a `taskId` field that `ObjectIdReads` accepts; a missing or malformed field makes
     * `fromJson` return a `JsError`.
     */
    implicit val jsonReads: Reads[Input] = (
        (JsPath \ "taskId").read[ObjectId] map {taskId => Input(taskId)}
    )
  }
  def createDomainRef = Smile.grab[solridor.writer.task.DomainRef]
  def createQueryRef = Smile.grab[solridor.writer.task.QueryRef]

  override def require(request:RequestHeader, input:CompleteAction.Input, domainRef:CompleteAction.DomainRef, queryRef:CompleteAction.QueryRef) = {
    // Both maps are empty, so the check is given nothing to enforce.
    def constraints = Map[String, Boolean]()
    def messages = Map[String,String]()
    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  /**
   * Returns the handler unchanged.
   */
  def apply(f: Request[CompleteAction.Input]=>Future[Result]) = f

}
/**
 * Binds `Action`'s abstract `Input`, `DomainRef` and `QueryRef` types to the concrete ones used by
 * `CompleteAction`.
 */
trait CompleteActionTypes extends ActionTypes {
  type Input = CompleteAction.Input
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef
}
