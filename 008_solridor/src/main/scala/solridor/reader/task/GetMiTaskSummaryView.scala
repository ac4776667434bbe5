/*
 * Declares the action for reader::SolriDor::Task.getMiTaskSummary: an input holding one taskId and
 * a task-summary output, each with its own JSON mapping. createInput converts the incoming map to
 * JSON and validates it with Input.jsonReads, so a bad or missing taskId comes back as a JsError.
 * require runs the constraint checker with empty maps, and the access settings below turn
 * authentication off. apply returns the given handler unchanged.
 */
package solridor.reader.task

import com.quamevex.valeyreaddata.data._

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.kplay.action._

import com.iteration3.smile.utils.MapUtil._

import play.api.libs.json._
import play.api.mvc.RequestHeader

trait GetMiTaskSummaryViewTypes extends ActionTypes {
  type Input = solridor.reader.task.GetMiTaskSummaryView.Input

  type DomainRef = solridor.reader.task.DomainRef
  type QueryRef = solridor.reader.task.QueryRef
}

object GetMiTaskSummaryView extends Action[GetMiTaskSummaryViewTypes] {

  type DomainRef = solridor.reader.task.DomainRef
  type QueryRef = solridor.reader.task.QueryRef

  val appId = "SolriDor"
  val fqName = "reader::SolriDor::Task.getMiTaskSummary"

  /**
   * If the map converts to {"taskId":"t1"} this yields JsSuccess(Input("t1")); without a string
   * taskId the validation gives a JsError.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(toJson(data))

  def createDomainRef = Smile.grab[DomainRef]
  def createQueryRef = Smile.grab[QueryRef]

  def require(
    request: RequestHeader,
    input: GetMiTaskSummaryViewTypes#Input,
    domainRef: DomainRef,
    queryRef: QueryRef
  ): Map[String, String] = {
    // Both maps are empty, so checkConstraints gets nothing to test.
    def messages = Map()

    def constraints = Map()

    ConstraintsCheker.checkConstraints(
      constraints,
      messages
    )
  }

  /**
   * No authentication, roles, permission flags or auth constraint are set for this action.
   */
  val authenticate = false
  val roleList: List[String] = Nil
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None

  val contextualList: List[String] = Nil

  case class Input(
      taskId: String
  ) extends ActionInput with Getable {
    /**
     * Fixed route fragment for this action, the same for every taskId.
     */
    val routerUrlFragment = "valey-api/task/get-mi-task-summary"

    /**
     * The cast holds because jsonWrites always builds a Json.obj.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    // Prefixed with the enclosing object's name and shows the field by name
    override def toString(): String =
      "GetMiTaskSummaryView.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  object Input extends JsonReader[Input] {

    implicit val jsonWrites = new Writes[Input] {

      def writes(me: Input) = Json.obj(
        "taskId" -> me.taskId
      )
    }

    def fromJson(json: JsValue) = json.validate[Input]

    /**
     * Only taskId is read, and any other keys in the JSON are ignored.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "taskId").read[String] map (Input(_))
    )

  }

  case class Output(
      sourceFlow: FlowBasicData, flow: FlowBasicData, taskId: String, displayId: String, taskName: String, taskType: String, taskState: String,
      errorData: List[ErrorData] = Nil, inputData: String, outputData: String, isStuck: Boolean = false, isSuspended: Boolean = false,
      createdTime: DateTime, updatedTime: DateTime, childTaskList: List[Level1TaskRow] = Nil, executionTimeTakenInSecs: Option[Int] = None,
      timeTakenInSecs: Int
  ) extends Jsonable {
    /**
     * As with Input, the cast holds because jsonWrites returns a Json.obj.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
  }

  object Output {

    implicit val jsonWrites = new Writes[Output] {

      // Every field is written under its own name, including those left at their defaults.
      def writes(me: Output) = Json.obj(
        "sourceFlow" -> me.sourceFlow,
        "flow" -> me.flow,
        "taskId" -> me.taskId,
        "displayId" -> me.displayId,
        "taskName" -> me.taskName,
        "taskType" -> me.taskType,
        "taskState" -> me.taskState,
        "errorData" -> me.errorData,
        "inputData" -> me.inputData,
        "outputData" -> me.outputData,
        "isStuck" -> me.isStuck,
        "isSuspended" -> me.isSuspended,
        "createdTime" -> me.createdTime,
        "updatedTime" -> me.updatedTime,
        "childTaskList" -> me.childTaskList,
        "executionTimeTakenInSecs" -> me.executionTimeTakenInSecs,
        "timeTakenInSecs" -> me.timeTakenInSecs
      )
    }
  }

  /**
   * Only types the handler; the function passed in is returned unchanged.
   */
  def apply(
    f: play.api.mvc.Request[Input] => Output
  ): play.api.mvc.Request[Input] => Output = f

}
