/*
 * Defines a request action that takes a task id, checks that the task exists and is partially
 * completed, and describes a reply of code and desc. Incoming data becomes JSON and is read into
 * Input. require builds two lazy checks from the domain reference and hands them, with matching
 * failure messages, to the constraint checker. apply passes the handler through unchanged.
 */
package solridor.reader.task

import com.iteration3.Smile._
import com.iteration3.smile._
import com.iteration3.smile.kplay.action._
import play.api.mvc.Request
import play.api.mvc.RequestHeader
import play.api.libs.json._

trait ExitCheckViewTypes extends ActionTypes {
  type Input = solridor.reader.task.ExitCheckView.Input
  type DomainRef = solridor.reader.task.DomainRef
  type QueryRef = solridor.reader.task.QueryRef
}

object ExitCheckView extends Action[ExitCheckViewTypes] {
  type DomainRef = solridor.reader.task.DomainRef
  type QueryRef = solridor.reader.task.QueryRef

  val appId = "SolriDor"
  val fqName = "reader::SolriDor::Task.exitCheck"

  val authenticate: Boolean = false
  val roleList: List[String] = Nil
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList: List[String] = Nil

  /**
   * The map is first turned into JSON, so the one Reads below parses it; a missing or malformed
   * taskId gives a JsError, not an exception.
   */
  override def createInput(data: Map[String,Any]) = Input.fromJson(utils.MapUtil.toJson(data))

  def createDomainRef: DomainRef = grab[DomainRef]
  def createQueryRef: QueryRef = grab[QueryRef]

  object Input extends JsonReader[Input] {
    implicit val jsonWrites = new Writes[Input]{
      def writes(me: Input) = Json.obj(
        "taskId" -> Json.toJson(me.taskId)
      )
    }
    def fromJson(json: JsValue): JsResult[Input] = json.validate[Input]

    /**
     * Only the "taskId" key is read and any other key is ignored.
     */
    implicit val jsonReads: Reads[Input] =
      (JsPath \ "taskId").read[ObjectId].map(fields => Input( fields))
  }
  case class Input (
				taskId: ObjectId
             ) extends ActionInput with Getable {
    val routerUrlFragment: String = "valey-api/task/exit-check"
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
    /**
     * A null guard is kept because an Input built directly, not through the Reads, can hold a null
     * taskId.
     */
    override def toString(): String =
      "ExitCheckView.Input(" + (if (taskId == null) "taskId=null" else "taskId=" + taskId.toString) + ")"
  }

  object Output {
    implicit val jsonWrites = new Writes[Output]{
      def writes(me: Output) = Json.obj(
        "code"->Json.toJson(me.code),
        "desc"->Json.toJson(me.desc)
      )
    }
  }
  case class Output (
              code: String,
              desc: String
              ) extends Jsonable {
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
  }

  def require(request: RequestHeader, input:Input, domainRef: DomainRef, queryRef: QueryRef) = {
    // Both values are lazy, so the domain is queried only when the checker calls a thunk.
    // Evaluating taskInRightState forces taskIdExists, and the existence lookup still runs once at
    // most.
    lazy val taskIdExists: Boolean = domainRef.taskDomain.taskIdExists(input.taskId)
    // a missing task is reported by taskIdExists alone, so the state check passes then
    lazy val taskInRightState: Boolean = if (taskIdExists) domainRef.taskDomain.isInPartiallyCompleted(input.taskId) else true

	  // The keys here must match those in messages, so each failed check finds its "failed:<key>"
	  // text.
	  def constraints:Map[String,()=>Boolean] = Map(
     "taskIdExists" -> (() => taskIdExists),
      "taskInRightState" -> (() => taskInRightState)
    )
    def messages:Map[String,String] = Map(
      "taskIdExists"->s"failed:taskIdExists",
      "taskInRightState"->s"failed:taskInRightState"
    )

	  common.ConstraintsCheker.checkConstraints(constraints,messages)
  }

  def apply(f: (Request[Input]) => List[Output]) = f
}
