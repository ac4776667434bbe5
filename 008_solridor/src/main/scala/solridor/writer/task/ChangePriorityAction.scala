/*
 * Defines a write action that changes a task's priority. Incoming data becomes an Input via JSON,
 * holding a task id and an integer priority. The action declares no authentication, roles or
 * constraints, and apply passes the request handler through unchanged. Input serializes back to
 * JSON, names its routing fragment, and maps onto the domain's ChangePriorityCommand input.
 */
package solridor.writer.task

import com.iteration3.Smile
import com.iteration3.smile.{
  ObjectId, ObjectIdReads, ObjectIdWrites,
  IntReads, JsonReader}
import com.iteration3.smile.kplay.action.{Action,
  ActionInput, ActionTypes, Postable}
import com.iteration3.smile.utils.MapUtil
import com.iteration3.smile.common.ConstraintsCheker
import scala.concurrent.Future
import play.api.libs.json.{ JsPath, Writes, JsResult,
  JsValue, JsObject, Json, Reads }
import play.api.libs.functional.syntax._
import play.api.mvc.{Request, RequestHeader, Result}
import com.quamevex.valeydomain.aggregate.task.{ChangePriorityCommand}
object ChangePriorityAction extends Action[ChangePriorityActionTypes]{
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef

  val appId = "SolriDor"
  val fqName = "writer::SolriDor::Task.changePriority"
  val authenticate = false
  val roleList: List[String] = Nil
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList: List[String] = Nil

  /**
   * The map is turned into JSON and validated with jsonReads, so a missing taskId or a non-integer
   * priority comes back as a JsError rather than an exception.
   */
  override def createInput(data : Map[String,Any]) = Input.fromJson(MapUtil.toJson(data))
  def createDomainRef = Smile.grab[DomainRef]
  def createQueryRef = Smile.grab[QueryRef]
  def require(request : RequestHeader,
      input: Input,
      domainRef: DomainRef,
      queryRef: QueryRef
    ): Map[String,String] = {
      // this action declares no constraints and no messages
      def constraints = Map()
      def messages = Map()
      ConstraintsCheker.checkConstraints(
        constraints,
        messages
      )
    }

  /**
   * Returns the given handler unchanged.
   */
  def apply(
    f : Request[Input] => Future[Result]
  ) : Request[Input] => Future[Result] = {
    f
  }

  case class Input(
    taskId:ObjectId,
    priority:Int
  ) extends ActionInput
  with Postable
 {

    val routerUrlFragment:String = "valey-api/task/change-priority"

     // Only taskId and priority are copied into the domain command.
     def toCommandInput(request : Request[ChangePriorityAction.Input]) =
    ChangePriorityCommand.Input(taskId,priority)

    def toJson: JsObject = {
       // The cast holds because jsonWrites always builds its value with Json.obj.
       Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
     }

    /**
     * Only taskId is checked for null, since priority is an Int.
     */
    override def toString() =
      "ChangePriorityAction.Input("+
      (if(taskId eq null)"taskId=null" else "taskId="+taskId.toString)+","+"priority="+priority.toString+")"}
  object Input extends JsonReader[ChangePriorityAction.Input]{

    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
         "taskId"->
           Json.toJson(me.taskId)(ObjectIdWrites)
        ,
         "priority"->
           Json.toJson(me.priority)
        
      )
    }
    def fromJson(json: JsValue): JsResult[ChangePriorityAction.Input] = {
      json.validate[Input](jsonReads)
    }
    /**
     * Both fields are required; for example {"taskId": <id>, "priority": 3} gives Input(id, 3),
     * while leaving out priority fails with an error at that path.
     */
    implicit val jsonReads : Reads[Input] = (
    (JsPath \ "taskId").read(ObjectIdReads) and
    (JsPath \ "priority").read(IntReads)
  )(Input.apply _)
  }

}
/**
 * Binds the action's abstract types to the Input, DomainRef and QueryRef that ChangePriorityAction
 * uses.
 */
trait ChangePriorityActionTypes extends ActionTypes{
  type Input = ChangePriorityAction.Input
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef
}
