/*
 * Declares an unauthenticated action for rechecking a flow, identified only by its flowId.
 * Requests are read from JSON, or from a map converted to JSON, into Input, and Input becomes a
 * RecheckCommand.Input carrying the same flowId. The action has no roles or contextual entries,
 * and it gets its domain and query references from Smile.grab.
 */
package solridor.writer.flow

import org.bson.types.ObjectId
import play.api.mvc.Request
import play.api.mvc.Result
import scala.concurrent.Future
import play.api.libs.json._
import play.api.libs.functional.syntax._
import play.api.mvc.RequestHeader
import com.iteration3.Smile
import com.iteration3.smile.utils.MapUtil
import com.iteration3.smile.kplay.action._
import com.iteration3.smile._
import com.iteration3.smile.common.ConstraintsCheker
import com.quamevex.valeydomain.aggregate.flow.RecheckCommand

// authentication: false

object RecheckAction extends Action[RecheckActionTypes] {

  val appId = "SolriDor"
  val fqName = "writer::SolriDor::Flow.recheck"
  val authenticate: Boolean = false

  val roleList: List[String] = Nil
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList: List[String] = Nil

  def apply(f: Request[Input] => Future[Result]) = { // the handler is returned unchanged
    f
  }

  case class Input(flowId: ObjectId) extends ActionInput with Postable {
    def toCommandInput(request: Request[Input]) = new RecheckCommand.Input(
      flowId)
    /**
     * The cast holds because jsonWrites always builds its result with Json.obj.
     */
    def toJson = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
    val routerUrlFragment = "valey-api/flow/recheck"

    /**
     * Checks for null before calling toString on flowId, so an Input with a null id prints
     * RecheckAction.Input(flowId=null).
     */
    override def toString(): String =
      "RecheckAction.Input(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + ")"
  }

  object Input extends JsonReader[Input] {

    def fromJson(json: JsValue) = json.validate[Input]

    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = {
        Json.obj(
          "flowId" -> Json.toJson(me.flowId))
      }
    }

    /**
     * Reads only the flowId path, so extra fields are ignored, and a missing or unreadable flowId
     * makes fromJson return a JsError.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "flowId").read[ObjectId] map (
        (flowId) => Input(flowId)))
  }

  type DomainRef = solridor.writer.flow.DomainRef
  type QueryRef = solridor.writer.flow.QueryRef

  /**
   * Converts the map to JSON first, so map input goes through the same jsonReads as request
   * bodies.
   */
  override def createInput(data: Map[String, Any]) = Input.fromJson(MapUtil.toJson(data))

  def createDomainRef: DomainRef = Smile.grab[DomainRef]
  def createQueryRef: QueryRef = Smile.grab[QueryRef]

  def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {

    // Both maps are empty, so checkConstraints is given no constraints for this action.
    def constraints = Map()
    def messages = Map()

    ConstraintsCheker.checkConstraints(constraints, messages)
  }

}
/**
 * Binds the generic ActionTypes members to this action's Input and reference types.
 */
trait RecheckActionTypes extends ActionTypes {
  type Input = RecheckAction.Input
  type DomainRef = solridor.writer.flow.DomainRef
  type QueryRef = solridor.writer.flow.QueryRef
}
