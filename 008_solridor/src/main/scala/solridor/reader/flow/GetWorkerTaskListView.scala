/*
 * Declares a read-only, unauthenticated action for fetching a flow's worker task list. A request
 * body or a generic map becomes an Input through Input.jsonReads, which needs a string flowId. The
 * handler's Output pairs that flowId with a list of WorkerTaskRow, written through
 * Output.jsonWrites. require checks no constraints, and apply hands back the given handler.
 */
package solridor.reader.flow

import com.iteration3.Smile
import com.iteration3.smile.JsonReader
import com.iteration3.smile.Jsonable
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.kplay.action.Action
import com.iteration3.smile.kplay.action.ActionInput
import com.iteration3.smile.kplay.action.Getable
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeyreaddata.data.WorkerTaskRow
import play.api.libs.json.JsObject
import play.api.libs.json.JsPath
import play.api.libs.json.JsResult
import play.api.libs.json.JsValue
import play.api.libs.json.Json
import play.api.libs.json.Reads
import play.api.libs.json.Writes
import play.api.mvc.Request
import play.api.mvc.RequestHeader

object GetWorkerTaskListView extends Action[GetWorkerTaskListViewTypes] {

  /*
   * Sample input
   * 
   * {
   *   "flowId":"someFlowId"
   * }
   */

  type DomainRef = solridor.reader.flow.DomainRef
  type QueryRef = solridor.reader.flow.QueryRef
  
  val appId: String = "SolriDor"
  val fqName = "reader::SolriDor::Flow.getWorkerTaskList"
  val authenticate: Boolean = false
  val roleList: List[String] = Nil
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList: List[String] = Nil

  /**
   * The map is first turned into JSON, so a missing or non-string flowId gives a JsError rather
   * than an exception.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

  case class Input(
    flowId: String) extends ActionInput with Getable {
    /**
     * Concatenates to "valey-api/flow/get-worker-task-list".
     */
    val routerUrlFragment = "valey-api/" + "flow" + "/" + "get-worker-task-list"

    /**
     * Uses the companion's implicit jsonWrites; the cast holds because that writer always builds a
     * JsObject.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * A null flowId prints as "flowId=null" instead of throwing on toString.
     */
    override def toString(): String =
      "GetWorkerTaskListView.Input(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + ")"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = {
        Json.obj(
          "flowId" -> me.flowId)
      }
    }

    def fromJson(json: JsValue): JsResult[Input] =
      json.validate[Input](jsonReads)

    implicit val jsonReads: Reads[Input] = {
      (JsPath \ "flowId").read[String] map
        (flowId => Input(
          flowId))
    }
  }

  case class Output(
    flowId: String,
    taskList: List[WorkerTaskRow] = Nil) extends Jsonable {

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = {
        Json.obj(
          "flowId" -> me.flowId,
          "taskList" -> Json.toJson(me.taskList))
      }
    }
  }

  /**
   * Both refs are fetched from Smile.grab by their type.
   */
  def createDomainRef: DomainRef = Smile.grab[DomainRef]
  def createQueryRef: QueryRef = Smile.grab[QueryRef]

  /**
   * Both maps are empty, so checkConstraints receives no constraints and no messages.
   */
  def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {

    def messages: Map[String, String] = Map[String, String]()

    def constraints: Map[String, String] = Map[String, String]()

    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  /**
   * Returns f unchanged, so GetWorkerTaskListView { req => ... } simply yields the handler.
   */
  def apply(f: Request[Input] => Output) = f
}
