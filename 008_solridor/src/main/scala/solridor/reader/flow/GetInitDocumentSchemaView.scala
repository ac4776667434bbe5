/*
 * Describes an unauthenticated GET action that takes a flow name and a net name and returns a
 * document schema string as JSON. Input is parsed from JSON, or from a map first turned into JSON,
 * through its Reads. Output is serialized through its own Writes. The domain and query refs are
 * obtained from the framework.
 */
package solridor.reader.flow

import play.api.libs.functional.syntax._
import play.api.libs.json._

object GetInitDocumentSchemaView extends com.iteration3.smile.kplay.action.Action[GetInitDocumentSchemaViewTypes] {
  val appId = "SolriDor"
  val fqName = "reader::SolriDor::Flow.getInitDocumentSchema"

  /**
   * Goes through JSON, so a map missing either key, or holding a non-string value there, yields a
   * JsError rather than an exception.
   */
  override def createInput(data: Map[String, Any]) = Input.fromJson(com.iteration3.smile.utils.MapUtil.toJson(data))

  val authenticate = false
  val roleList: List[String] = Nil
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList: List[String] = Nil

  case class Input(
                    fqFlowName: String,
                    netName: String
                  )
    extends com.iteration3.smile.kplay.action.ActionInput with com.iteration3.smile.kplay.action.Getable
  {
    val routerUrlFragment = "valey-api/flow/get-init-document-schema"

    /**
     * The cast holds because jsonWrites always builds a JsObject.
     */
    def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

    /**
     * Null fields print as fieldName=null instead of throwing on toString.
     */
    override def toString() = {
      "GetInitDocumentSchemaView.Input(" +
        (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString()) + "," +
        (if (netName == null) "netName=null" else "netName=" + netName.toString()) +
        ")"
    }

  }

  object Input extends com.iteration3.smile.JsonReader[Input] {
    implicit val jsonWrites = new play.api.libs.json.Writes[Input] {
      def writes(me: Input): JsObject = Json.obj(
        "fqFlowName" -> Json.toJson(me.fqFlowName),
        "netName" -> Json.toJson(me.netName)
      )
    }

    /**
     * Both keys are required strings; a missing or non-string field fails validation, with that
     * field's path in the error.
     */
    implicit val jsonReads: Reads[Input] = (
      (JsPath \ "fqFlowName").read[String] and
        (JsPath \ "netName").read[String]
      ) (Input.apply _)

    def fromJson(json: JsValue) : JsResult[Input] = {
      json.validate[Input]
    }
  }

  case class Output(
                     initDocumentSchema: String
                   )
    extends com.iteration3.smile.Jsonable{
    def toJson: JsObject = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
  }

  object Output {
    implicit val jsonWrites = new play.api.libs.json.Writes[Output] {
      def writes(me: Output): JsObject = Json.obj(
        "initDocumentSchema" -> Json.toJson(me.initDocumentSchema)
      )
    }

  }

  def createDomainRef: DomainRef = {
    com.iteration3.Smile.grab[DomainRef]()
  }

  def createQueryRef: QueryRef = {
    com.iteration3.Smile.grab[QueryRef]()
  }

  def require(request: play.api.mvc.RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {
    // Both maps are empty, so no constraint is checked, and request, input and the refs go unused.
    com.iteration3.smile.common.ConstraintsCheker.checkConstraints(constraints, messages)
  }

  private def messages : Map[String,String] = Map()

  private def constraints : Map[String,Boolean] = Map()

  type DomainRef = solridor.reader.flow.DomainRef
  type QueryRef = solridor.reader.flow.QueryRef

  /**
   * Returns the handler itself, so the call only fixes its type to Request[Input] => Output.
   */
  def apply(f: play.api.mvc.Request[Input] => Output) = f

}
