/*
 * Defines the web action for deallocating all tasks of a user, turning a JSON body or a key/value
 * map into an Input and then into the domain command's input. Input reading runs through the
 * companion's Reads, so map-based and JSON-based creation validate the same way. The action
 * requires no authentication and names no roles. Its require step passes empty constraint and
 * message maps to the checker.
 */
package solridor.writer.task

import com.iteration3.Smile
import com.iteration3.smile.JsonReader
import com.iteration3.smile.common.{ConstraintDescriptor, ConstraintsCheker}
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.aggregate.task.DeallocateAllCommand
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc.{Request, RequestHeader, Result}

import scala.concurrent.Future

trait DeallocateAllActionTypes extends ActionTypes{
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef  = solridor.writer.task.QueryRef
  type Input = solridor.writer.task.DeallocateAllAction.Input
}

object DeallocateAllAction extends Action[DeallocateAllActionTypes] {

  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef

  val appId = "SolriDor"
  val fqName = "writer::SolriDor::Task.deallocateAll"
  val authenticate: Boolean = false
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList: List[String] = List()

  /**
   * userName is required. whoDidItUserName is optional and defaults to None.
   */
  case class Input(userName: String, whoDidItUserName: Option[String] = None) extends ActionInput with Postable {
    val routerUrlFragment = "valey-api/task/deallocate-all"

    /**
     * Copies both fields into the command input as they are.
     */
    def toCommandInput(request: Request[Input]): DeallocateAllCommand.Input =
      new DeallocateAllCommand.Input(userName = userName, whoDidItUserName = whoDidItUserName)

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Prints null fields as "null" instead of throwing. Input("u1", None) prints as
     * DeallocateAllAction.Input(userName=u1,whoDidItUserName=None).
     */
    override def toString = {
      "DeallocateAllAction.Input(" + {
        if(userName == null) "userName=null" else "userName="+userName.toString
      } + "," + {
        if(whoDidItUserName == null) "whoDidItUserName=null" else "whoDidItUserName="+whoDidItUserName.toString
      } + ")"
    }
  }

  object Input extends JsonReader[Input] {

    /**
     * OptionWrites emits JSON null for None, so both keys are always present in the output.
     */
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "userName" -> Json.toJson(me.userName)(Writes.StringWrites),
        "whoDidItUserName" -> Json.toJson(me.whoDidItUserName)(Writes.OptionWrites(Writes.StringWrites))
      )
    }

    /**
     * Fails if userName is missing or not a string. A missing or null whoDidItUserName reads as
     * None.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "userName").read[String] and
        (JsPath \ "whoDidItUserName").readNullable[String]
      )(Input.apply _)

    def fromJson(json: JsValue): JsResult[Input] = json.validate[Input]
  }

  /**
   * The map is converted to JSON first, so it passes through the same Reads as a request body.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

  def createDomainRef: DomainRef = Smile.grab[DomainRef]

  def createQueryRef: QueryRef = Smile.grab[QueryRef]

  def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {
    def constraints: Map[String, ConstraintDescriptor] = Map()
    def messages: Map[String, String] = Map()
    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  /**
   * Returns the handler unchanged.
   */
  def apply(f: Request[Input] => Future[Result]): Request[Input] => Future[Result] = f
}
