/*
 * Defines the flow-creation action: a loose key-value map is turned into JSON and validated into
 * Input, with defaults filled in for absent optional fields. Input carries the request's fields
 * and maps them one-to-one onto CreateCommand.Input. Output wraps the single flowId of the created
 * flow. The action's settings require no authentication and list no roles. The require step passes
 * an empty constraint set to ConstraintsCheker.
 */
package solridor.writer.flow

import play.api.mvc.RequestHeader
import com.iteration3.smile.utils.MapUtil
import scala.concurrent.Future
import play.api.libs.json.JsObject
import play.api.libs.json.JsValue
import play.api.libs.json.JsResult
import play.api.libs.json.Json
import play.api.libs.json.JsPath
import play.api.libs.json.Reads
import play.api.libs.json.Writes
import play.api.libs.functional.syntax._
import play.api.mvc.Request
import com.iteration3.smile.ObjectId
import com.iteration3.smile.IntReads
import com.iteration3.smile.ObjectIdReads
import com.iteration3.smile.ObjectIdWrites
import com.iteration3.Smile
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.Jsonable
import com.iteration3.smile.JsonReader
import com.quamevex.valeydomain.aggregate.flow.CreateCommand

import com.iteration3.smile.kplay.action.Action
import com.iteration3.smile.kplay.action.ActionInput
import com.iteration3.smile.kplay.action.ActionTypes
import com.iteration3.smile.kplay.action.Postable

object CreateAction extends Action[CreateActionTypes] {

  type DomainRef = solridor.writer.flow.DomainRef
  type QueryRef = solridor.writer.flow.QueryRef

  /**
   * These settings switch authentication off, give an empty role list and set no allow flag,
   * connector or auth constraint.
   */
  val appId = "SolriDor"
  val fqName = "writer::SolriDor::Flow.create"
  val authenticate = false
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList: List[String] = List()

  /**
   * MapUtil first renders the map as JSON, so the result is decided by Input.jsonReads. fqFlowName
   * is the only required field, so a map without it yields a JsError.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = {
    Input.fromJson(MapUtil.toJson(data))
  }

  /**
   * Both references are looked up from Smile by type on each call rather than stored in this
   * object.
   */
  def createDomainRef: DomainRef = Smile.grab[DomainRef]
  def createQueryRef: QueryRef = Smile.grab[QueryRef]

  def require(
    request: RequestHeader,
    input: Input,
    domainRef: DomainRef,
    queryRef: QueryRef
  ): Map[String, String] = {
    // No checks are defined: both maps are empty, so ConstraintsCheker gets no conditions for this
    // action.
    def messages = Map[String, String]()
    def constraints = Map[Boolean, String]()
    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  /**
   * The handler is returned as given, with no wrapping around it.
   */
  def apply(f: Request[Input] => Future[Output]): Request[Input] => Future[Output] = f

  case class Input(
    fqFlowName: String,
    netName: String = "Default",
    priority: Int = 1,
    initDocument: String = "{}",
    teamCode: Option[String] = None,
    source: Option[String] = None,
    whoCreated: Option[String] = None,
    parentTaskId: Option[ObjectId] = None,
    withFlowId: Option[ObjectId] = None) extends ActionInput with Postable {

    /**
     * Copies each of the nine fields unchanged into the domain command's input.
     */
    def toCommandInput(request: Request[Input]): CreateCommand.Input = {
      CreateCommand.Input(
        fqFlowName = fqFlowName,
        netName = netName,
        priority = priority,
        initDocument = initDocument,
        teamCode = teamCode,
        source = source,
        whoCreated = whoCreated,
        parentTaskId = parentTaskId,
        withFlowId = withFlowId)
    }

    val routerUrlFragment = "valey-api/flow/create"
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Prints each field as name=value and writes "null" for null references; priority is an Int,
     * so it needs no null test. For example, Input("a") prints as
     * CreateAction.Input(fqFlowName=a,netName=Default,priority=1,initDocument={},teamCode=None,...).
     */
    override def toString(): String =
      "CreateAction.Input(" +
        (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
        (if (netName == null) "netName=null" else "netName=" + netName.toString) + "," +
        "priority=" + priority.toString + "," +
        (if (initDocument == null) "initDocument=null" else "initDocument=" + initDocument.toString) + "," +
        (if (teamCode == null) "teamCode=null" else "teamCode=" + teamCode.toString) + "," +
        (if (source == null) "source=null" else "source=" + source.toString) + "," +
        (if (whoCreated == null) "whoCreated=null" else "whoCreated=" + whoCreated.toString) + "," +
        (if (parentTaskId == null) "parentTaskId=null" else "parentTaskId=" + parentTaskId.toString) + "," +
        (if (withFlowId == null) "withFlowId=null" else "withFlowId=" + withFlowId.toString) + ")"
  }

  object Input extends JsonReader[Input] {
    /**
     * Writes all nine fields under the same keys that jsonReads reads, so an Input written here
     * reads back equal.
     */
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "fqFlowName" -> Json.toJson(me.fqFlowName),
        "netName" -> Json.toJson(me.netName),
        "priority" -> Json.toJson(me.priority),
        "initDocument" -> Json.toJson(me.initDocument),
        "teamCode" -> Json.toJson(me.teamCode),
        "source" -> Json.toJson(me.source),
        "whoCreated" -> Json.toJson(me.whoCreated),
        "parentTaskId" -> Json.toJson(me.parentTaskId),
        "withFlowId" -> Json.toJson(me.withFlowId))
    }

    def fromJson(json: JsValue): JsResult[Input] = json.validate[Input]

    /**
     * A missing or null netName, priority or initDocument takes the same default as the case
     * class: "Default", 1 and "{}". For example, {"fqFlowName":"x","priority":3} reads as
     * Input("x","Default",3,"{}") with every optional field None.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "fqFlowName").read[String] and
      (JsPath \ "netName").readNullable[String].map(_.getOrElse("Default")) and
      (JsPath \ "priority").readNullable[Int].map(_.getOrElse(1)) and
      (JsPath \ "initDocument").readNullable[String].map(_.getOrElse("{}")) and
      (JsPath \ "teamCode").readNullable[String] and
      (JsPath \ "source").readNullable[String] and
      (JsPath \ "whoCreated").readNullable[String] and
      (JsPath \ "parentTaskId").readNullable[ObjectId] and
      (JsPath \ "withFlowId").readNullable[ObjectId].map(_.orElse(None)))(Input.apply _)
  }

  /**
   * toJson resolves the implicit Writes from the Output companion below.
   */
  case class Output(
      flowId: ObjectId) extends Jsonable {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId))
    }
  }
}

/**
 * Binds the type members that Action[CreateActionTypes] works with to CreateAction's own Input and
 * to the package's DomainRef and QueryRef, matching the aliases declared inside CreateAction.
 */
trait CreateActionTypes extends ActionTypes {
  type Input = CreateAction.Input
  type DomainRef = solridor.writer.flow.DomainRef
  type QueryRef = solridor.writer.flow.QueryRef
}
