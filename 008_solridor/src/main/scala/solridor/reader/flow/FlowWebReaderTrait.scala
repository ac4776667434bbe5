/*
 * Serves flow read queries over HTTP through Play. Each public view action passes its request to a
 * matching abstract function, which implementing controllers supply, and returns that function's
 * result as JSON in a 200 OK response. How a request is parsed and typed is left to each view's
 * requestToResult helper. Two small holder classes fetch a domain and a query object from Smile on
 * first use.
 */
package solridor.reader.flow

import com.iteration3.Smile
import com.quamevex.valeydomain.domain.FlowDomain
import com.quamevex.valeyquery.query.BaseCtxQuery
import play.api.libs.json.Json
import play.api.mvc._

trait FlowWebReaderTrait extends Controller {

  /**
   * The view actions are final, so subclasses can change only the abstract functions and not how
   * results are wrapped; Json.toJson needs an implicit Writes for each Output type in scope.
   */
  final def getFlowNameListView = GetFlowNameListView.requestToResult { request =>
    Ok(Json.toJson(getFlowNameList(request)))
  }
  /**
   * Declared as a def returning a function, so an implementer can supply a lambda or a function
   * value.
   */
  def getFlowNameList: Request[GetFlowNameListView.Input] => GetFlowNameListView.Output

  final def getDetailsView = GetDetailsView.requestToResult { request =>
    Ok(Json.toJson(getDetails(request)))
  }
  def getDetails: Request[GetDetailsView.Input] => GetDetailsView.Output

  final def getLevel1TaskListView = GetLevel1TaskListView.requestToResult { request =>
    Ok(Json.toJson(getLevel1TaskList(request)))
  }
  def getLevel1TaskList: Request[GetLevel1TaskListView.Input] => GetLevel1TaskListView.Output

  final def getWorkerTaskListView = GetWorkerTaskListView.requestToResult { request =>
    Ok(Json.toJson(getWorkerTaskList(request)))
  }
  def getWorkerTaskList: Request[GetWorkerTaskListView.Input] => GetWorkerTaskListView.Output

  final def searchView = SearchView.requestToResult { request =>
    Ok(Json.toJson(search(request)))
  }
  /**
   * Returns a List, so the JSON body is an array, which is empty when nothing matches.
   */
  def search: Request[SearchView.Input] => List[SearchView.Output]

  final def allFlowStateCountView = AllFlowStateCountView.requestToResult { request =>
    Ok(Json.toJson(allFlowStateCount(request)))
  }
  def allFlowStateCount: Request[AllFlowStateCountView.Input] => List[AllFlowStateCountView.Output]

  final def getInitDocumentSchemaView = GetInitDocumentSchemaView.requestToResult { request =>
    Ok(Json.toJson(getInitDocumentSchema(request)))
  }
  def getInitDocumentSchema: Request[GetInitDocumentSchemaView.Input] => GetInitDocumentSchemaView.Output

  final def getDocumentSchemaView = GetDocumentSchemaView.requestToResult { request =>
    Ok(Json.toJson(getDocumentSchema(request)))
  }
  def getDocumentSchema: Request[GetDocumentSchemaView.Input] => GetDocumentSchemaView.Output

  final def exitCheckWithOutputView = ExitCheckWithOutputView.requestToResult { request =>
    Ok(Json.toJson(exitCheckWithOutput(request)))
  }
  def exitCheckWithOutput: Request[ExitCheckWithOutputView.Input] => List[ExitCheckWithOutputView.Output]

}

/**
 * Domain references, grabbed lazily through Smile
 */
class DomainRef {
  /**
   * Being lazy, grab runs only on first access, and only once per DomainRef instance.
   */
  lazy val flowDomain = Smile.grab[FlowDomain]
}

/**
 * Query references, grabbed lazily through Smile
 */
class QueryRef {
  /**
   * Like flowDomain, fetched on first access and cached per instance.
   */
  lazy val baseRef = Smile.grab[BaseCtxQuery]
}
