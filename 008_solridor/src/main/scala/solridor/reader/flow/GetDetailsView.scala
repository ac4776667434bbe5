/*
 * Defines a read-only action that takes a flow id and answers with that flow's details.
 * createInput turns a request map into JSON and validates it through Input's Reads. Domain and
 * query references are pulled from Smile.grab. require checks no constraints, and apply hands the
 * supplied handler back unchanged.
 */
package solridor.reader.flow
import com.iteration3.smile.kplay.action._
import play.api.libs.json._
import play.api.mvc.{Request, RequestHeader}
import com.iteration3.smile.utils._
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile._
import com.quamevex.valeyreaddata._
import com.iteration3.Smile
import data._

object GetDetailsView extends Action[GetDetailsViewTypes] {
	type DomainRef = solridor.reader.flow.DomainRef 
	type QueryRef = solridor.reader.flow.QueryRef
	case class Input(
			flowId	:	String
		) extends ActionInput  with Getable {

		val routerUrlFragment: String = "valey-api/flow/get-details"

		/**
		 * The cast holds because jsonWrites always builds a JsObject.
		 */
		def toJson: JsObject = Json.toJson(this)(Input.jsonWrites).asInstanceOf[JsObject]

		/**
		 * A null flowId prints as "flowId=null" instead of throwing.
		 */
		override def toString(): String = "GetDetailsView.Input(" +
			(if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) +
			")"
	}

	object Input extends JsonReader[Input] {
		implicit val jsonWrites = new Writes[Input] {
			def writes(me: Input): JsObject = Json.obj(
				"flowId" -> me.flowId
			)
		}

		def fromJson(json: JsValue): JsResult[Input] = {
			json.validate[Input](jsonReads)
		}

		/**
		 * Only "flowId" is read; if it is missing or not a string, validation returns a JsError.
		 */
		implicit val jsonReads: Reads[Input] = 
			(JsPath \ "flowId").read[String] map(Input(_))
		
	}

	case class Output(
			flowId	:	String,
			displayId	:	String,
			flowName	:	String,
			fqFlowName	:	String,
			flowState	:	String,
			errorData	:	List[ErrorData] = Nil,
			isStuck	:	Boolean,
			isSubFlow	:	Boolean = false,
			sourceFlow	:	Option[FlowBasicData] = None,
			parentFlow	:	Option[FlowBasicData] = None,
			parentTask	:	Option[TaskBasicData] = None,
			documentData	:	String,
			initDoc	:	String,
			createdTime	:	DateTime,
			updatedTime	:	DateTime,
			cancelReason	:	Option[String] = None,
			timeTakenInSecs	:	Int
	) extends Jsonable {
		/**
		 * Same pattern as Input.toJson: the explicit jsonWrites makes the cast to JsObject hold.
		 */
		def toJson: JsObject = Json.toJson(this)(Output.jsonWrites).asInstanceOf[JsObject]
	}

	object Output {
		implicit val jsonWrites = new Writes[Output] {
			// Each key matches its field name one for one, so renaming a field here changes the
			// JSON contract.
			def writes(me: Output): JsObject = Json.obj(
				"flowId" -> me.flowId,
				"displayId" -> me.displayId,
				"flowName" -> me.flowName,
				"fqFlowName" -> me.fqFlowName,
				"flowState" -> me.flowState,
				"errorData" -> me.errorData,
				"isStuck" -> me.isStuck,
				"isSubFlow" -> me.isSubFlow,
				"sourceFlow" -> me.sourceFlow,
				"parentFlow" -> me.parentFlow,
				"parentTask" -> me.parentTask,
				"documentData" -> me.documentData,
				"initDoc" -> me.initDoc,
				"createdTime" -> me.createdTime,
				"updatedTime" -> me.updatedTime,
				"cancelReason" -> me.cancelReason,
				"timeTakenInSecs" -> me.timeTakenInSecs
			)
		}
	}

	val appId : String  =  "SolriDor"
	val fqName : String  =  "reader::SolriDor::Flow.getDetails"
	/**
	 * No authentication, roles or auth constraint are declared for this action.
	 */
	val authenticate : Boolean  =  false
	val roleList : List[String]  =  Nil
	val allowed : Option[Boolean]  =  None
	val orConnector : Option[Boolean]  =  None
	val authConstraint : Option[String]  =  None
	val contextualList : List[String]  =  Nil

	/**
	 * The map must carry a "flowId" string; otherwise the JsResult is an error.
	 */
	override def createInput(data: Map[String, Any]): JsResult[Input] = Input.fromJson(MapUtil.toJson(data))

	def createDomainRef: DomainRef = {
		Smile.grab[DomainRef]
	}

	def createQueryRef: QueryRef = {
		Smile.grab[QueryRef]
	}

	def require(request: RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = 	{
		 // Both constraint maps are empty, so no input constraints are checked.
		 ConstraintsCheker.checkConstraints(
			Map(
			),
			Map(
			)
		)
	}

	/**
	 * The handler is returned as is, since the two Request types name the same Input.
	 */
	def apply(f: Request[solridor.reader.flow.GetDetailsView.Input] => Output): Request[Input] => Output = {
		 f
	}

}
