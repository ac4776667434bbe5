/*
 * Describes the unauthenticated "getTaskNameList" action of SolriDor, which takes one JSON field,
 * fqFlowName, and answers with a list of task names. createInput turns a raw map into JSON and
 * validates it into Input. require checks no constraints, and apply hands the request handler back
 * unchanged. The companion objects hold the Play JSON Reads and Writes, and
 * GetTaskNameListViewTypes binds Input and the two ref types for the Action.
 */
package solridor.reader.task

import com.iteration3.Smile
import com.iteration3.smile.JsonReader
import play.api.libs.json.JsObject
import play.api.mvc.Request
import play.api.mvc.RequestHeader
import play.api.libs.json.Json
import play.api.libs.json.Writes
import play.api.libs.json.JsPath
import play.api.libs.json.Reads
import play.api.libs.json.JsValue
import com.iteration3.smile.kplay.action.Action
import com.iteration3.smile.kplay.action.ActionInput
import com.iteration3.smile.kplay.action.ActionTypes
import play.api.libs.json.JsResult
import com.iteration3.smile.kplay.action.Getable
import com.iteration3.smile.common.ConstraintsCheker
import com.iteration3.smile.utils.MapUtil._
import com.iteration3.smile.Jsonable
object GetTaskNameListView extends Action[GetTaskNameListViewTypes] {
    type DomainRef = solridor.reader.task.DomainRef
    type QueryRef = solridor.reader.task.QueryRef

    val appId = "SolriDor"
    val fqName = "reader::SolriDor::Task.getTaskNameList"
    val authenticate = false 
    val roleList = List[String]()
    val allowed: Option[Boolean] = None
    val orConnector: Option[Boolean] = None
    val authConstraint: Option[String] = None
    val contextualList = List[String]()
    
    /**
     * The map goes through the MapUtil toJson helper and then the Input Reads, so a missing or
     * non-string fqFlowName comes back as a JsError rather than an exception.
     */
    override def createInput(data:Map[String, Any]):JsResult[Input] = Input.fromJson(toJson(data))
    def createDomainRef:DomainRef = Smile.grab[DomainRef]
    def createQueryRef:QueryRef = Smile.grab[QueryRef]
    
    /**
     * Both maps are empty, so checkConstraints receives no rules for this action.
     */
    def require(request:RequestHeader, input:Input, domainRef:DomainRef, queryRef:QueryRef):Map[String, String] = {
        def messages:Map[String, String] = Map [String, String]()
        
        def constraints:Map[String, String] = Map [String, String]()
        
        ConstraintsCheker.checkConstraints(constraints, messages)
    }
    
    /**
     * No wrapping happens here; the caller's function is returned as is.
     */
    def apply(f:Request[Input] => Output) = f
    
	case class Input(
		fqFlowName:String) extends ActionInput with Getable {
	    val routerUrlFragment = "valey-api/task/get-task-name-list"
	    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]
	    /**
	     * A null field is printed literally, e.g. Input(null) gives
	     * "GetTaskNameListView.Input(fqFlowName=null)".
	     */
	    override def toString():String =		    
		    "GetTaskNameListView.Input(" + 
			(if (null == fqFlowName) "fqFlowName=null" else "fqFlowName=" + fqFlowName.toString()) +
	    ")"
	}
	object Input extends JsonReader[Input] {
	    def fromJson(json:JsValue):JsResult[Input] = json.validate[Input]
		implicit val jsonWrites = new Writes[Input] {
		  def writes(me:Input):JsObject = {
		    Json.obj(
				"fqFlowName" -> Json.toJson(me.fqFlowName)
		    )
		  }
		}
		/**
		 * The key is required and extra keys are ignored, e.g. {"fqFlowName":"a","x":1} reads as
		 * Input("a").
		 */
		implicit val jsonReads:Reads[Input] = {
			(JsPath \ "fqFlowName").read[String].map(fqFlowName => 
			  Input (
					fqFlowName
			  )
			)
		}
	}
	/**
	 * With the default, toJson yields {"taskNameList":[]}; the cast holds because jsonWrites
	 * builds a Json.obj.
	 */
	case class Output(taskNameList: List[String] = List[String]()) extends Jsonable {
		def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]
	}
	object Output {
		implicit val jsonWrites = new Writes[Output] {
		  def writes(me:Output):JsObject = {
		    Json.obj(
				"taskNameList" -> Json.toJson(me.taskNameList)
		    )
		  }
		}
	}
}

/**
 * These aliases are the concrete types that the Action parameter resolves to.
 */
trait GetTaskNameListViewTypes extends ActionTypes {
    type Input = GetTaskNameListView.Input
    type DomainRef = solridor.reader.task.DomainRef
    type QueryRef = solridor.reader.task.QueryRef
}
