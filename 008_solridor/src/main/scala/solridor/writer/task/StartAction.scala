/*
 * Defines the task-start action, with authentication off and no roles or constraints. A raw data
 * map is turned into JSON and validated into an Input holding one taskId, and that Input becomes a
 * StartCommand.Input for the domain layer. Domain and query references come from Smile.grab each
 * time they are created.
 */
package solridor.writer.task

import com.iteration3.Smile
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile._
import com.iteration3.smile.kplay.action.{Postable, ActionTypes, Action, ActionInput}
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.aggregate.task.StartCommand
import play.api.libs.json._
import play.api.mvc.Request

import scala.concurrent.Future

object StartAction extends Action[StartActionTypes] {

  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef

  val appId: String = "SolriDor"

  /**
   * A missing or mistyped "taskId" key produces a JsError from validation rather than an
   * exception.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

  val fqName = "writer::SolriDor::Task.start"

  val authenticate = false

  val roleList: List[String] = Nil

  val allowed: Option[Boolean] = None

  val orConnector: Option[Boolean] = None

  val authConstraint: Option[String] = None

  val contextualList: List[String] = Nil

  def createDomainRef: DomainRef = Smile.grab[DomainRef]

  def createQueryRef: QueryRef = Smile.grab[QueryRef]

  /**
   * Both maps are empty, so checkConstraints receives nothing to check.
   */
  def require(request: play.api.mvc.RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef) = {
    def messages: Map[String, String] = {
      Map()
    }

    def constraints: Map[String, String] = {
      Map()
    }

    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  case class Input(taskId: ObjectId) extends ActionInput with Postable {

    val routerUrlFragment: String = "valey-api/task/start"

    /**
     * The request is ignored; the command is built from taskId alone.
     */
    def toCommandInput(request: Request[Input]) = {
      StartCommand.Input(taskId)
    }

    def toJson: JsObject = Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]

    override def toString(): String =
      "StartAction.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  object Input extends JsonReader[Input] {
    def fromJson(json: JsValue): JsResult[Input] = json.validate[Input]
    /**
     * Only "taskId" is read, so extra keys in the JSON are dropped.
     */
    implicit val jsonReads: Reads[Input] =
      (JsPath \ "taskId").read[ObjectId].map { taskId => Input(taskId) }

    /**
     * Writes the same single key the reader expects, so toJson output validates back through
     * fromJson.
     */
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }
  }

  /**
   * Returns the handler unchanged, with no wrapping or checks added.
   */
  def apply(f: Request[Input] => Future[play.api.mvc.Result]) = f
}

/**
 * Binds the abstract type members that Action[StartActionTypes] refers to.
 */
trait StartActionTypes extends ActionTypes {
  type Input = solridor.writer.task.StartAction.Input
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef
}
