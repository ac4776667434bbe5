/*
 * Defines the action that returns a summary of one flow task, looked up by a task id. A request's
 * data map becomes an Input through createInput and jsonReads, and require then runs the
 * constraint check. The handler passed to apply builds an Output, which jsonWrites turns into a
 * JSON object. The vals near the end hold the registration data, with no authentication and no
 * roles.
 */
package solridor.reader.task

import play.api.libs.json.Json
import com.quamevex.valeyreaddata.data.FlowBasicData
import com.quamevex.valeyreaddata.data.ErrorData
import com.iteration3.smile.DateTime
import com.iteration3.smile.DateTimeWrites
import com.iteration3.smile.JsonReader
import com.quamevex.valeyreaddata.data.FlowDetails
import com.iteration3.smile.kplay.action._
import com.iteration3.Smile
import com.iteration3.smile.common.ConstraintsCheker
import play.api.libs.json.Reads
import play.api.mvc.Request
import play.api.mvc.RequestHeader

object GetFlowTaskSummaryView extends Action[GetFlowTaskSummaryViewTypes] {

  type DomainRef = solridor.reader.task.DomainRef
  type QueryRef = solridor.reader.task.QueryRef

  def createDomainRef = Smile.grab[DomainRef]
  
  def createQueryRef = Smile.grab[QueryRef]
  
  /**
   * Both maps are empty, so checkConstraints gets no rule to apply and taskId is not restricted
   * here.
   */
  def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {
    def messages = Map(              
    )
    def constraints = Map(        
    )
    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  case class Input (
    taskId: String
  ) extends ActionInput with Getable {
    val routerUrlFragment = "valey-api/task/get-flow-task-summary"
    
    /**
     * The cast holds because jsonWrites below always builds its value with Json.obj.
     */
    def toJson = Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]

    /**
     * Checks for null so that a missing id prints as taskId=null instead of failing on toString.
     */
    override def toString(): String =
      "GetFlowTaskSummaryView.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }
  
  object Input extends JsonReader[Input] {
    implicit val jsonWrites = new play.api.libs.json.Writes[Input] {      
      def writes(me: Input) = Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }
    
    // Json read
    def fromJson(json: play.api.libs.json.JsValue) = json.validate[Input]
    /**
     * Needs a string at taskId, so a missing field or a value such as 5 makes fromJson return a
     * JsError instead of an Input.
     */
    implicit val jsonReads: Reads[Input] = {
      import play.api.libs.json._

      (JsPath \ "taskId").read[String] map {taskId => Input(taskId)}
    }
  }
  
  case class Output(
    sourceFlow: FlowBasicData,
    flow: FlowBasicData,
    taskId: String,
    displayId: String,
    taskName: String,
    taskType: String,
    taskState: String,
    errorData: List[ErrorData] = List(),
    inputData: String,
    outputData: String,
    isStuck: Boolean = false,
    isSuspended: Boolean = false,
    createdTime: DateTime,
    updatedTime: DateTime,
    childFlow: FlowDetails,
    executionTimeTakenInSecs: Option[Int] = None,
    timeTakenInSecs: Int
  ) extends com.iteration3.smile.Jsonable {
    def toJson = Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]
  }
  
  object Output {
    /**
     * Writes all seventeen fields under their own names, including the ones that have default
     * values.
     */
    implicit val jsonWrites = new play.api.libs.json.Writes[Output] {      
      def writes(me: Output) = Json.obj(
        "sourceFlow" -> Json.toJson(me.sourceFlow),
        "flow" -> Json.toJson(me.flow),
        "taskId" -> Json.toJson(me.taskId),
        "displayId" -> Json.toJson(me.displayId),
        "taskName" -> Json.toJson(me.taskName),
        "taskType" -> Json.toJson(me.taskType),
        "taskState" -> Json.toJson(me.taskState),
        "errorData" -> Json.toJson(me.errorData),
        "inputData" -> Json.toJson(me.inputData),
        "outputData" -> Json.toJson(me.outputData),
        "isStuck" -> Json.toJson(me.isStuck),
        "isSuspended" -> Json.toJson(me.isSuspended),
        "createdTime" -> Json.toJson(me.createdTime),
        "updatedTime" -> Json.toJson(me.updatedTime),
        "childFlow" -> Json.toJson(me.childFlow),
        "executionTimeTakenInSecs" -> Json.toJson(me.executionTimeTakenInSecs),
        "timeTakenInSecs" -> Json.toJson(me.timeTakenInSecs)
      )
    }
  }
  
  val appId = "SolriDor"
  val fqName = "reader::SolriDor::Task.getFlowTaskSummary"
  /**
   * With authenticate false and an empty roleList, the action declares no login or role
   * requirement.
   */
  val authenticate = false
  val roleList = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList = List[String]() 

  /**
   * Returns the handler unchanged, so this only fixes its type as taking a Request[Input] and
   * giving an Output.
   */
  def apply(f: Request[Input] => Output) = f  
  
  override def createInput(data: Map[String, Any]) = {
    // Turns the map into JSON and validates it with jsonReads, so a map without a string taskId
    // gives a failed result.
    Input.fromJson(com.iteration3.smile.utils.MapUtil.toJson(data))
  }
}
