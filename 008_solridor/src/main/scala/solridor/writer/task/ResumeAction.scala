/*
 * Describes an unauthenticated action that resumes the task named by taskId. Raw request data is
 * converted to JSON and validated into an Input. Input's toCommandInput then builds the
 * ResumeCommand.Input for the domain side. The Input companion reads and writes JSON on the single
 * "taskId" key, and ResumeActionTypes binds the Input, DomainRef and QueryRef types.
 */
package solridor.writer.task

import com.quamevex.valeydomain.aggregate.task.ResumeCommand
import com.iteration3.smile._
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.kplay.action._
import play.api.libs.json._
import play.api.mvc.{Request, RequestHeader, Result}
import scala.concurrent.Future
import com.iteration3.Smile
import com.iteration3.smile.utils.MapUtil

object ResumeAction extends Action[ResumeActionTypes] {

  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef

  val appId = "SolriDor"
  val fqName = "writer::SolriDor::Task.resume"
  /**
   * Authentication is off and the roles, constraint and contextual settings are empty or None, so
   * no access rule is configured here.
   */
  val authenticate = false
  val roleList = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList = List[String]()

  /**
   * Going through JSON lets map input reuse the same Reads, so a missing or malformed taskId
   * yields a JsError.
   */
  override def createInput(data : Map[String, Any]) : JsResult[ResumeAction.Input] = Input.fromJson(MapUtil.toJson(data))

  def createDomainRef : DomainRef = Smile.grab[DomainRef]

  def createQueryRef : QueryRef = Smile.grab[QueryRef]

  def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef) : Map[String, String] = {
    // Both maps are empty, so the checker receives no constraints to evaluate.
    def constraints = Map[String, Boolean]()
    def messages = Map[String, String]()
    
    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  /**
   * Returns the handler unchanged, adding no wrapping of its own.
   */
  def apply(f: Request[Input] => Future[Result]) = f

  case class Input(taskId:ObjectId) extends ActionInput with Postable {

    val routerUrlFragment = "valey-api/task/resume"

    /**
     * Converts this action input into the input of the domain command.
     */
    def toCommandInput(request: Request[Input]): ResumeCommand.Input = ResumeCommand.Input(
      taskId = this.taskId
    )

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * A null taskId is printed explicitly instead of calling toString on it.
     */
    override def toString(): String =
      "ResumeAction.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject =
        Json.obj(
          "taskId" -> Json.toJson(me.taskId)
        )
    }

    def fromJson(json: JsValue) : JsResult[Input] = json.validate[Input]

    /**
     * Only taskId is read, and any other keys are ignored.
     */
    implicit val jsonReads: Reads[Input] = {
      (JsPath \ "taskId").read[ObjectId].map(Input(_))
    }
  }
}

trait ResumeActionTypes extends ActionTypes {
  type Input = ResumeAction.Input
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef
}
