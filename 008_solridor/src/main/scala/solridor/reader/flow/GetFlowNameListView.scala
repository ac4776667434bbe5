/*
 * Describes a GET action that takes no parameters and answers with a list of flow names as
 * strings. A caller can build the empty Input from a map through createInput, while require runs
 * the constraint check on empty maps. Input serializes to an empty JSON object and deserializes
 * from any JSON. Output wraps the name list, and GetFlowNameListViewTypes binds the type members
 * the Action needs.
 */
package solridor.reader.flow

import com.iteration3.Smile
import com.iteration3.smile.JsonReader
import com.iteration3.smile.Jsonable
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.kplay.action.Action
import com.iteration3.smile.kplay.action.ActionInput
import com.iteration3.smile.kplay.action.ActionTypes
import com.iteration3.smile.kplay.action.Getable
import com.iteration3.smile.utils.MapUtil
import play.api.libs.json.JsObject
import play.api.libs.json.JsResult
import play.api.libs.json.JsSuccess
import play.api.libs.json.JsValue
import play.api.libs.json.Json
import play.api.libs.json.Reads
import play.api.libs.json.Writes
import play.api.mvc.Request
import play.api.mvc.RequestHeader

object GetFlowNameListView extends Action[GetFlowNameListViewTypes] {
  type DomainRef = solridor.reader.flow.DomainRef
  type QueryRef = solridor.reader.flow.QueryRef

  val appId = "SolriDor"
  val fqName = "reader::SolriDor::Flow.getFlowNameList"

  /**
   * The map becomes JSON and then goes through Input's reads, which ignores the content, so any
   * map, even an empty one, yields JsSuccess(Input()).
   */
  override def createInput(data : Map[String, Any]) : JsResult[Input] = Input.fromJson(MapUtil.toJson(data))
  def createDomainRef : DomainRef = Smile.grab[DomainRef]
  def createQueryRef : QueryRef = Smile.grab[QueryRef]

  /**
   * The action declares no authentication, roles or contextual checks.
   */
  val authenticate = false
  val roleList : List[String] = Nil
  val allowed : Option[Boolean] = None
  val orConnector : Option[Boolean] = None
  val authConstraint : Option[String] = None
  val contextualList : List[String] = Nil
  /**
   * Both maps are empty, so checkConstraints gets no per-input constraints to test.
   */
  def require(request : RequestHeader, input : Input, domainRef : DomainRef, queryRef : QueryRef) = {
    def messages = Map(
    )
    def constraints = Map(
    )
    ConstraintsCheker.checkConstraints(constraints, messages)
  }
  /**
   * The handler is returned unchanged.
   */
  def apply(f: Request[Input] => Output) = f

  case class Input(
  ) extends ActionInput with Getable {
    /**
     * jsonWrites builds Json.obj, so the cast holds and the result is always {}.
     */
    def toJson : JsObject = Json.toJson(this).asInstanceOf[JsObject]
    val routerUrlFragment : String = "valey-api/flow/get-flow-name-list"
    override def toString() : String = "GetFlowNameListView.Input()"
  }
  object Input extends JsonReader[Input] {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
      )
    }
    def fromJson(json: JsValue): JsResult[Input] = json.validate[Input]
    /**
     * The JSON is never read: JsNull or {"x":1} both succeed.
     */
    implicit object jsonReads extends Reads[Input] {
      override def reads(json: JsValue): JsResult[Input] = JsSuccess(Input())
    }
  }

  case class Output(
    fqFlowNameList : List[String] = Nil
  ) extends Jsonable {
    /**
     * For example, List("a") gives {"fqFlowNameList":["a"]}, and the default Nil gives an empty
     * array.
     */
    def toJson : JsObject = Json.toJson(this).asInstanceOf[JsObject]
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output) = Json.obj(
        "fqFlowNameList" -> Json.toJson(me.fqFlowNameList)
      )
    }
  }

}

trait GetFlowNameListViewTypes extends ActionTypes {
  type Input = solridor.reader.flow.GetFlowNameListView.Input
  type DomainRef = solridor.reader.flow.DomainRef
  type QueryRef = solridor.reader.flow.QueryRef
}
