/*
 * Defines the flow "cancel if possible" action. Input carries one flowId and serializes through
 * the Writes and Reads in its companion. toCommandInput maps it onto the flow aggregate's
 * CancelIfPossibleCommand input. createInput validates untyped data through that same Reads. The
 * action sets authenticate to false and lists no roles or contextual entries. Domain and query
 * references come from Smile.grab on each call.
 */
package solridor.writer.flow


import com.iteration3.smile.utils.MapUtil
import com.iteration3.smile.common._
import com.iteration3.smile.kplay.action._
import play.api.mvc.{Request, RequestHeader, Result}
import play.api.libs.json._
import com.iteration3.Smile
import com.iteration3.smile._
import scala.concurrent.Future

object CancelIfPossibleAction extends Action[CancelIfPossibleActionTypes] {

  type DomainRef = solridor.writer.flow.DomainRef
  type QueryRef = solridor.writer.flow.QueryRef

  case class Input(flowId : ObjectId) extends ActionInput with Postable {

    /**
     * The request is ignored, and only flowId is copied into the command input.
     */
    def toCommandInput(request: Request[Input]) = {
      val commandInput = com.quamevex.valeydomain.aggregate.flow.CancelIfPossibleCommand.Input(
        flowId = flowId
      )
      commandInput
    }
    val routerUrlFragment = "valey-api/flow/cancel-if-possible"
    def toJson = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * flowId is checked for null here, so printing a null flowId gives "flowId=null" instead of
     * throwing.
     */
    override def toString() = "CancelIfPossibleAction.Input(" +
      (if (flowId==null) "flowId=null" else "flowId="+flowId.toString) +
      ")"

  }
  object Input extends JsonReader[Input] {

    implicit val jsonWrites: Writes[Input] { def writes(me: Input): JsObject } = new Writes[Input] {
      def writes(me: Input): JsObject = {
        Json.obj(
          "flowId" -> Json.toJson(me.flowId)
        )
      }
    }

    def fromJson(json: JsValue): JsResult[Input] = json.validate[Input]

    /**
     * A missing or unreadable "flowId" field yields a JsError rather than an exception.
     */
    implicit val jsonReads: Reads[Input] = {
      (JsPath \ "flowId").read[ObjectId].map(Input.apply _)
    }

  }

  override def createInput(data: Map[String, Any]): JsResult[Input] = {
    // The map goes to JSON first, so it passes through the same Reads as a posted body.
    Input.fromJson(MapUtil.toJson(data))
  }

  val appId: String = "SolriDor"
  val fqName: String = "writer::SolriDor::Flow.cancelIfPossible"
  val authenticate: Boolean = false
  def createDomainRef : DomainRef = Smile.grab[DomainRef]
  def createQueryRef : QueryRef = Smile.grab[QueryRef]

  val roleList : List[String] = List()
  val allowed : Option[Boolean] = None
  val orConnector : Option[Boolean] = None
  val authConstraint : Option[String] = None
  val contextualList : List[String] = List()

  // This action declares no constraints, so both maps are empty
  def require(request:RequestHeader, input:Input, domainRef : DomainRef, queryRef: QueryRef) : Map[String,String] = {
    def messages = Map[String,String]()
    def constraints = Map[String,Boolean]()
    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  /**
   * The handler is returned unchanged.
   */
  def apply(f: Request[Input] => Future[Result]) = f

}
