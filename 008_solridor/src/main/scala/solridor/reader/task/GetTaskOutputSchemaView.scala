/*
 * Declares the action named reader::SolriDor::Task.getTaskOutputSchema. Request data arrives as a
 * map, is turned into JSON and is validated into an Input of task name and flow name. A handler
 * passed through apply then turns the typed request into an Output that holds a schema string.
 * Input also carries its router path and is marked Getable. Constraint checks, roles and auth
 * settings are declared but left empty, and authentication is off.
 */
package solridor.reader.task

import com.iteration3.Smile._
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil
import play.api.libs.functional.syntax._
import play.api.libs.json._


object GetTaskOutputSchemaView extends Action[GetTaskOutputSchemaViewTypes]{
  type DomainRef = solridor.reader.task.DomainRef
  type QueryRef = solridor.reader.task.QueryRef

  val appId: String = "SolriDor"
  val fqName: String = "reader::SolriDor::Task.getTaskOutputSchema"
  val authenticate: Boolean = false
  /**
   * Converts the untyped map to JSON first, so the same Reads that fromJson uses validates it; a
   * missing or non-string field gives a JsError rather than an exception.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))
  case class Input(
    taskName: String,
    fqFlowName: String
  ) extends com.iteration3.smile.kplay.action.ActionInput with com.iteration3.smile.kplay.action.Getable {
    val routerUrlFragment: String = "valey-api/task/get-task-output-schema"
    def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]

    // Null fields are rendered as "name=null"
    override def toString(): String =
      "GetTaskOutputSchemaView.Input(" +
        (if (taskName == null) "taskName=null" else "taskName=" + taskName.toString) + "," +
        (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + ")"
  }

  object Input extends com.iteration3.smile.JsonReader[Input] {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "taskName" -> me.taskName,
        "fqFlowName" -> me.fqFlowName
      )
    }
    def fromJson(json: JsValue): JsResult[Input] = {
      json.validate[Input](jsonReads)
    }
    /**
     * Both fields are required strings, so {"taskName":"t"} fails on the absent fqFlowName path.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "taskName").read[String] and
      (JsPath \ "fqFlowName").read[String]
    )(Input.apply _)
  }

  case class Output(
    outputSchema: String
  ) extends Jsonable {
    def toJson: JsObject = Json.toJson[Output](this).asInstanceOf[JsObject]
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
        "outputSchema" -> me.outputSchema
      )
    }
  }

  def createDomainRef: GetTaskOutputSchemaView.DomainRef = grab[GetTaskOutputSchemaView.DomainRef]

  def createQueryRef: GetTaskOutputSchemaView.QueryRef = grab[GetTaskOutputSchemaView.QueryRef]

  /**
   * Both maps are empty, so nothing is checked, and the result is whatever ConstraintsCheker
   * returns for no constraints.
   */
  def require(request: play.api.mvc.RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {
    val constraints = Map[String, Boolean](
    )
    val messages = Map[String, String](
    )
    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  val roleList = List[String]()

  val allowed:Option[Boolean] = None
  val orConnector:Option[Boolean] = None
  val authConstraint:Option[String] = None
  val contextualList = List[String]()

  /**
   * Returns the handler unchanged and only pins its type to Request[Input] => Output.
   */
  def apply(f: play.api.mvc.Request[Input] => Output): play.api.mvc.Request[Input] => Output = f

}
