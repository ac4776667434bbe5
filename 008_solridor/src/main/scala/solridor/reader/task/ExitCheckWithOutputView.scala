/*
 * Describes an action that checks whether a task can exit with a given output, taking a task id
 * and a raw output JSON string. Input and Output convert to and from JSON through the Writes and
 * Reads in their companions, and createInput builds an Input from a generic map. The require
 * method runs three checks against the task domain and hands each check, with its failure message,
 * to ConstraintsCheker. The action sets authenticate to false and lists no roles.
 */
package solridor.reader.task

import play.api.mvc._
import play.api.libs.json._
import play.api.libs.functional.syntax._
import com.iteration3._
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.utils.MapUtil
import com.iteration3.smile.kplay.action.{ Action, ActionInput, ActionTypes, Getable }

object ExitCheckWithOutputView extends Action[ExitCheckWithOutputViewTypes] {
  val appId = "SolriDor"
  val fqName = "reader::SolriDor::Task.exitCheckWithOutput"
  val authenticate = false
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList: List[String] = List()

  case class Input(taskId: smile.ObjectId, outputJson: String) extends ActionInput with Getable {

    val routerUrlFragment = "valey-api/task/exit-check-with-output"

    /**
     * Uses the implicit jsonWrites in the companion, whose writes returns a JsObject, so the cast
     * matches what it produces.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Null fields print as "=null" rather than being dereferenced, so toString works on partly
     * built inputs.
     */
    override def toString(): String = "ExitCheckWithOutputView.Input(" +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (outputJson == null) "outputJson=null" else "outputJson=" + outputJson.toString) + ")"
  }

  object Input extends JsonReader[Input] {

    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = {
        Json.obj(
          "taskId" -> Json.toJson(me.taskId),
          "outputJson" -> Json.toJson(me.outputJson))
      }
    }

    def fromJson(json: JsValue): JsResult[Input] = {
      json.validate[Input]
    }

    /**
     * Both fields are required; a missing or mistyped one gives a JsError instead of an Input, and
     * the read order matches Input.apply's parameters.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "taskId").read[smile.ObjectId] and
      (JsPath \ "outputJson").read[String])(Input.apply _)
  }

  case class Output(code: String, desc: String) extends Jsonable {

    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
  }

  /**
   * The map is turned into JSON first, so map-based input goes through the same jsonReads as
   * request bodies.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = {
    Input.fromJson(MapUtil.toJson(data))
  }

  object Output {

    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = {
        Json.obj(
          "code" -> Json.toJson(me.code),
          "desc" -> Json.toJson(me.desc))
      }
    }
  }

  type DomainRef = solridor.reader.task.DomainRef

  type QueryRef = solridor.reader.task.QueryRef

  def createDomainRef = Smile.grab[DomainRef]

  def createQueryRef = Smile.grab[QueryRef]

  def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {

    // The state and merge checks pass for an unknown task; taskIdExists reports that case
    lazy val taskIdExists = domainRef.taskDomain.taskIdExists(input.taskId)
    // The values are lazy, so the domain is queried only when a constraint thunk runs. A task
    // passes the state check in any of four states: started, partially completed, exit queue or
    // exception queue.
    lazy val taskInRightState = if (taskIdExists) domainRef.taskDomain.isInStarted(input.taskId) ||
      domainRef.taskDomain.isInPartiallyCompleted(input.taskId) || domainRef.taskDomain.isInExitQ(input.taskId) || domainRef.taskDomain.isInExceptionQ(input.taskId) else true
    lazy val canMergeOutput = if (taskIdExists) domainRef.taskDomain.canMergeOutput(input.taskId, input.outputJson) else true

    // The keys here must match the keys in messages, because each failed key is paired with its
    // message.
    val constraints = Map[String, () => Boolean](
      "taskIdExists" -> (() => taskIdExists),
      "taskInRightState" -> (() => taskInRightState),
      "canMergeOutput" -> (() => canMergeOutput))

    val messages = Map(
      "taskIdExists" -> "failed:taskIdExists",
      "taskInRightState" -> "failed:taskInRightState",
      "canMergeOutput" -> "failed:canMergeOutput")

    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  /**
   * Returns the handler unchanged.
   */
  def apply(f: Request[Input] => List[Output]): Request[Input] => List[Output] = f
}

/**
 * Binds the abstract types of ActionTypes to this action's concrete Input and reference types.
 */
trait ExitCheckWithOutputViewTypes extends ActionTypes {
  type Input = ExitCheckWithOutputView.Input
  type DomainRef = solridor.reader.task.DomainRef
  type QueryRef = solridor.reader.task.QueryRef
}
