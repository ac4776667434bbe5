/*
 * Describes the task-pull action. Map or JSON data is validated into a four-string Input, which
 * maps positionally onto PullCommand.Input for the domain layer. The result is an Output carrying
 * an optional task id. Authentication is switched off, and no roles, constraints or messages are
 * declared, so the requirement check runs on empty maps. PullActionTypes binds the action's type
 * members to these concrete types.
 */
package solridor.writer.task

import com.iteration3.Smile.grab
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.aggregate.task.PullCommand
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._
import play.api.mvc.{Request, RequestHeader}
import scala.concurrent.Future

object PullAction extends Action[PullActionTypes]  {
  val appId = "SolriDor"
  val fqName = "writer::SolriDor::Task.pull"
  val authenticate = false
  val roleList: List[String] = Nil
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList: List[String] = Nil
  /**
   * The map is first rendered as JSON by MapUtil and then validated, so a missing or non-string
   * field comes back as a JsError inside the JsResult.
   */
  override def createInput(data: Map[String,Any]) = Input.fromJson(MapUtil.toJson(data))
  case class Input (
        teamCode: String
  
     ,fqFlowName: String
  
     ,taskName: String
    
     ,userName: String
    
  ) extends ActionInput with Postable  {
    val routerUrlFragment = "valey-api/task/pull"
    /**
     * Arguments are passed by position, so their order must stay aligned with the
     * PullCommand.Input constructor.
     */
    def toCommandInput(request: Request[Input]) = new PullCommand.Input(
                        teamCode,
                          fqFlowName,
                          taskName,
                          userName
          )
    /**
     * The cast holds because jsonWrites always builds the value with Json.obj, which is a
     * JsObject.
     */
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
    override def toString(): String =
      "PullAction.Input(" +
        "teamCode=" + teamCode + "," +
        "fqFlowName=" + fqFlowName + "," +
        "taskName=" + taskName + "," +
        "userName=" + userName + ")"
  }
  object Input extends JsonReader[Input] {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
                  "teamCode" -> me.teamCode,
                  "fqFlowName" -> me.fqFlowName,
                  "taskName" -> me.taskName,
                  "userName" -> me.userName
      )
    }
    def fromJson(json: JsValue): JsResult[Input] = {
      json.validate[Input]
    }
    /**
     * All four keys are required strings. The combined reads feed Input.apply positionally, so
     * reordering these lines would silently swap values, for example taskName with userName.
     */
    implicit val jsonReads: Reads[Input] = (
                     (JsPath \ "teamCode").read[String] and
                 
                     (JsPath \ "fqFlowName").read[String] and
                 
                     (JsPath \ "taskName").read[String] and
                 
                     (JsPath \ "userName").read[String]
      )(PullAction.Input.apply _)

  }

  case class Output(
    val taskId: Option[ObjectId]  = None
  ) extends Jsonable {
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
  }
  object Output {     
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(
                  "taskId" -> Json.toJson(me.taskId)
      )
    }
  }

  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef
  def createDomainRef = grab[DomainRef]
  def createQueryRef = grab[QueryRef]

  // This action declares no constraints and no messages.
  def require  (request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {

     // With both maps empty, checkConstraints has nothing to evaluate for this action.
     def constraints: Constraints = Map[String,Constraint]()
                           
     def messages: Messages = Map[String,Message]()

     ConstraintsCheker.checkConstraints(constraints, messages)
  }

  /**
   * The handler is returned unchanged. Wrapping or behaviour comes from elsewhere.
   */
  def apply(f: Request[Input] => Future[Output]) = f

}
trait PullActionTypes extends ActionTypes {
   type Input = PullAction.Input
   type DomainRef = solridor.writer.task.DomainRef
   type QueryRef = solridor.writer.task.QueryRef
}
