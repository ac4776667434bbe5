/*
 * Defines a task search action whose input holds optional exact ids and filter conditions, with
 * JSON reads and writes for the input and for each result row. Raw request data arrives as a map,
 * is turned into JSON by MapUtil, and is validated by the input Reads, which fills defaults for
 * absent fields. The domain and query references come from Smile.grab, and require uses the query
 * reference's baseRef to check any supplied flow or task id. SearchViewTypes at the end binds the
 * type members that the Action parameter expects.
 */
package solridor.reader.task

import com.iteration3.smile._
import com.iteration3.smile.primitive._
import com.iteration3.smile.common._

import com.iteration3.smile.kplay.action._
import com.iteration3.smile.kplay._

/**
 * Given an exact Task display id and/or filter conditions,
 * show Tasks in the system.
 */
object SearchView extends Action[SearchViewTypes]{

  import com.iteration3._

  import play.api.libs.json.Reads._
  import play.api.libs.json._
  import play.api.libs.functional.syntax._
  import com.iteration3.smile.primitive._

  import com.iteration3.smile.kplay.action._
  import com.iteration3.smile.kplay._
  import com.iteration3.smile.kplay.domain._
  import com.iteration3.smile.common._
  import com.iteration3.smile.utils._

  val appId = "SolriDor"
  val fqName = "reader::SolriDor::Task.search"
  val authenticate = false
  val roleList = List[String]()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList = List[String]()

  /**
   * Defaults come from jsonReads, not from the case class defaults, though the two agree: a map
   * without a "limit" key still yields limit 100.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))
  
  /**
   * Each call asks Smile.grab for the instance and keeps nothing in this object.
   */
  def createDomainRef : DomainRef = Smile.grab[DomainRef]
    
  def createQueryRef : QueryRef = Smile.grab[QueryRef]

  type DomainRef = solridor.reader.task.DomainRef
  type QueryRef = solridor.reader.task.QueryRef

