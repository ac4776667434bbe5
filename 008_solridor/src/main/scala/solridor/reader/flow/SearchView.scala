/*
 * Defines a flow search action made of an Input of filters, an Output row shape and an input
 * constraint check. createInput turns a raw map into JSON and validates it through Input.fromJson,
 * which uses the implicit jsonReads to fill defaults for absent fields. Output and Input serialise
 * through their companion jsonWrites. require runs a single flow id check through
 * ConstraintsCheker and returns the map that call produces, and apply hands the handler back
 * unchanged.
 */
package solridor.reader.flow

import com.iteration3.smile.JsonReader
import com.iteration3.smile.Jsonable
import com.iteration3.smile.kplay.action.Action
import com.iteration3.smile.kplay.action.ActionInput
import com.iteration3.smile.kplay.action.ActionTypes
import com.iteration3.smile.kplay.action.Getable
import play.api.mvc.Request
import play.api.libs.json.JsResult
import play.api.libs.json.JsValue
import play.api.libs.json.JsObject
import play.api.libs.json.Writes
import play.api.libs.json.Reads
import play.api.libs.json.Json
import play.api.libs.json.JsPath
import play.api.libs.json.Reads._
import play.api.libs.json.Writes._
import play.api.libs.functional.syntax._
import com.iteration3.smile._
import com.iteration3.Smile._
import com.iteration3.smile.utils.MapUtil

/**
 * Binds the abstract action types to this action's Input and to the DomainRef and QueryRef types
 * of the flow package.
 */
trait SearchViewTypes extends ActionTypes {
	type Input = SearchView.Input
	type DomainRef = solridor.reader.flow.DomainRef
	type QueryRef = solridor.reader.flow.QueryRef
}

object SearchView extends Action[SearchViewTypes] {
	type DomainRef = solridor.reader.flow.DomainRef
	type QueryRef = solridor.reader.flow.QueryRef
	
	val appId = "SolriDor"
	val fqName = "reader::SolriDor::Flow.search"
	val authenticate = false
	val roleList = List[String]()
	val allowed: Option[Boolean] = None
	val orConnector: Option[Boolean] = None
	val authConstraint: Option[String] = None
	val contextualList = List[String]()
	
	/**
	 * Input is built by going through JSON, so a map and a request body get the same defaults; if
	 * the map converts to {"limit":5}, the result has limit 5, empty lists, false flags and None
	 * options.
	 */
	override def createInput(data: Map[String, Any]): JsResult[SearchView.Input] = {
		Input.fromJson(MapUtil.toJson(data))
	}
	
	/**
	 * These constructor defaults match the defaults in jsonReads, so a case built in code and one
	 * read from empty JSON are equal.
	 */
	case class Input(
		displayIdStr: Option[String] = None,
		flowId: Option[String] = None,
		flowNameList: List[String] = List(),
		flowStateList: List[String] = List(),
		isStuck: Boolean = false,
		includeSubFlow: Boolean = false,
		includeCompleted: Boolean = false,
		fromDate: Option[CalendarDate] = None,
		toDate: Option[CalendarDate] = None,
		limit: Int = 100,
		documentDataStr: Option[String] = None
	) extends ActionInput with Getable {
		val routerUrlFragment = "valey-api/flow/search"
		
		/**
		 * The cast holds because jsonWrites builds its value with Json.obj.
		 */
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
		
		/**
		 * Lists every field in declaration order, e.g.
		 * SearchView.Input(displayIdStr=None,flowId=None,...,limit=100,documentDataStr=None).
		 */
		override def toString(): String = {
			val b = new StringBuilder()
			b.append("SearchView.Input")
			b.append("(")
			
			b.append("displayIdStr=").append(displayIdStr).append(",")
			b.append("flowId=").append(flowId).append(",")
			b.append("flowNameList=").append(flowNameList).append(",")
			b.append("flowStateList=").append(flowStateList).append(",")
			b.append("isStuck=").append(isStuck).append(",")
			b.append("includeSubFlow=").append(includeSubFlow).append(",")
			b.append("includeCompleted=").append(includeCompleted).append(",")
			b.append("fromDate=").append(fromDate).append(",")
			b.append("toDate=").append(toDate).append(",")
			b.append("limit=").append(limit).append(",")
			b.append("documentDataStr=").append(documentDataStr)
				
			b.append(")")
			
			b.toString
		}
	}
	
