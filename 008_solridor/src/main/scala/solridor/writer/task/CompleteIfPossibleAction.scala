/*
 * Defines a POST action that asks for a task to be completed if possible. Its input is a task id
 * read from JSON or a data map and checked against an empty constraint set. The input then becomes
 * the domain command's input. The object holds fixed action settings (authentication off, no
 * roles) and takes domain and query references from Smile. The companion supplies the JSON reads
 * and writes that createInput and toJson depend on.
 */
package solridor.writer.task

import scala.concurrent.Future
import play.api.libs.json._
import play.api.mvc._
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.Constraint._
import com.iteration3.smile.kplay.action.{Action, ActionInput, ActionTypes, Postable}

import com.quamevex.valeydomain.aggregate.task.CompleteIfPossibleCommand

import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.utils.MapUtil

object CompleteIfPossibleAction extends Action[CompleteIfPossibleActionTypes]{
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef

  val appId = "SolriDor"
  val fqName = "writer::SolriDor::Task.completeIfPossible"
  val authenticate = false
  val roleList: List[String] = Nil
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList: List[String] = Nil

  def createDomainRef = Smile.grab[DomainRef]
  def createQueryRef = Smile.grab[QueryRef]

  def require(
    request: RequestHeader,
    input: Input,
    domainRef: DomainRef,
    queryRef: QueryRef) = {
      def constraints = Map[String, Seq[Constraint]](
      )

      def messages = Map[String, String](
      )

      // Both maps are empty, so no field constraints are enforced here.
      ConstraintsCheker.checkConstraints(constraints, messages)
  }

  /**
   * The map becomes JSON and is validated through jsonReads, so a missing or mistyped taskId comes
   * back as a JsError, not an exception.
   */
  override def createInput(data: Map[String, Any]) = Input.fromJson(MapUtil.toJson(data))

  /**
   * Returns the handler unchanged.
   */
  def apply(f: Request[Input] => Future[Result]) = f

  case class Input(
                  taskId: ObjectId
  ) extends ActionInput with Postable {
    val routerUrlFragment = "valey-api/task/complete-if-possible"
    def toCommandInput(request: Request[CompleteIfPossibleAction.Input]): CompleteIfPossibleCommand.Input = CompleteIfPossibleCommand.Input(
                  taskId = taskId
    )
    /**
     * The cast holds because jsonWrites always builds a Json.obj.
     */
    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
    override def toString =
      "CompleteIfPossibleAction.Input(" + s"""taskId=${if(taskId==null)"null" else taskId.toString}""" + ")"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }
    def fromJson(json: JsValue) = json.validate[Input]
    /**
     * Only the "taskId" key is read; any other keys in the JSON are ignored.
     */
    implicit val jsonReads: Reads[Input] = (
                    (JsPath \ "taskId").read[ObjectId] map (taskId => Input(taskId))
    )
  }
}

trait CompleteIfPossibleActionTypes extends ActionTypes {
  type Input = CompleteIfPossibleAction.Input
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef
}
