/*
 * Defines a posted action whose input is a flow name and an initial document, with no
 * authentication and no roles or contextual entries. Raw request maps become an Input by turning
 * them into JSON and running the companion's Reads, so both fields must be present as strings. The
 * require step passes empty constraint and message maps to the shared checker. apply returns the
 * caller's request predicate unchanged, so the real decision lives in that predicate.
 */
package solridor.writer.flow

object CanCreateDocumentAction extends com.iteration3.smile.kplay.action.Action[solridor.writer.flow.CanCreateDocumentActionTypes] {

   type DomainRef = solridor.writer.flow.DomainRef
   type QueryRef = solridor.writer.flow.QueryRef

   override val appId = "SolriDor"
   override val fqName = "writer::SolriDor::Flow.canCreateDocument"
   override val authenticate = false
   override val roleList: List[String] = List()
   override val allowed: Option[Boolean] = None
   override val orConnector: Option[Boolean] = None
   override val authConstraint: Option[String] = None
   override val contextualList: List[String] = List()

   /**
    * A parse failure comes back as a JsError, not an exception; for example, a map without
    * initDocument gives a JsError on that path.
    */
   override def createInput(data:Map[String,Any]) = {
      Input.fromJson(com.iteration3.smile.utils.MapUtil.toJson(data))
   }

   def createDomainRef: DomainRef = {
      // Looked up by type through Smile.grab on each call; nothing is cached here.
      com.iteration3.Smile.grab[DomainRef]
   }

   def createQueryRef: QueryRef = {
      com.iteration3.Smile.grab[QueryRef]
   }

   case class Input(fqFlowName:String,initDocument:String)  extends com.iteration3.smile.kplay.action.ActionInput with com.iteration3.smile.kplay.action.Postable  {

      val routerUrlFragment = "valey-api/flow/can-create-document"

      def toJson: play.api.libs.json.JsObject = {
         import play.api.libs.json._
         // The cast holds because jsonWrites builds its result with Json.obj.
         Json.toJson(this).asInstanceOf[JsObject]
      }

      /**
       * Null fields print as name=null, so toString does not throw on them.
       */
      override def toString(): String = {
         "CanCreateDocumentAction.Input(" +
            (if (fqFlowName == null) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString) +
            "," +
            (if (initDocument == null) "initDocument=null" else "initDocument=" + initDocument.toString) +
            ")"
      }
   }

   object Input extends com.iteration3.smile.JsonReader[Input] {
      import play.api.libs.json._
      import play.api.libs.functional.syntax._

      implicit val jsonWrites = new Writes[Input] {
         def writes(me: Input): JsObject = {
            Json.obj(
               "fqFlowName" -> Json.toJson(me.fqFlowName)
               ,"initDocument" -> Json.toJson(me.initDocument)
            )
         }
      }
      def fromJson(json:JsValue) : JsResult[Input] = {
         json.validate[Input]
      }
      implicit val jsonReads: Reads[Input] = (
            (JsPath \ "fqFlowName").read[String]
            and
            (JsPath \ "initDocument").read[String]
      )(apply _)
   }

   def require(request : play.api.mvc.RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String,String] = {
      def messages: Map[String,String] = Map()
      // Both maps are empty, so the checker gets no constraints to apply.
      def constraints: Map[String,String] = Map()

      import com.iteration3.smile.common.ConstraintsCheker
      ConstraintsCheker.checkConstraints(constraints,messages)
   }

   /**
    * Returns f exactly as given and adds no behaviour.
    */
   def apply(f : play.api.mvc.Request[Input] => Boolean) : play.api.mvc.Request[Input] => Boolean = f
}

trait CanCreateDocumentActionTypes extends com.iteration3.smile.kplay.action.ActionTypes {
   type Input = CanCreateDocumentAction.Input
   type DomainRef = solridor.writer.flow.DomainRef
   type QueryRef = solridor.writer.flow.QueryRef
}
