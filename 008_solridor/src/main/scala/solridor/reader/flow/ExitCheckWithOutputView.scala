/*
 * Describes an HTTP action that reads a flow id and an output JSON string, requires that the flow
 * exists and sits in the exit or exception queue, and hands back a list of code and description
 * outputs. Input arrives as a map or as JSON and passes through the Input reader. require runs its
 * checks through ConstraintsCheker using the domain reference. The request handler is supplied
 * from outside.
 */
package solridor.reader.flow
import com.iteration3.Smile
import com.iteration3.smile.kplay.action._
import com.iteration3.smile._
import com.iteration3.smile.common._
import com.iteration3.smile.utils.MapUtil
import play.api.libs.json._

object ExitCheckWithOutputView extends Action[ExitCheckWithOutputViewTypes] {
    type DomainRef = solridor.reader.flow.DomainRef
    type QueryRef = solridor.reader.flow.QueryRef

    val appId = "SolriDor"
    val fqName = "reader::SolriDor::Flow.exitCheckWithOutput"
    val authenticate = false
    val roleList: List[String] = List()
    val allowed: Option[Boolean] = None
    val orConnector: Option[Boolean] = None
    val authConstraint: Option[String] = None
    val contextualList: List[String] = List()
    /**
     * Turns the map into JSON and validates it with Input's reader, so a missing or mistyped field
     * gives a JsError rather than an exception.
     */
    override def createInput(data:Map[String, Any]) = {
      Input.fromJson(MapUtil.toJson(data))
    }
    
    def createDomainRef: DomainRef = Smile.grab[DomainRef]
    
    
    def createQueryRef: QueryRef = Smile.grab[QueryRef]
    
    
    def require(request: play.api.mvc.RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef) = {
      // Both values are lazy and wrapped in thunks, so each domain lookup runs only when the
      // checker calls it, and at most once.
      lazy val flowIdExists = (domainRef.flowDomain.flowIdExists(input.flowId))
      // only checked when the flow exists; otherwise flowIdExists reports the failure
      lazy val taskInRightState = flowIdExists match {
         case true => (domainRef.flowDomain.isInExitQ(input.flowId) || domainRef.flowDomain.isInExceptionQ(input.flowId))
         case false => true
      }
      // Both maps use the same keys. The second gives the failure text for each key: an unknown
      // flow fails as "failed:flowIdExists", while taskInRightState still passes.
      ConstraintsCheker.checkConstraints(
          Map("flowIdExists" -> { () => flowIdExists },
              "taskInRightState" -> { () => taskInRightState}),
          Map("flowIdExists" -> "failed:flowIdExists",
              "taskInRightState" -> "failed:taskInRightState"))
    }
    
    /**
     * Returns the handler unchanged, so the caller's function produces the outputs.
     */
    def apply(f: play.api.mvc.Request[Input] => List[Output]) = {
      f
    }
    
    case class Input(flowId: ObjectId, outputJson: String) extends com.iteration3.smile.kplay.action.ActionInput with com.iteration3.smile.kplay.action.Getable {
      val routerUrlFragment = "valey-api/flow/exit-check-with-output"
      
      def toJson = Json.toJson(this).asInstanceOf[JsObject]
       
      /**
       * Prints "=null" for a null field instead of calling toString on it.
       */
      override def toString = "ExitCheckWithOutputView.Input(" + (if(flowId != null)("flowId="+ flowId.toString) else "flowId=null") + "," + (if(outputJson != null)("outputJson="+ outputJson.toString) else "outputJson=null") + ")"
      
    }
    
    object Input extends com.iteration3.smile.JsonReader[Input] {
      import play.api.libs.json._
      import play.api.libs.json.Reads._
      import play.api.libs.functional.syntax._
      
      def fromJson(json: JsValue): JsResult[Input] = json.validate[Input]
       
      implicit val jsonWrites = new Writes[Input] {
         def writes(me: Input): JsObject = Json.obj(("flowId" -> Json.toJson(me.flowId)),("outputJson" -> Json.toJson(me.outputJson)))
      }
      
      /**
       * Both fields are required, and the results are combined through Input.apply in field order.
       */
      implicit val jsonReads: Reads[Input] = (
          (JsPath \ "flowId").read[ObjectId] and
          (JsPath \ "outputJson").read[String]
      )(Input.apply _)
    }
    
    case class Output(code: String, desc: String) extends com.iteration3.smile.Jsonable {
      def toJson = Json.toJson(this).asInstanceOf[JsObject]
       
    }
    
    object Output {
      import play.api.libs.json._
      import play.api.libs.json.Reads._
      import play.api.libs.functional.syntax._
      
      implicit val jsonWrites = new Writes[Output] {
         def writes(me: Output): JsObject = Json.obj(("code" -> Json.toJson(me.code)),("desc" -> Json.toJson(me.desc)))
      }
    }
}

/**
 * Binds Input to this action's case class for the generic action type.
 */
trait ExitCheckWithOutputViewTypes extends com.iteration3.smile.kplay.action.ActionTypes {
    type Input = ExitCheckWithOutputView.Input
    type DomainRef = solridor.reader.flow.DomainRef
    type QueryRef = solridor.reader.flow.QueryRef
}
