/*
 * Defines the task suspend action, whose input is a task id and an optional reason. createInput
 * turns a raw map into JSON and validates it with jsonReads, and toCommandInput copies the fields
 * into a SuspendCommand input. require runs the constraint checker over empty constraint and
 * message maps, and apply hands back the given handler unchanged.
 */
package solridor.writer.task

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common.{Constraint, ConstraintsCheker}
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.aggregate.task.{SuspendCommand}
import org.bson.types.ObjectId
import play.api.libs.json._
import play.api.libs.functional.syntax._

import scala.concurrent.Future
import play.api.mvc.{Request, RequestHeader, Result}

/**
 * Binds Input to SuspendAction.Input so the Action type members resolve to this action's own
 * input.
 */
trait SuspendActionTypes extends ActionTypes {

type Input = SuspendAction.Input
type DomainRef = solridor.writer.task.DomainRef
type QueryRef = solridor.writer.task.QueryRef

}

object SuspendAction extends Action[SuspendActionTypes] {
  val appId:String = "SolriDor"
  val fqName:String = "writer::SolriDor::Task.suspend"
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef
  val authenticate: Boolean = false
  val roleList: List[String] = Nil
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None

  val contextualList: List[String] = Nil

  /**
   * Bad input comes back as a JsError rather than an exception, for example when taskId is missing
   * or cannot be read as an ObjectId.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

 case class Input( 
      taskId : ObjectId,
      reason : Option[String] = None) extends ActionInput with Postable {
      
     val routerUrlFragment = "valey-api/task/suspend"
   
    /**
     * The request is not used, and both fields are passed by position, so their order must match
     * SuspendCommand.Input's constructor.
     */
    def toCommandInput(request:Request[Input]):SuspendCommand.Input = new SuspendCommand.Input( 
      taskId ,
      reason
       ) 
     def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "SuspendAction.Input(" +
      (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
      (if (reason == null) "reason=null" else "reason=" + reason.toString) + ")"
  }
  
  object Input extends JsonReader[Input] {

    def fromJson(json: JsValue): JsResult[Input] = {
      json.validate[Input]
        
    }
    
    implicit val jsonWrites = new Writes[Input] {
     def writes(me: Input): JsObject = Json.obj( 
      "taskId" ->  Json.toJson(me.taskId),
      "reason" ->  Json.toJson(me.reason)
   )}
   
    /**
     * readNullable turns an absent or null reason into None, and Input.apply _ takes the values in
     * the order taskId, reason.
     */
    implicit val jsonReads: Reads[Input] = (
    (JsPath \ "taskId").read[ObjectId] and
    (JsPath \ "reason").readNullable[String] 
    
  )(Input.apply _)
    
  }
   
  
  def createDomainRef: DomainRef = Smile.grab[DomainRef]
  def createQueryRef: QueryRef = Smile.grab[QueryRef]

  /**
   * None of the arguments are read, so the result depends only on the two empty maps given to
   * checkConstraints.
   */
  def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {

    def messages = Map[String, String]()

    def constraints = Map[String, Constraint](
      
    )
  
    ConstraintsCheker.checkConstraints(constraints, messages)
  }

 /**
  * Returns f itself and adds no behaviour around the handler.
  */
 def apply(f:Request[Input] => Future[Result]): Request[Input] => Future[Result] = f
}
