/*
 * Defines an unauthenticated action that cancels a task by id, taking no roles and declaring no
 * constraints. Incoming map data becomes JSON and is validated into an Input holding just a
 * taskId. That Input posts to its router fragment and turns into a CancelIfPossibleCommand input.
 * The types trait ties Input, DomainRef and QueryRef to the action.
 */
package solridor.writer.task

import com.iteration3.Smile
import com.iteration3.smile.JsonReader
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.kplay.action._
import play.api.mvc.{ Request, RequestHeader, Result }
import scala.concurrent.Future

object CancelIfPossibleAction extends Action[CancelIfPossibleActionTypes] {

  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef

  val appId: String = "SolriDor"
  val fqName: String = "writer::SolriDor::Task.cancelIfPossible"
  val authenticate: Boolean = false
  val roleList: List[String] = List()

  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None

  val contextualList : List[String] = List()

  /**
   * The imported implicit turns the map into JSON so fromJson can accept it; a missing or
   * malformed taskId gives a failed JsResult, not an exception.
   */
  override def createInput(data: scala.collection.immutable.Map[String, Any]) = {
    import com.iteration3.smile.utils.MapUtil.toJson
    CancelIfPossibleAction.Input.fromJson(data)
  }

  def createDomainRef: DomainRef = Smile.grab[DomainRef]
  def createQueryRef: QueryRef = Smile.grab[QueryRef]

  def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {
    // Both maps are empty, so this action declares no input rules.
    def constraints = Map()
    def messages = Map()
    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  case class Input(taskId: com.iteration3.smile.ObjectId) extends ActionInput with Postable {
   val routerUrlFragment = "valey-api/task/cancel-if-possible"   
   /**
    * The request is ignored; only taskId goes into the command.
    */
   def toCommandInput(request: Request[Input]) = {
    import com.quamevex.valeydomain.aggregate.task.CancelIfPossibleCommand
    CancelIfPossibleCommand.Input(taskId)
   }
   
   def toJson = play.api.libs.json.Json.toJson(this).asInstanceOf[play.api.libs.json.JsObject]

   /**
    * Guards against a null taskId so toString never throws.
    */
   override def toString(): String =
     "CancelIfPossibleAction.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }
  
  object Input extends JsonReader[Input] {
    import play.api.libs.json.{JsValue,JsObject}
    import play.api.libs.json.Json
    import play.api.libs.json.Reads
    import play.api.libs.json.Writes
    import com.iteration3.smile.{ ObjectIdWrites, ObjectIdReads }
    
    /**
     * Writes the same single "taskId" key that jsonReads reads, so written JSON reads back into an
     * equal Input.
     */
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = {        
        Json.obj(
        "taskId" -> Json.toJson(me.taskId))
      }
     }
    
    def fromJson(json: JsValue) = json.validate[Input]
    implicit val jsonReads: Reads[Input] = {
      import play.api.libs.json._

      (JsPath \ "taskId").read[com.iteration3.smile.ObjectId].map(taskId => new Input(taskId))
    }
  }
  
  /**
   * Returns the handler unchanged.
   */
  def apply(f: Request[Input] => Future[Result]): Request[Input] => Future[Result] = f
}

trait CancelIfPossibleActionTypes extends ActionTypes {
  type Input = CancelIfPossibleAction.Input
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef
}
