/*
 * Defines the flow "change priority" write action: its JSON input, how that input becomes a
 * ChangePriorityCommand input, and the action's access settings. Incoming data, either a map
 * passed to createInput or JSON passed to fromJson, is validated into Input. toCommandInput then
 * copies flowId and priority into the command input. require runs the constraint check with no
 * constraints, and apply passes the handler through unchanged.
 */
package solridor.writer.flow

import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc._

import scala.concurrent.Future

import com.iteration3.Smile
import com.iteration3.smile._
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.kplay.action.Action
import com.iteration3.smile.utils._
import com.iteration3.smile.common.ConstraintsCheker

import com.quamevex.valeydomain.aggregate.flow.ChangePriorityCommand

/**
 * Binds the Action's abstract type members to this action's Input and to the package's DomainRef
 * and QueryRef.
 */
trait ChangePriorityActionTypes extends ActionTypes {
   type  Input = solridor.writer.flow.ChangePriorityAction.Input
   type  DomainRef = solridor.writer.flow.DomainRef
   type  QueryRef = solridor.writer.flow.QueryRef
}

object ChangePriorityAction extends Action[ChangePriorityActionTypes] {
   val appId = "SolriDor"
   val fqName = "writer::SolriDor::Flow.changePriority"
   /**
    * Authentication is off, and the role list, allowed flag, connector and auth constraint are all
    * left empty.
    */
   val authenticate = false
   val roleList = List[String]()
   val allowed: Option[Boolean] = None
   val orConnector: Option[Boolean] = None
   val authConstraint: Option[String] = None
   val contextualList = List[String]()
   type  DomainRef = solridor.writer.flow.DomainRef
   type  QueryRef = solridor.writer.flow.QueryRef

   case class Input(flowId: com.iteration3.smile.ObjectId, priority: Int) extends ActionInput with Postable {
      /**
       * Joins the segments with slashes, giving "valey-api/flow/change-priority".
       */
      val routerUrlFragment = "valey-api" + "/" + "flow" + "/" + "change-priority"
      
      /**
       * Reads nothing from the request; only the two input fields are carried over.
       */
      def toCommandInput(request: Request[Input]) = {
         ChangePriorityCommand.Input(flowId = flowId, priority = priority)
      }
      
      def toJson = {
         // The cast holds because jsonWrites always builds a JsObject.
         Json.toJson(this).asInstanceOf[JsObject]
      }
      
      override def toString():String = {
         "ChangePriorityAction.Input(flowId=" + (if(flowId == null) "null" else flowId.toString()) + "," +"priority=" + priority + ")"
      }
   }
   
   object Input extends JsonReader[Input] {
      implicit val jsonWrites = new Writes[Input] {
         def writes(me: Input):JsObject = Json.obj(
            "flowId" -> Json.toJson(me.flowId),
            "priority" -> Json.toJson(me.priority)
         )
      }
      /**
       * Validation gives a JsError when a key is missing or priority is not an Int.
       */
      def fromJson(json: JsValue): JsResult[Input] = {
         json.validate(jsonReads)
      }
      implicit val jsonReads: Reads[Input]  = (
         (JsPath \ "flowId").read(ObjectIdReads) and
         (JsPath \ "priority").read[Int]
      )(Input.apply _)
      
   }
   
   /**
    * Turns the map into JSON first, so it goes through the same jsonReads validation as a JSON
    * body.
    */
   override def createInput(data: Map[String, Any]): JsResult[Input] = {
      Input.fromJson(MapUtil.toJson(data))
   }
   
   def createDomainRef = Smile.grab[DomainRef]
   def createQueryRef = Smile.grab[QueryRef]
   def require(request: play.api.mvc.RequestHeader,
            input: ChangePriorityAction.Input,
            domainRef: ChangePriorityAction.DomainRef,
            queryRef: ChangePriorityAction.QueryRef): Map[String, String] = {
            
      // Both maps are empty, so no constraint is supplied to the check.
      ConstraintsCheker.checkConstraints(
            Map[String,Object]()
         )(
            Map[String,Object](
            )
         )
   }
   
   /**
    * Returns f as it is, adding no wrapping around the handler.
    */
   def apply(f:Request[Input] => Future[Result])
             : Request[Input] => Future[Result] = f
             
}
