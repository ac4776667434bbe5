/*
 * Defines the action that recreates a flow, with fixed metadata that turns off authentication and
 * sets no roles, and a one-field Input. Input can be built from a data map by going through JSON
 * and Play JSON Reads, and turned back into a JsObject to post to its router fragment. Before the
 * handler runs, require checks the constraints through ConstraintsCheker.
 */
package solridor.writer.flow

import play.api.libs.functional.syntax._
import play.api.libs.json._
import play.api.mvc.{Request, RequestHeader, Result}
import com.iteration3.Smile
import com.iteration3.smile.kplay.action._
import com.iteration3.smile.JsonReader
import com.iteration3.smile.common.ConstraintsCheker

object `RecreateAction` extends Action[RecreateActionTypes] {

   type DomainRef = solridor.writer.flow.DomainRef
   type QueryRef = solridor.writer.flow.QueryRef

   val appId = "SolriDor"
   val fqName = "writer::SolriDor::Flow.recreate"
   val authenticate: Boolean = false
   val roleList: List[String] = Nil
   val allowed: Option[Boolean] = None  
   val orConnector: Option[Boolean] = None  
   val authConstraint: Option[String] = None  
   val contextualList: List[String] = Nil
   
   def createDomainRef = {
     type DomainRef = solridor.writer.flow.DomainRef
      Smile.grab[DomainRef]
   }

   def createQueryRef = {
     type QueryRef = solridor.writer.flow.QueryRef
      Smile.grab[QueryRef]
   }

   override def createInput(data: Map[String, Any]) = {
     import com.iteration3.smile.utils.MapUtil
     
     // The map is turned into JSON and then validated, so a missing or non-string flowId gives a
     // JsError rather than an exception.
     Input.fromJson(MapUtil.toJson(data))
   }

  case class Input(
    val flowId: String
  ) extends ActionInput with Postable {
    
    def toJson: JsObject = {
      
      // The cast holds because jsonWrites always builds an object with Json.obj.
      Json.toJson(this).asInstanceOf[JsObject]
    }

    val routerUrlFragment: String = "valey-api/flow/recreate"

    override def toString(): String =
      "RecreateAction.Input(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + ")"
  }

  object Input extends JsonReader[Input] {
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input) = Json.obj(
        "flowId" -> Json.toJson(me.flowId)
      )
    }

    def fromJson(json: JsValue) : JsResult[Input] = {
      json.validate[Input]
    }

    /**
     * Requires a string at "flowId", so {"flowId":"a1"} becomes JsSuccess(Input("a1")).
     */
    implicit val jsonReads: Reads[Input] = {
      (JsPath \ "flowId").read[String].map(Input.apply _)
    }
  }

  def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {
    // Both maps are empty, so no constraint applies, and the request, input and refs are not read.
    ConstraintsCheker.checkConstraints(constraints, messages)
  }

  private def messages = {
    Map[String, Map[String, String]](
    )
  }

  private def constraints = {
    Map[String, List[Any]](
    )
  }
  
  // can be called as X(f)(request)
  def apply(f: Request[Input] => Result) : Request[Input] => Result = f

}

/**
 * Binds Input to the case class inside RecreateAction, so the Action type parameter sees the same
 * Input.
 */
trait RecreateActionTypes extends ActionTypes {
  type Input = `RecreateAction`.Input
  type DomainRef = solridor.writer.flow.DomainRef
  type QueryRef = solridor.writer.flow.QueryRef
}
