/*
 * Defines the request action for proceeding a task. A map of request data is turned into JSON and
 * read into an Input holding a single taskId, which toCommandInput then hands to
 * ProceedCommand.Input. The action object supplies its identifiers and access settings as
 * constants, obtains domain and query references through Smile.grab, and runs require against an
 * empty constraint set. Input's companion holds the JSON reads and writes that createInput and
 * toJson depend on.
 */
package solridor.writer.task

import scala.concurrent.Future

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import play.api.libs.json._
import play.api.mvc.Request
import play.api.mvc.RequestHeader
import play.api.mvc.Result

import com.quamevex.valeydomain.aggregate.task.ProceedCommand

object ProceedAction extends Action[ProceedActionTypes] {
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef

  val appId = "SolriDor"
  val fqName = "writer::SolriDor::Task.proceed"
  /**
   * Authentication is off and the role, contextual and constraint settings are empty, so no role
   * or auth constraint is declared for this action.
   */
  val authenticate: Boolean = false
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList: List[String] = List()

  /**
   * Goes through JSON so that the same Reads as Input.fromJson apply; a map without a taskId that
   * parses as ObjectId yields a JsError, not an exception.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

  /* generate methods */
  def createDomainRef: DomainRef = Smile.grab[DomainRef]
  def createQueryRef: QueryRef = Smile.grab[QueryRef]
  def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {  
    import com.iteration3.smile.common.Constraints._
  
    // Both maps are empty, so checkConstraints receives no per-path rules for this action.
    val constraints = Map[ConstraintPath, Constraint]()

    val messages = Map[ConstraintPath, ErrorMessage]()
  
    ConstraintsCheker.checkConstraints(constraints, messages)
  }
	/* end methods */

	case class Input(
		taskId: ObjectId) extends ActionInput with Postable   {
  
	  val routerUrlFragment = "valey-api/task/proceed" 
	  /**
	   * Copies taskId unchanged into the command's input.
	   */
	  def toCommandInput(request: Request[Input]): ProceedCommand.Input = {
      ProceedCommand.Input(
        taskId = taskId)
	  }
	  
	  /**
	   * Uses the companion's implicit jsonWrites, which builds a JsObject, so the cast holds.
	   */
	  def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

	  /**
	   * The null check lets an Input built outside the JSON reader print without throwing.
	   */
	  override def toString(): String =
	    "ProceedAction.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
	}
	
  object Input extends JsonReader[Input]  {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
  	    "taskId" -> Json.toJson(me.taskId))
    }
    
    def fromJson(json: JsValue): JsResult[Input] = json.validate(jsonReads)
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "taskId").read[ObjectId] map	(Input(_)))
  }
  
	/**
	 * Returns the handler unchanged; no wrapping is added here.
	 */
	def apply(f: Request[Input] => Future[Result]): Request[Input] => Future[Result] = f
}  

/**
 * Binds the abstract type members of ActionTypes to this action's Input and the package's
 * reference types.
 */
trait ProceedActionTypes extends ActionTypes {
  type Input = ProceedAction.Input
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef
}