	object Input extends JsonReader[Input] {
		implicit val jsonWrites = new Writes[Input] {
			def writes(me: Input): JsObject = Json.obj(	
				"displayIdStr" -> me.displayIdStr,
				"flowId" -> me.flowId,
				"flowNameList" -> me.flowNameList,
				"flowStateList" -> me.flowStateList,
				"isStuck" -> me.isStuck,
				"includeSubFlow" -> me.includeSubFlow,
				"includeCompleted" -> me.includeCompleted,
				"fromDate" -> me.fromDate,
				"toDate" -> me.toDate,
				"limit" -> me.limit,
				"documentDataStr" -> me.documentDataStr
			)
		}
	
		/**
		 * Yields a JsError naming the path when a field that is present has the wrong type, e.g.
		 * "limit":"ten"; absent fields never fail.
		 */
		def fromJson(json: JsValue): JsResult[Input] = {
			json.validate[Input]
		}
		
		/**
		 * readNullable gives None for a missing or null field, and the maps swap that None for the
		 * list, flag or limit default; the combined readers feed Input.apply in constructor order,
		 * so adding a field means adding a reader at the same position.
		 */
		implicit val jsonReads: Reads[Input] = (
			(JsPath \ "displayIdStr").readNullable[String] and
			(JsPath \ "flowId").readNullable[String] and
			(JsPath \ "flowNameList").readNullable[List[String]].map{o => o.getOrElse(List())} and
			(JsPath \ "flowStateList").readNullable[List[String]].map{o => o.getOrElse(List())} and
			(JsPath \ "isStuck").readNullable[Boolean].map{o => o.getOrElse(false)} and
			(JsPath \ "includeSubFlow").readNullable[Boolean].map{o => o.getOrElse(false)} and
			(JsPath \ "includeCompleted").readNullable[Boolean].map{o => o.getOrElse(false)} and
			(JsPath \ "fromDate").readNullable[CalendarDate] and
			(JsPath \ "toDate").readNullable[CalendarDate] and
			(JsPath \ "limit").readNullable[Int].map{o => o.getOrElse(100)} and
			(JsPath \ "documentDataStr").readNullable[String]
		)(Input.apply _)
	}
	
	/**
	 * One matching flow per element of the handler's result list; isStuck and isSubFlow default to
	 * false when not given.
	 */
	case class Output(
		flowId: String,
		displayId: String,
		flowName: String,
		fqFlowName: String,
		flowState: String,
		isStuck: Boolean = false,
		isSubFlow: Boolean = false,
		createdTime: DateTime,
		updatedTime: DateTime,
		timeTakenInSecs: Int
	) extends Jsonable {
		def toJson: JsObject = Json.toJson(this).asInstanceOf[JsObject]
	}
	
	object Output {
		implicit val jsonWrites = new Writes[Output] {
			def writes(me: Output): JsObject = Json.obj(	
				"flowId" -> me.flowId,
				"displayId" -> me.displayId,
				"flowName" -> me.flowName,
				"fqFlowName" -> me.fqFlowName,
				"flowState" -> me.flowState,
				"isStuck" -> me.isStuck,
				"isSubFlow" -> me.isSubFlow,
				"createdTime" -> me.createdTime,
				"updatedTime" -> me.updatedTime,
				"timeTakenInSecs" -> me.timeTakenInSecs
			)
		}
	}
	
	override def createDomainRef: DomainRef = grab[DomainRef]
	
	override def createQueryRef: QueryRef = grab[QueryRef]
	
	override def require(request: play.api.mvc.RequestHeader, input: Input, domainRef: DomainRef, queryRef: QueryRef): Map[String, String] = {
		import queryRef._
		
		import com.iteration3.smile.common.ConstraintsCheker
		
		// Kept lazy so get is reached only when flowId is present; an eager val would throw on a
		// None flowId.
		lazy val flowIdMust = input.flowId.get
		// a given flow id must be a valid object id
		lazy val isValidFlowId = if (input.flowId.present) baseRef.isValidObjectId(flowIdMust) else true
		
		// The check is passed as a thunk, so the lookup runs when checkConstraints calls it; the
		// message map uses the same key so the failure can be matched to its text.
		ConstraintsCheker.checkConstraints (
			Map[String, () => Boolean](
				"isValidFlowId" -> {() => isValidFlowId}
			),
			Map[String, String](
				"isValidFlowId" -> s"failed:isValidFlowId"
			)
		)
	}
	
	// the handler is passed through unchanged
	def apply(f: Request[Input] => List[Output]): Request[Input] => List[Output] = f
}