  /**
   * Every field is optional or defaulted, so an empty JSON object parses to an Input with
   * onlyWorker true, includeCompleted and includeSuspended false, and limit 100.
   */
  case class Input(
    displayIdStr: Option[String] = None,
    flowId : Option[String] = None,
    taskId: Option[String] = None,
    fqFlowName : Option[String] = None,
    taskNameList : List[String] = Nil,
    taskStateList: List[String] = Nil,
    onlyWorker: Boolean = true,
    includeCompleted: Boolean = false,
    includeSuspended: Boolean = false,
    fromDate: Option[CalendarDate] = None,
    toDate: Option[CalendarDate] = None,
    limit : Int = 100,
    inputStr: Option[String] = None,
    outputStr: Option[String] = None

  ) extends ActionInput with Getable {

    val routerUrlFragment = "valey-api/task/search"

    /**
     * Uses the implicit jsonWrites in the companion; the cast holds because that writer always
     * builds a Json.obj.
     */
    def toJson = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Each reference field is checked for null before toString is called on it, so an Input built
     * with a null field still prints instead of throwing; for example Input() prints
     * "displayIdStr=None" and "limit=100" among its parts.
     */
    override def toString(): String = "SearchView.Input(" +
      (if (displayIdStr == null) "displayIdStr=null" else "displayIdStr=" + displayIdStr.toString) + "," +
      (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + "," +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + "," +
      (if (taskNameList == null) "taskNameList=null" else "taskNameList=" + taskNameList.toString) + "," +
      (if (taskStateList == null) "taskStateList=null" else "taskStateList=" + taskStateList.toString) + "," +
      ("onlyWorker=" + onlyWorker.toString) + "," +
      ("includeCompleted=" + includeCompleted.toString) + "," +
      ("includeSuspended=" + includeSuspended.toString) + "," +
      (if (fromDate == null) "fromDate=null" else "fromDate=" + fromDate.toString) + "," +
      (if (toDate == null) "toDate=null" else "toDate=" + toDate.toString) + "," +
      ("limit=" + limit.toString) + "," +
      (if (inputStr == null) "inputStr=null" else "inputStr=" + inputStr.toString) + "," +
      (if (outputStr == null) "outputStr=null" else "outputStr=" + outputStr.toString) + ")"
  }

  object Input extends JsonReader[Input]{
    /**
     * Writes every field under the same key name that jsonReads reads, including empty lists and
     * the boolean flags.
     */
    implicit val jsonWrites = new Writes[Input]{
      def writes(me: Input) =   Json.obj(
        "displayIdStr" -> Json.toJson(me.displayIdStr),
        "flowId" -> Json.toJson(me.flowId),
        "taskId" -> Json.toJson(me.taskId),
        "fqFlowName" -> Json.toJson(me.fqFlowName),
        "taskNameList" -> Json.toJson(me.taskNameList),
        "taskStateList" -> Json.toJson(me.taskStateList),
        "onlyWorker"  -> Json.toJson(me.onlyWorker),
        "includeCompleted"  -> Json.toJson(me.includeCompleted),
        "includeSuspended"  -> Json.toJson(me.includeSuspended),
        "fromDate" -> Json.toJson(me.fromDate),
        "toDate" -> Json.toJson(me.toDate),
        "limit"  -> Json.toJson(me.limit),
        "inputStr"  -> Json.toJson(me.inputStr),
        "outputStr" -> Json.toJson(me.outputStr)
      )
    }

    /**
     * Failures come back as a JsError carrying the failing paths rather than as an exception.
     */
    def fromJson(json: JsValue) : JsResult[Input] = {
      json.validate[Input]
    }
    /**
     * readNullable gives None for a missing or null key, and the map calls swap None for the case
     * class defaults. A present value of the wrong type, such as "limit":"ten", fails the whole
     * read. The fourteen readers are combined in order, and that order must match the parameter
     * order of Input.apply.
     */
    implicit val jsonReads: Reads[Input] = (
    (__ \ "displayIdStr").readNullable[String] and
      (__ \ "flowId").readNullable[String] and
      (__ \ "taskId").readNullable[String] and
      (__ \ "fqFlowName").readNullable[String] and
      (__ \ "taskNameList").readNullable[List[String]].map(_.getOrElse(Nil)) and
      (__ \ "taskStateList").readNullable[List[String]].map(_.getOrElse(Nil)) and
      (__ \ "onlyWorker").readNullable[Boolean].map(_.getOrElse(true)) and
      (__ \ "includeCompleted").readNullable[Boolean].map(_.getOrElse(false)) and
      (__ \ "includeSuspended").readNullable[Boolean].map(_.getOrElse(false)) and
      (__ \ "fromDate").readNullable[CalendarDate] and
      (__ \ "toDate").readNullable[CalendarDate] and
      (__ \ "limit").readNullable[Int].map(_.getOrElse(100)) and
      (__ \ "inputStr").readNullable[String] and
      (__ \ "outputStr").readNullable[String]
    )(Input.apply _)
  }

  /**
   * One matching task per row; executionTimeTakenInSecs may be absent while timeTakenInSecs is
   * always given.
   */
  case class Output(
    displayId: String,
    flowId: String,
    taskId: String,
    taskType: String,
    fqFlowName: String,
    taskName: String,
    taskState: String,
    isWorker: Boolean,
    isStuck: Boolean = false,
    isSuspended: Boolean = false,
    createdTime : DateTime,
    updatedTime: DateTime,
    executionTimeTakenInSecs: Option[Int] = None,
    timeTakenInSecs: Int

  )  extends Jsonable {
    def toJson = Json.toJson(this).asInstanceOf[JsObject]
  }

  object Output {
    /**
     * Writes one key per field, with the optional execution time passed through Json.toJson like
     * the rest.
     */
    implicit val jsonWrites = new Writes[Output]{
      def writes(me: Output) =   Json.obj(
        "displayId" -> Json.toJson(me.displayId),
        "flowId" -> Json.toJson(me.flowId),
        "taskId" -> Json.toJson(me.taskId),
        "taskType" -> Json.toJson(me.taskType),
        "fqFlowName" -> Json.toJson(me.fqFlowName),
        "taskName" -> Json.toJson(me.taskName),
        "taskState" -> Json.toJson(me.taskState),
        "isWorker"  -> Json.toJson(me.isWorker),
        "isStuck"  -> Json.toJson(me.isStuck),
        "isSuspended"  -> Json.toJson(me.isSuspended),
        "createdTime"  -> Json.toJson(me.createdTime),
        "updatedTime"  -> Json.toJson(me.updatedTime),
        "executionTimeTakenInSecs"  -> Json.toJson(me.executionTimeTakenInSecs),
        "timeTakenInSecs"  -> Json.toJson(me.timeTakenInSecs)
      )
    }
  }

  import play.api.mvc._

  /**
   * Returns f as it is; the cast targets the type f already has.
   */
  def apply(f: Request[Input] => List[Output]) : Request[Input] => List[Output]= {
    f.asInstanceOf[Request[Input] => List[Output]]
  }

  /**
    * Additional requirement/authorization on domain and resource based on AuthUser and Action Input.
    * Usually regarding constraints on target resources
    */

  def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef) = {

    import ConstraintsCheker.checkConstraints
    // Lazy, so get runs only after the presence check below; an eager get on a missing id would
    // throw NoSuchElementException.
    lazy val flowIdMust = input.flowId.get
    lazy val taskIdMust = input.taskId.get

    // ids that are given must be valid object ids
    lazy val isValidFlowId =
      // A supplied flow id must pass baseRef.isValidObjectId; an absent one passes this check.
      if (input.flowId.present)
        queryRef.baseRef.isValidObjectId(flowIdMust)
      else true

    // Same rule for the task id: checked only when given, otherwise true.
    lazy val isValidTaskId =
      if (input.taskId.present)
        queryRef.baseRef.isValidObjectId(taskIdMust)
      else true

    // Checks are passed as thunks so each lazy value is forced only when checkConstraints calls
    // it. The two maps share their keys, which pairs each check with its failure message.
    checkConstraints(
      Map(
        "isValidFlowId" -> (()=> isValidFlowId),
        "isValidTaskId" -> (()=> isValidTaskId)
      ),
      Map(
        "isValidFlowId" -> s"failed:isValidFlowId",
        "isValidTaskId" -> s"failed:isValidTaskId"
      )
    )
  }

}

/**
 * Binds Input, DomainRef and QueryRef to the same types that SearchView uses, so the Action
 * parameter and the object agree.
 */
trait SearchViewTypes extends ActionTypes {

  type Input = SearchView.Input
  type DomainRef = solridor.reader.task.DomainRef
  type QueryRef = solridor.reader.task.QueryRef

}
