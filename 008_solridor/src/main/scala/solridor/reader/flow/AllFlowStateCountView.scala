/*
 * Describes the unauthenticated allFlowStateCount reader action through fixed metadata, a
 * field-less GET input, and an output that pairs a module name with flow statistics. Any incoming
 * map or JSON becomes the same empty Input, and Output writes a two-key JSON object. Domain and
 * query references come from Smile.grab, require checks an empty constraint set, and apply hands
 * back the given handler unchanged.
 */
package solridor.reader.flow

import com.quamevex.valeyreaddata.data._
import play.api.mvc._
import play.api.libs.json._
import com.iteration3.smile.JsonReader
import com.iteration3.smile.Jsonable
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.Smile
import com.iteration3.smile.utils.MapUtil
import com.iteration3.smile.kplay.action.ActionTypes
import com.iteration3.smile.kplay.action.Action
import com.iteration3.smile.kplay.action.ActionInput
import com.iteration3.smile.kplay.action.Getable

trait AllFlowStateCountViewTypes extends ActionTypes {
  type Input = AllFlowStateCountView.Input
  type DomainRef = solridor.reader.flow.DomainRef
  type QueryRef = solridor.reader.flow.QueryRef
}

object AllFlowStateCountView extends Action[AllFlowStateCountViewTypes] {
  type DomainRef = solridor.reader.flow.DomainRef
  type QueryRef = solridor.reader.flow.QueryRef

  val appId = "SolriDor"
  val fqName = "reader::SolriDor::Flow.allFlowStateCount"
  val authenticate = false
  val roleList: List[String] = List()
  val allowed: Option[Boolean] = None
  val orConnector: Option[Boolean] = None
  val authConstraint: Option[String] = None
  val contextualList: List[String] = List()

  /**
   * Reads the JSON built by MapUtil with Input's Reads, which ignores the content, so a successful
   * conversion gives JsSuccess(Input()).
   */
  override def createInput( data:Map[String, Any] ) = Input.fromJson( MapUtil.toJson(data) )

  case class Input() extends ActionInput with Getable {
    val routerUrlFragment = "valey-api/flow/all-flow-state-count"

    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

    override def toString(): String = "AllFlowStateCountView.Input()"
  }
  object Input extends JsonReader[Input] {
    implicit val jsonWrites = new Writes[Input] {
      // Input carries no fields, so toJson yields {}.
      def writes( me:Input ):JsObject = Json.obj()
    }
    def fromJson( json:JsValue ):JsResult[Input] = json.validate[Input]
    implicit object jsonReads extends Reads[Input] {
      /**
       * Accepts any JSON, arrays and null included, and never produces a JsError.
       */
      override def reads( json:JsValue ):JsResult[Input] = JsSuccess( Input() )
    }
  }

  case class Output( moduleName:String, flowStats:List[FlowStats] = Nil ) extends Jsonable {
    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]
  }
  object Output {
    implicit val jsonWrites = new Writes[Output] {
      // Output("core") writes {"moduleName":"core","flowStats":[]}; writing the list relies on an
      // implicit Writes for FlowStats.
      def writes( me:Output ):JsObject = Json.obj(
          "moduleName"->Json.toJson( me.moduleName ), 
          "flowStats"->Json.toJson( me.flowStats )
      )
    }
  }
      
  def createDomainRef = {
    Smile.grab[DomainRef]
  }
  def createQueryRef = {
    Smile.grab[QueryRef]
  }
  def require( request:RequestHeader, input:Input, domainRef:DomainRef, queryRef:QueryRef ):Map[String, String] = {
    import ConstraintsCheker._
    // Both maps are empty, so no constraint is checked against the request or the input.
    def messages:Map[String, String] = Map()
    def constraints:Map[String, String] = Map()
    checkConstraints( constraints, messages )
  }

  /**
   * Returns f itself, typing a handler as a function from Request[Input] to List[Output].
   */
  def apply( f:Request[Input] => List[Output] ) = f
}
