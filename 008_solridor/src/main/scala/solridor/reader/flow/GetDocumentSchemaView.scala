/*
 * Defines an action that takes a flow name as JSON and answers with a document schema string, with
 * no authentication and no roles. Incoming data becomes an `Input` by turning the map into JSON
 * and reading its one field. `require` hands the checker empty maps. `apply` passes the handler
 * through unchanged. `Output` writes its schema as a single JSON field.
 */
package solridor.reader.flow

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.utils.MapUtil._
import play.api.libs.json.JsObject
import play.api.libs.json.JsPath
import play.api.libs.json.JsResult
import play.api.libs.json.JsValue
import play.api.libs.json.Json
import play.api.libs.json.Reads
import play.api.libs.json.Writes
import play.api.libs.json.Writes.StringWrites
import play.api.libs.json.Reads.StringReads
import play.api.mvc.RequestHeader
import play.api.mvc.Request

object GetDocumentSchemaView extends Action[GetDocumentSchemaViewTypes] {
  type DomainRef = solridor.reader.flow.DomainRef
  type QueryRef = solridor.reader.flow.QueryRef

  val appId = "SolriDor"
  val fqName = "reader::SolriDor::Flow.getDocumentSchema"

  val authenticate = false
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList: List[String] = List()

  /**
   * Validation runs through `Input.jsonReads`, so a missing or non-string "fqFlowName" gives a
   * JsError rather than an exception.
   */
  override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(toJson(data))
  def createDomainRef: DomainRef = Smile.grab[DomainRef]
  def createQueryRef: QueryRef = Smile.grab[QueryRef]
  /**
   * Both maps are empty, so this action adds no constraints of its own.
   */
  def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {
    def messages = Map[String, String]()

    def constraints = Map[String, String]()

    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  /**
   * The handler is returned as given, with no wrapping or checks added.
   */
  def apply(f: Request[Input] => Output): Request[Input] => Output = f

  case class Input(fqFlowName: String) extends ActionInput with Getable {
    val routerUrlFragment: String = "valey-api/flow/get-document-schema"
    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]
    /**
     * A null `fqFlowName` is tested first, so `toString` is never called on null.
     */
    override def toString(): String =
      "GetDocumentSchemaView.Input(" + (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) + ")"
  }

  object Input extends JsonReader[Input] {
    def fromJson(json: JsValue): JsResult[Input] = json.validate[Input]
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "fqFlowName" -> me.fqFlowName)
    }

    /**
     * Only "fqFlowName" is read, and any other fields in the JSON are ignored.
     */
    implicit val jsonReads: Reads[Input] = (JsPath \ "fqFlowName").read[String].map(fqFlowName => Input(fqFlowName))
  }

  case class Output(documentSchema: String) extends Jsonable {
    def toJson: JsObject = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
        "documentSchema" -> me.documentSchema)
    }
  }
}

/**
 * Binds the action's type members to the same `Input`, `DomainRef` and `QueryRef` that the object
 * above uses.
 */
trait GetDocumentSchemaViewTypes extends ActionTypes {
  type Input = GetDocumentSchemaView.Input
  type DomainRef = solridor.reader.flow.DomainRef
  type QueryRef = solridor.reader.flow.QueryRef
}
