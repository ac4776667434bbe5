/*
 * ForceCompleteAction turns a map or JSON payload into an Input holding a flow id and an optional
 * comment, and maps that Input onto ForceCompleteCommand.Input. It sets authenticate to false and
 * leaves every role and constraint list empty. createInput serialises the map with MapUtil.toJson
 * and then validates it with Input.jsonReads. jsonWrites produces the reverse JSON.
 * ForceCompleteActionTypes binds the Input, DomainRef and QueryRef types used by the Action base.
 */
package solridor.writer.flow

import com.iteration3.Smile
import com.iteration3.smile.{JsonReader, ObjectId, ObjectIdReads, ObjectIdWrites}
import com.iteration3.smile.common._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.aggregate.flow.ForceCompleteCommand
import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc.{Request, RequestHeader, Result}
import scala.concurrent.Future

object ForceCompleteAction extends Action[ForceCompleteActionTypes]{

  type DomainRef = solridor.writer.flow.DomainRef
  type QueryRef = solridor.writer.flow.QueryRef

  val appId: String = "SolriDor"
  val fqName: String = "writer::SolriDor::Flow.forceComplete"

  val authenticate = false

  //Authorization
  val roleList = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList = List[String]()

  def createDomainRef: DomainRef = Smile.grab[DomainRef]

  def createQueryRef: QueryRef = Smile.grab[QueryRef]

  /**
   * Override this method if you need to generate special input from the dynamic data.
   */
  override def createInput(data :Map[String, Any]) :JsResult[Input] = {
    // A missing or unreadable flowId comes back as a JsError from validate, not as a thrown
    // exception.
    Input.fromJson(MapUtil.toJson(data))
  }

  def apply(f: Request[Input] => Future[Result]): Request[Input] => Future[Result] = f

  def require(request: RequestHeader, input : Input, domainRef : DomainRef, queryRef: QueryRef): Map[String, String] = {
    def fieldConstraints: Map[String, List[FieldConstraint]] = Map()
    def objectConstraints: Map[String, List[ObjectConstraint]] = Map()
    // Both constraint maps are empty, so checkConstraints is given no field or object rules to
    // apply.
    ConstraintsCheker.checkConstraints(fieldConstraints, objectConstraints)

  }

  case class Input (
    flowId: ObjectId
    , comment: Option[String] = None
  )
  extends ActionInput with Postable {

    /**
     * The router url for posting this input
     */
    val routerUrlFragment =  "valey-api/flow/force-complete"

    /**
     * Copies flowId and comment unchanged into the domain command's input.
     */
    def toCommandInput(request :Request[Input]) :ForceCompleteCommand.Input = {
      ForceCompleteCommand.Input(
        flowId = flowId,
        comment = comment
      )
    }

    /**
     * The cast holds because jsonWrites always builds its value with Json.obj.
     */
    def toJson = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    override def toString(): String =
      "ForceCompleteAction.Input(" +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
        (if (comment == null) "comment=null" else "comment=" + comment.toString) + ")"

  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = {
        Json.obj(
          "flowId" -> Json.toJson(me.flowId),
          "comment" -> Json.toJson(me.comment)
        )}}

    def fromJson(json: JsValue): JsResult[Input] = {
      json.validate[Input]
    }

    /**
     * readNullable turns an absent or null comment into None. The reads are combined in the same
     * order as Input's parameters, which lets Input.apply be passed directly.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "flowId").read[ObjectId] and
        (JsPath \ "comment").readNullable[String]
      )(Input.apply _)
  }

}

trait ForceCompleteActionTypes extends ActionTypes {
  type Input = ForceCompleteAction.Input

  type DomainRef = solridor.writer.flow.DomainRef
  type QueryRef = solridor.writer.flow.QueryRef
}
