/*
 * Describes the flow rescue endpoint as a Play action that needs no authentication, roles or
 * context, and whose access options are left unset. Incoming data goes from a map to JSON, then
 * through the Input reader. require runs the constraint check on empty constraint and message
 * maps. Input then becomes a RescueCommand input carrying flowId and documentJson unchanged.
 */
package solridor.writer.flow
import com.iteration3.Smile

object RescueAction extends com.iteration3.smile.kplay.action.Action[RescueActionTypes] {
  type DomainRef = solridor.writer.flow.DomainRef
  type QueryRef = solridor.writer.flow.QueryRef

  val appId = "SolriDor"
  val fqName = "writer::SolriDor::Flow.rescue"
  val authenticate = false
  val roleList: List[String] = Nil
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList: List[String] = Nil

  def createDomainRef: DomainRef = Smile.grab[DomainRef]
  def createQueryRef: QueryRef = Smile.grab[QueryRef]

  //VVV USER CODE STARTS HERE VVV

  //^^^ USER CODE ENDS HERE ^^^

  override def createInput(data: Map[String, Any]) = RescueAction.Input.fromJson(
    com.iteration3.smile.utils.MapUtil.toJson(data)
  )

  /**
   * The result is whatever ConstraintsCheker returns for the two empty maps. The request, input,
   * domainRef and queryRef arguments are not read here.
   */
  def require(request: play.api.mvc.RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {

    //VVV USER CODE STARTS HERE VVV

    //^^^ USER CODE ENDS HERE ^^^

    com.iteration3.smile.common.ConstraintsCheker.checkConstraints(constraints, messages)
  }

  /**
   * Returns the handler itself, so wrapping a handler adds no behaviour.
   */
  def apply( f: play.api.mvc.Request[Input] => scala.concurrent.Future[play.api.mvc.Result]) = f

  private def messages = Map[String, String]()

  private def constraints = Map[String, String]()

  case class Input(
    flowId: com.iteration3.smile.ObjectId, documentJson: String) extends com.iteration3.smile.kplay.action.ActionInput with com.iteration3.smile.kplay.action.Postable {

    /**
     * The request is not read. Both fields pass to the command in declaration order.
     */
    def toCommandInput(request: play.api.mvc.Request[RescueAction.Input]) = {

      //VVV USER CODE STARTS HERE VVV

      //^^^ USER CODE ENDS HERE ^^^

      new com.quamevex.valeydomain.aggregate.flow.RescueCommand.Input(flowId, documentJson)
    }

    val routerUrlFragment ="valey-api/flow/rescue"

  	def toJson : play.api.libs.json.JsObject = {
      play.api.libs.json.Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]
    }

    // Null fields print as "null" instead of throwing; for example, flowId null and documentJson
    // "{}" give "RescueAction.Input(flowId=null,documentJson={})".
    override def toString(): String =
      "RescueAction.Input(" +
        (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
        (if (documentJson == null) "documentJson=null" else "documentJson=" + documentJson.toString) + ")"
  }

  object Input extends com.iteration3.smile.JsonReader[RescueAction.Input]{
    import play.api.libs.json._
    import play.api.libs.functional.syntax._
    import com.iteration3.smile.{ObjectIdReads, ObjectIdWrites}

    /**
     * A missing or mistyped field yields a JsError rather than an exception.
     */
    def fromJson(json: JsValue): JsResult[Input] = {
      json.validate[Input]
    }

    implicit val jsonWrites = new Writes[Input] {

      def writes(me: Input) = Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "documentJson" -> Json.toJson(me.documentJson))
    }

     // Both keys are required and match the names jsonWrites emits.
     implicit val jsonReads : Reads[Input] = (
       (JsPath \ "flowId").read[com.iteration3.smile.ObjectId] and
       (JsPath \ "documentJson").read[String])(Input(_ , _))
  }
}

/**
 * Binds the Action type parameter's Input to RescueAction.Input.
 */
trait RescueActionTypes extends com.iteration3.smile.kplay.action.ActionTypes {
  type DomainRef = solridor.writer.flow.DomainRef
  type Input = RescueAction.Input
  type QueryRef = solridor.writer.flow.QueryRef
}
