/*
 * Defines the task-reassign write action. Raw request data is turned into JSON and validated into
 * an Input, which maps field for field onto ReassignCommand.Input. require runs a constraint check
 * whose maps are empty, and apply hands the wrapped handler back unchanged. ReassignActionTypes
 * binds the Input, DomainRef and QueryRef aliases that the companion's Action parameter uses.
 */
package solridor.writer.task

import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc._

import com.quamevex.valeydomain.aggregate.task._

import com.iteration3.Smile._
import com.iteration3.smile._
import com.iteration3.smile.common.ConstraintsCheker

import com.iteration3.smile.kplay.action.{Action, ActionInput, ActionTypes, Postable}
import scala.concurrent.Future

import com.iteration3.smile.utils.MapUtil

// ================= Action Companion ==================

object ReassignAction extends Action[solridor.writer.task.ReassignActionTypes] {

  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef
  
  /**
   * Authentication is off, and the role and contextual lists are empty, so this action declares no
   * role or context requirements.
   */
  val appId = "SolriDor"
  val fqName = "writer::SolriDor::Task.reassign"
  val authenticate = false
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
	val authConstraint: Option[String] = None
	val contextualList: List[String] = List()

  // Create worker functions

  override def createInput(data: Map[String, Any]): JsResult[Input] = 
    // The map goes through JSON so that jsonReads does all the validation. A missing taskId or
    // toUserName gives a JsError, while a missing whoDidItUserName gives None.
    Input.fromJson(MapUtil.toJson(data))

  def createDomainRef: DomainRef = grab[DomainRef]
  def createQueryRef: QueryRef = grab[QueryRef]

  // Base require definition
  // Override to provide custom require
  def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {

    // Action constraints definitions
    def messages = Map[String, String](
    )

    // Both maps are empty, so no rule is declared yet. To enforce one, add a predicate over
    // ActionParm here and its text in messages.
    def constraints = Map[String, Function[ReassignActionTypes#ActionParm, Boolean]](
    )

    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  // ========== Action override point ==========
  // ==== Override to provide custom behavior ===

  def apply(f: Request[Input] => Future[Result]): Request[Input] => Future[Result] = f

  case class Input (
    taskId: ObjectId,
    toUserName: String,
    whoDidItUserName: Option[String] = Option.empty
  ) extends ActionInput with Postable {

    val routerUrlFragment = "valey-api/task/reassign"

    /**
     * The request argument is not used; the three fields are copied unchanged.
     */
    def toCommandInput(request: Request[Input]) = ReassignCommand.Input (
      taskId = this.taskId,
      toUserName = this.toUserName,
      whoDidItUserName = this.whoDidItUserName
    )

    /**
     * The cast holds because jsonWrites always builds a JsObject.
     */
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    // Named fields, with null fields shown as "null"
    override def toString(): String =
      "ReassignAction.Input(" +
        (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + "," +
        (if (toUserName == null) "toUserName=null" else "toUserName=" + toUserName.toString) + "," +
        (if (whoDidItUserName == null) "whoDidItUserName=null" else "whoDidItUserName=" + whoDidItUserName.toString) +
        ")"
      
  }

  object Input extends JsonReader[Input] {

    /**
     * A None whoDidItUserName is written as JSON null rather than left out.
     */
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = {
        Json.obj(
          "taskId" -> Json.toJson(me.taskId),
          "toUserName" -> Json.toJson(me.toUserName),
          "whoDidItUserName" -> Json.toJson(me.whoDidItUserName)
        )
      }
    }

    def fromJson(json: JsValue): JsResult[Input] = {
      json.validate[Input]
    }

    /**
     * The readers must stay in Input.apply's parameter order. readNullable turns a missing or null
     * whoDidItUserName into None, so toJson output reads back to an equal Input.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "taskId").read[ObjectId] and
      (JsPath \ "toUserName").read[String] and
      (JsPath \ "whoDidItUserName").readNullable[String]
    )(Input.apply _)
  }

}

// ============= Action State Types ===============

trait ReassignActionTypes extends ActionTypes {
  /**
   * These aliases point at the companion's types, so the ActionParm used in require sees the same
   * Input.
   */
  type Input = solridor.writer.task.ReassignAction.Input
  type DomainRef = solridor.writer.task.DomainRef
  type QueryRef = solridor.writer.task.QueryRef
}
