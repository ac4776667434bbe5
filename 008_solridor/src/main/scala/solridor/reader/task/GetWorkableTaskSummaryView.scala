/*
 * Defines an action, marked Getable, that takes a task id and describes the task summary it
 * returns, with JSON conversion for both. Incoming request data arrives as a string-keyed map, is
 * turned into JSON and is validated against a single "taskId" string field. The Output is written
 * field by field as a JSON object. The action turns off authentication, lists no roles and checks
 * no constraints, and it gets its domain and query references from Smile.grab. The trait at the
 * end binds the Input, DomainRef and QueryRef types that the Action base is parameterised on.
 */
package solridor.reader.task

import com.iteration3.smile.kplay._
import play.api.mvc._
import play.api.libs.json._
import play.api.libs.json.util._
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._
import com.iteration3.Smile
import com.iteration3.smile.common._
import com.iteration3.smile.utils._
import com.iteration3.smile._

import com.iteration3.smile.kplay.action._
import com.iteration3.smile.kplay.action.Action
import com.iteration3.smile.kplay.action.ConstraintJsonifier._

import com.quamevex.valeyreaddata.data.ErrorData
import com.quamevex.valeyreaddata.data.FlowBasicData

object GetWorkableTaskSummaryView extends Action[GetWorkableTaskSummaryViewTypes] {

  /**
   * The map is converted to JSON before validation, so a missing or non-string taskId comes back
   * as a JsError instead of throwing.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

  val appId = "SolriDor"
  val fqName = "reader::SolriDor::Task.getWorkableTaskSummary"

  case class Input(taskId: String) extends ActionInput with Getable {
     val routerUrlFragment = "valey-api/task/get-workable-task-summary"
     def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

     /**
      * Null is checked explicitly because calling taskId.toString on a null field would throw.
      */
     override def toString(): String =
       "GetWorkableTaskSummaryView.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"

  }

    object Input extends JsonReader[Input]  {
      def fromJson(json: JsValue): JsResult[Input]  = {
         json.validate[Input]
      }

      implicit val jsonWrites = new Writes[Input] {
            def writes(me: Input) = Json.obj(
              "taskId"  ->  Json.toJson(me.taskId)
            )
        }

     /**
      * A one-field case class cannot use the combinator syntax, so the single read is mapped
      * straight into Input.apply; for example, {"taskId":"t1"} gives Input("t1").
      */
     implicit val jsonReads: Reads[Input] = {
     (JsPath \ "taskId").read[String].map(Input.apply _)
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
    errorData: List[ErrorData] = Nil,
    inputData: String,
    outputData: String,
    isStuck: Boolean = false,
    isSuspended: Boolean = false,
    createdTime: DateTime,
    updatedTime: DateTime,
    executionTimeTakenInSecs: Option[Int] = None,
    timeTakenInSecs: Int) extends Jsonable {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

  }

  object Output {
    /**
     * Every key is always written, including those whose fields kept their constructor defaults,
     * such as errorData = Nil giving an empty array. Output has no Reads here, so it is only ever
     * serialised.
     */
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(
        "sourceFlow"  ->  Json.toJson(me.sourceFlow),
        "flow"  ->  Json.toJson(me.flow),
        "taskId"  ->  Json.toJson(me.taskId),
        "displayId"  ->  Json.toJson(me.displayId),
        "taskName"  ->  Json.toJson(me.taskName),
        "taskType"  ->  Json.toJson(me.taskType),
        "taskState"  ->  Json.toJson(me.taskState),
        "errorData"  ->  Json.toJson(me.errorData),
        "inputData"  ->  Json.toJson(me.inputData),
        "outputData"  ->  Json.toJson(me.outputData),
        "isStuck"  ->  Json.toJson(me.isStuck),
        "isSuspended"  ->  Json.toJson(me.isSuspended),
        "createdTime"  ->  Json.toJson(me.createdTime),
        "updatedTime"  ->  Json.toJson(me.updatedTime),
        "executionTimeTakenInSecs"  ->  Json.toJson(me.executionTimeTakenInSecs),
        "timeTakenInSecs"  ->  Json.toJson(me.timeTakenInSecs)
      )
    }
  }

  type DomainRef = solridor.reader.task.DomainRef
  type QueryRef = solridor.reader.task.QueryRef

  /**
   * These settings mean no login, role, allow flag or auth expression applies to this action.
   */
  val authenticate = false
  val roleList: List[String] = Nil
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList: List[String] = List()

  def createDomainRef: DomainRef = Smile.grab[DomainRef]

  def createQueryRef: QueryRef = Smile.grab[QueryRef]

  /**
   * Both maps are empty, so checkConstraints receives no conditions and no messages for this
   * action.
   */
  def require (request : RequestHeader, input : Input, domainRef : DomainRef, queryRef : QueryRef)  = {

    def constraints():Map[Boolean, String] = Map()
    def messages(): Map[String, String] = Map()

    ConstraintsCheker.checkConstraints(constraints, messages)

  }

  /**
   * Returns the given handler unchanged, so callers supply the function that maps a Request[Input]
   * to an Output.
   */
  def apply(f: Request[Input] => Output) = f

}

trait GetWorkableTaskSummaryViewTypes extends ActionTypes {
   type Input = solridor.reader.task.GetWorkableTaskSummaryView.Input
   type DomainRef = solridor.reader.task.DomainRef
   type QueryRef = solridor.reader.task.QueryRef

}
