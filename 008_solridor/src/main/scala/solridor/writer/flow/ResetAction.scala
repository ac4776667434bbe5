/*
 * Defines a reset action for flows, with authentication off and no roles or constraints. Incoming
 * data is turned into JSON and validated into an Input holding one flowId. The caller supplies the
 * handler through apply, and Input maps onto ResetCommand.Input. The Output carries the new flow
 * id back as JSON, and the companion objects hold the JSON reads and writes for both types.
 */
package solridor.writer.flow

import play.api.mvc._
import play.api.libs.json._
import com.iteration3.Smile
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.kplay.action.Action
import com.iteration3.smile.utils.MapUtil
import com.quamevex.valeydomain.aggregate.flow.ResetCommand
import scala.concurrent.Future

trait ResetActionTypes extends ActionTypes {
  type Input = ResetAction.Input
  type DomainRef = solridor.writer.flow.DomainRef
  type QueryRef = solridor.writer.flow.QueryRef
}

object ResetAction extends Action[ResetActionTypes] {
  type DomainRef = solridor.writer.flow.DomainRef
  type QueryRef = solridor.writer.flow.QueryRef

  val appId = "SolriDor"
  val fqName = "writer::SolriDor::Flow.reset"
  
  val authenticate: Boolean = false
  val roleList: List[String] = Nil
  val allowed:Option[Boolean] = None
  val orConnector:Option[Boolean] = None
  
  val authConstraint:Option[String] = None
  
  
  val contextualList:List[String] = Nil

  
  /**
   * The map becomes JSON and is then validated, so a missing or malformed flowId gives a JsError
   * rather than a thrown exception.
   */
  override def createInput(data:Map[String,Any]) = Input.fromJson(MapUtil.toJson(data))
  
  def createDomainRef = Smile.grab[DomainRef]
  def createQueryRef = Smile.grab[QueryRef]

  def require(request:RequestHeader, input:Input, domainRef:DomainRef, queryRef:QueryRef) = 
    // Both the constraints map and the messages map below are empty.
    ConstraintsCheker.checkConstraints(constraints,messages)

  /**
   * The handler is returned unchanged, so the given function alone produces the Output.
   */
  def apply(f:Request[Input] => Future[Output]) = f

  case class Input(
			flowId:ObjectId) extends ActionInput
			with Postable {

				val routerUrlFragment = "valey-api/flow/reset"

				/**
				 * Only flowId is copied into the command input.
				 */
				def toCommandInput(request: Request[Input]) = {
					ResetCommand.Input(
							flowId = flowId)
				}

				def toJson = Json.toJson(this).asInstanceOf[JsObject]

				/**
				 * The null check keeps toString from throwing when flowId is null.
				 */
				override def toString(): String =
					"ResetAction.Input(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + ")"
			}

  case class Output(
			newFlowId:ObjectId) extends Jsonable {
			def toJson = Json.toJson(this).asInstanceOf[JsObject]
			}

  object Input extends JsonReader[Input] {
	implicit val jsonWrites = new Writes[Input] {
      def writes(me:Input): JsObject = Json.obj(
    	"flowId" -> Json.toJson(me.flowId))
    }
    
    def fromJson(json: JsValue) = json.validate[Input]

    // There is only one field, so mapping one path reader straight onto Input.apply builds the
    // value without combining readers.
    implicit val jsonReads: Reads[Input] = (
    	(JsPath \ "flowId").read(ObjectIdReads) 
        map(Input.apply _)
    )
  }

  object Output {
  	implicit val jsonWrites = new Writes[Output] {
      def writes(me:Output): JsObject = Json.obj(
    	"newFlowId" -> Json.toJson(me.newFlowId))
    }
  }
  
  //errors
  private def messages = Map(
  
  )

  //constraints
  private def constraints = Map(
  
  )
}
