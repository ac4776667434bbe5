/*
 * Defines an unauthenticated action that force-completes a task. Untyped request data is turned
 * into JSON and validated into an Input, which holds a task id and an optional comment. That Input
 * then maps itself onto the domain ForceCompleteCommand input. The require step runs the
 * constraint checker over empty maps, and apply hands the handler back unchanged. The trait at the
 * end binds the action's Input, DomainRef and QueryRef types for the Action base.
 */
package solridor.writer.task;

import com.iteration3.Smile
import play.api.libs.functional.syntax._
import play.api.libs.json._
import com.iteration3.smile.utils.MapUtil
import com.iteration3.smile.kplay.action.ActionTypes
import com.iteration3.smile.kplay.action.Postable
import com.iteration3.smile.kplay.action.Action
import com.iteration3.smile.kplay.action.ActionInput
import com.iteration3.smile.JsonReader
import org.bson.types.ObjectId
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.ObjectIdWrites
import com.iteration3.smile.ObjectIdReads

object ForceCompleteAction extends Action[ForceCompleteActionTypes] {

  val appId = "SolriDor"
  val fqName = "writer::SolriDor::Task.forceComplete"
  val authenticate = false
  val roleList = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList = List[String]()

  /**
   * The result is a JsResult rather than an Input, so a missing or malformed taskId comes back as
   * a validation error instead of an exception.
   */
  override def createInput(data: Map[String, Any]) = {
    Input.fromJson(MapUtil.toJson(data))
  }

  type DomainRef = solridor.writer.task.DomainRef
  def createDomainRef = {
    Smile.grab[DomainRef]
  }

  type QueryRef = solridor.writer.task.QueryRef
  def createQueryRef = {
    Smile.grab[QueryRef]
  }

  def require(request: play.api.mvc.RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef) = {

    // Both maps are empty, so checkConstraints receives no rules to evaluate for this action.
    val constraints = Map[String, Map[String, Any]]()

    val messages = Map[String, String]()

    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  /**
   * The handler is returned as given, with no extra request processing around it.
   */
  def apply(f: play.api.mvc.Request[Input] => scala.concurrent.Future[play.api.mvc.Result]) = {
    f
  }

  case class Input(
    taskId: ObjectId,
    comment: Option[String] = None) extends ActionInput with com.iteration3.smile.kplay.action.Postable {

    val routerUrlFragment = "valey-api/task/force-complete"

    def toCommandInput(request: play.api.mvc.Request[ForceCompleteAction.Input]) = {
      com.quamevex.valeydomain.aggregate.task.ForceCompleteCommand.Input(
        this.taskId,
        this.comment)
    }

    /**
     * The cast holds because jsonWrites always builds a JsObject.
     */
    def toJson = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Each field is guarded against null so that printing a partly built Input cannot throw.
     */
    override def toString(): String =
      "ForceCompleteAction.Input(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
        (if (comment == null) "comment=null" else "comment=" + comment.toString) + ")"
  }

  object Input extends JsonReader[Input] {
    import play.api.libs.functional.syntax._
    import play.api.libs.json._
    import play.api.libs.json.Reads._

    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = {
        Json.obj(
          "taskId" -> Json.toJson(me.taskId),
          "comment" -> Json.toJson(me.comment))
      }
    }

    def fromJson(json: JsValue) = {
      json.validate[Input]
    }

    /**
     * readNullable turns an absent or null comment into None, so {"taskId": id} alone is valid.
     */
    implicit val jsonReads: Reads[Input] = (
      (__ \ "taskId").read[ObjectId] and
      (__ \ "comment").readNullable[String])(Input.apply _)

  }
}

trait ForceCompleteActionTypes extends com.iteration3.smile.kplay.action.ActionTypes {
  type Input = ForceCompleteAction.Input

  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef
}
