/*
 * Defines the cancel action for flows. Request data arrives as a map, is turned into JSON and
 * validated into an Input that holds a flow id and an optional reason. That Input copies field for
 * field onto the cancel command's input. The action needs no authentication and lists no roles,
 * its require step checks an empty constraint set, and its body is passed through unchanged.
 */
package solridor.writer.flow

// domain class imports
import com.quamevex.valeydomain.aggregate.flow

// helper imports
import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.common._

// json imports
import play.api.libs.json._

// play and scala imports
import play.api.mvc.{Request, RequestHeader, Result}
import scala.concurrent.Future

/**
 * Action object of flow domain.
 */
object CancelAction extends Action[CancelActionTypes] {

  type DomainRef = solridor.writer.flow.DomainRef
  type QueryRef = solridor.writer.flow.QueryRef
  
  val appId = "SolriDor"
  val fqName = "writer::SolriDor::Flow.cancel"
  val authenticate = false

  val roleList = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList = List[String]()

  /**
   * Going through JSON means map data is checked by the same Reads as a request body, so a flowId
   * that ObjectIdReads rejects gives a JsError rather than an exception.
   */
  override def createInput (data: Map[String, Any]) = Input.fromJson(utils.MapUtil.toJson(data))

  case class Input (flowId: ObjectId, reason: Option[String] = None) extends ActionInput with Postable {
    val routerUrlFragment = "valey-api/flow/cancel"
    // convert to command input
    def toCommandInput(request: Request[Input]): flow.CancelCommand.Input = {
      // The request is never consulted; only the two parsed fields are copied.
      flow.CancelCommand.Input(flowId, reason)
    }
    def toJson = {
      Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
    }
    override def toString(): String =
      "CancelAction.Input(" +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
        (if (reason == null) "reason=null" else "reason=" + reason.toString) + ")"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = {
        // OptionWrites writes a None reason as JSON null rather than leaving the key out.
        Json.obj(
			"flowId" -> Json.toJson(me.flowId)(ObjectIdWrites),
			"reason" -> Json.toJson(me.reason)(Writes.OptionWrites(Writes.StringWrites))
        )
      }
    }
    def fromJson (json: JsValue) = {
      json.validate[Input]
    }
    import play.api.libs.functional.syntax._
/**
 * readNullable turns an absent or null reason into None, so the null written by jsonWrites reads
 * back as None.
 */
implicit val jsonReads: Reads[Input] = (
		(JsPath \ "flowId").read(ObjectIdReads) ~
		(JsPath \ "reason").readNullable(Reads.StringReads))(Input.apply _)
  }
  // domain ref
  def createDomainRef = Smile.grab[CancelActionTypes#DomainRef]

  // query ref
  def createQueryRef = Smile.grab[CancelActionTypes#QueryRef]

  // the action body is used as it is
  def apply(f: Request[Input] => Future[Result]) = {
    // Returns f itself, with no wrapping or extra checks.
    f
  }

  // Require parameters by the contraints checker
  def require(
    request: RequestHeader,
    input: Input,
    domainRef: DomainRef,
    queryRef: QueryRef
  ): Map[String, String] = {
    // Empty, so checkConstraints has nothing to test; entries added here become required
    // parameters.
    def constraints: ConstraintsCheker.Constraints = Map()
    def messages = Map()
    // Default is the following, implying no extra requirements
    ConstraintsCheker.checkConstraints(constraints, messages)
  }
}

/**
 * Binds the type members Action expects to this action's Input and to this package's refs.
 */
trait CancelActionTypes extends ActionTypes {
  type Input = CancelAction.Input
  type DomainRef = solridor.writer.flow.DomainRef
  type QueryRef = solridor.writer.flow.QueryRef
}
