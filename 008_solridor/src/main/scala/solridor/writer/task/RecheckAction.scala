package solridor.writer.task

import com.quamevex.valeydomain.aggregate.task.RecheckCommand
import com.iteration3.Smile
import com.iteration3.smile.{JsonReader, ObjectId, ObjectIdReads, ObjectIdWrites}
import com.iteration3.smile.utils.MapUtil
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.common.ConstraintsCheker
import play.api.libs.json._
import play.api.mvc.{Request, RequestHeader, Result}
import scala.concurrent.Future

trait RecheckActionTypes extends ActionTypes{
  type Input = RecheckAction.Input
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef
}

/**
 * Facilitate the smile action callable from the web tier.  It is a bridge
 * between web model to domain model.
 */
object RecheckAction extends Action[RecheckActionTypes]{
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef

  val appId = "SolriDor"
  val fqName = "writer::SolriDor::Task.recheck"
  val authenticate = false
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList: List[String] = List()

  /**
   * The data presented to the smile from the user.  The purpose of input
   * is to gather data from the user into a cohesive unit of meaning.  The input
   * can be converted into a command object.  Validation
   * constraints are applied at this layer.
   */
  case class Input(
    taskId: ObjectId
  )
    extends ActionInput
    with Postable
  {
    val routerUrlFragment = "valey-api/task/recheck"  //e.g. 'customer/:customerId'
    
    def toCommandInput(request: Request[Input]) = {
      RecheckCommand.Input(
        taskId = this.taskId
      )
    }

    /**
     * The cast holds because jsonWrites builds its value with Json.obj, which always gives a
     * JsObject.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Guards against a null taskId, which the case class constructor does not reject.
     */
    override def toString(): String =
      "RecheckAction.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  object Input extends JsonReader[Input] with Serializable {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }

    def fromJson(json: JsValue): JsResult[Input] = json.validate(jsonReads)

    /**
     * A missing "taskId" field, or one that cannot be read as an ObjectId, yields a JsError. Other
     * fields are ignored.
     */
    implicit val jsonReads: Reads[Input] = (JsPath \ "taskId").read[ObjectId].map(taskId => Input(taskId))
  }

  def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {
    // Both maps are empty, so no constraint is declared for this action.
    def constraints = Map[String, String]()
    def messages = Map[String, String]()

    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  import play.api.libs.json._
  import play.api.libs.functional.syntax._
  /**
   * The map is turned into JSON first so it goes through the same jsonReads path as a posted body.
   * Failures come back as a JsResult rather than being thrown.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

  /**
   * Returns the handler unchanged.
   */
  def apply(
    f: Request[Input] => Future[Result]
  ): Request[Input] => Future[Result] = f

  def createDomainRef = {
    Smile.grab[DomainRef]
  }

  def createQueryRef = {
    Smile.grab[QueryRef]
  }
  
}
