/*
 * Declares the unauthenticated "fireConnectorIfPossible" writer action, which names a flow and one
 * of its connectors. Input is built from a JSON body or from a map of fields. Both paths run
 * through the same jsonReads. Input then maps directly onto the domain command's input. Its JSON
 * form comes from jsonWrites.
 */
package solridor.writer.flow

import com.iteration3.Smile
import com.iteration3.smile.{JsonReader, ObjectId, ObjectIdReads, ObjectIdWrites}
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.kplay.action.{Action, ActionInput, Postable}
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.aggregate.flow.FireConnectorIfPossibleCommand
import play.api.libs.json._
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._
import play.api.mvc.{Request, RequestHeader, Result}
import scala.concurrent.Future

object FireConnectorIfPossibleAction
    extends Action[FireConnectorIfPossibleActionTypes] {

  type DomainRef = solridor.writer.flow.DomainRef
  type QueryRef = solridor.writer.flow.QueryRef

  val appId = "SolriDor"
  val fqName = "writer::SolriDor::Flow.fireConnectorIfPossible"
  /**
   * No authentication, roles or contextual entries are configured, and the three Option settings
   * are left unset.
   */
  val authenticate = false
  val roleList = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList = List[String]()

  def createDomainRef = Smile.grab[DomainRef]
  def createQueryRef = Smile.grab[QueryRef]

  // No constraints are declared for this action, so both maps stay empty.
  def require(request: RequestHeader,
              input: Input,
              domainRef: DomainRef,
              queryRef: QueryRef) = {
    def messages = Map[String, String]()
    def constraints = Map[String, String]()
    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  case class Input(
    flowId: ObjectId,
    connectorName: String
  ) extends ActionInput
       with Postable {

    val routerUrlFragment = "valey-api/flow/fire-connector-if-possible"

    def toCommandInput(
      request: Request[Input]): FireConnectorIfPossibleCommand.Input = {

      // Copies the two fields straight into the command input; the request itself is never read.
      new FireConnectorIfPossibleCommand
        .Input(flowId, connectorName)
    }

    /**
     * The cast holds because the implicit jsonWrites below always builds a JsObject.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * A null field prints as "flowId=null" or "connectorName=null" instead of calling toString on
     * null.
     */
    override def toString(): String =
      "FireConnectorIfPossibleAction.Input(" +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) +
        "," +
        (if (connectorName == null) "connectorName=null"
         else "connectorName=" + connectorName.toString) +
        ")"

  }

  object Input extends JsonReader[Input] {

    def fromJson(json: JsValue): JsResult[Input] = json.validate[Input]

    implicit val jsonWrites = new Writes[Input] {

      def writes(me: Input): JsObject =
        Json.obj(
          "flowId" -> Json.toJson(me.flowId),
          "connectorName" -> Json.toJson(me.connectorName)
        )

    }

    /**
     * Both fields are required, so a missing or mistyped flowId or connectorName gives a JsError
     * at that path instead of an Input.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "flowId").read[ObjectId] and
        (JsPath \ "connectorName").read[String]
    )(Input.apply _)

  }

  /**
   * Map input is turned into JSON first, so it gets exactly the same validation as a request body.
   */
  override def createInput(data: Map[String, Any]) =
    Input.fromJson(MapUtil.toJson(data))

  /**
   * Returns f unchanged, which lets a handler be written as FireConnectorIfPossibleAction {
   * request => ... }.
   */
  def apply(f: (Request[Input]) => Future[Result]): Request[Input] => Future[
    Result
  ] = f

}
