/*
 * Declares the action that returns a flow's level-1 task list. An Input holding a flowId can be
 * built from a string map or from JSON, and an Output pairing that flowId with task rows writes
 * itself as a JSON object. The access fields turn authentication off and leave role and contextual
 * lists empty. Because both private maps are empty, require passes no rules to the constraint
 * check.
 */
package solridor.reader.flow

import play.api.libs.json._

import com.iteration3._

import com.iteration3.smile.kplay.action._

import com.iteration3.smile.common._
import com.iteration3.smile.JsonReader
import com.iteration3.smile.Jsonable
import com.iteration3.smile.utils.MapUtil

import com.quamevex.valeyreaddata.data._

//---------------------------------------------
// This is valey action GetLevel1TaskListView
//---------------------------------------------
object GetLevel1TaskListView extends Action[GetLevel1TaskListViewTypes] {

  /**
   * Turns the map into JSON and then validates it, so a missing or non-string flowId comes back as
   * a failed JsResult rather than as an Input.
   */
  override def createInput(data:Map[String, Any]) = Input.fromJson(MapUtil.toJson(data))

  /**
   domain: reader
   actionName: reader::SolriDor::Flow.getLevel1TaskList
   urlFragment: valey-api/flow/get-level-1-task-list
  **/
  case class Input(
                    flowId: String

                    ) extends ActionInput with Getable {

    val routerUrlFragment = "valey-api/flow/get-level-1-task-list"
    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]

    /**
     * Prints flowId=null in place of calling toString on a null field.
     */
    override def toString(): String =
      "GetLevel1TaskListView.Input(" + (if (flowId == null) "flowId=null" else "flowId=" + flowId.toString) + ")"
  }


  object Input extends JsonReader[Input]{
    
    def fromJson(json: JsValue) = json.validate[Input]
    
    implicit val jsonWrites = new Writes[Input] {
      def writes(me: Input):JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId)
      )
    }

    implicit val jsonReads: Reads[Input] = 
      (JsPath \ "flowId").read[String] map Input.apply
  }

  case class Output(
    val flowId: String,
    val taskList: List[Level1TaskRow] = List()
  ) extends Jsonable {
    def toJson:JsObject = Json.toJson(this).asInstanceOf[JsObject]
  }

  object Output {
    implicit val jsonWrites = new Writes[Output] {
      def writes(me: Output):JsObject = Json.obj(
        "flowId" -> Json.toJson(me.flowId),
        "taskList" -> Json.toJson(me.taskList)        
     )
    }
  }

  type DomainRef = solridor.reader.flow.DomainRef
  type QueryRef = solridor.reader.flow.QueryRef
  
  def createDomainRef = Smile.grab[DomainRef]
  def createQueryRef = Smile.grab[QueryRef]

  val appId = "SolriDor"
  val fqName = "reader::SolriDor::Flow.getLevel1TaskList"
  val authenticate:Boolean = false 
  val roleList:List[String] = List()
  val allowed:Option[Boolean]= None
  val orConnector:Option[Boolean] = None
  val authConstraint: Option[String] = None

  val contextualList: List[String] = List()

  def require(request: play.api.mvc.RequestHeader, input:Input,  domainRef:DomainRef, queryRef:QueryRef):Map[String, String] = {
    ConstraintsCheker.checkConstraints(constraints, messages);
  }

  /**
   * Hands back the handler exactly as given, with no wrapping.
   */
  def apply(f: play.api.mvc.Request[Input] => Output)  =
    f

  private def messages = 
    Map[String, String]()    
  
  private def constraints = 
    Map[String, List[Constraint]]()

}
