/*
 * Defines a Play controller trait whose final action members wrap abstract handler functions. Each
 * view object's requestToResult receives a lambda that passes the request to the matching handler
 * and serializes its result to JSON inside an Ok response. Implementers supply only the handlers;
 * input and output types come from the view objects. Two small holder classes fetch a TaskDomain
 * and a BaseCtxQuery through Smile.grab.
 */
package solridor.reader.task

import play.api.mvc._

import com.iteration3.Smile
import com.quamevex.valeydomain.domain.TaskDomain
import com.quamevex.valeyquery.query.BaseCtxQuery

import play.api.libs.json._

trait TaskWebReaderTrait extends Controller {

    final def getTaskNameListView = GetTaskNameListView.requestToResult ({ request =>
      Ok(Json.toJson(getTaskNameList(request)))
    })

    /**
     * Declared as a function value, so an implementer can supply a val or a def returning a
     * lambda; Json.toJson needs a Writes for the output type.
     */
    def getTaskNameList: Request[GetTaskNameListView.Input] => GetTaskNameListView.Output

    final def searchView = SearchView.requestToResult ({ request =>
      Ok(Json.toJson(search(request)))
    })

    /**
     * Returns a list, so the response body is a JSON array, empty when nothing matches.
     */
    def search: Request[SearchView.Input] => List[SearchView.Output]

    final def getWorkableTaskSummaryView = GetWorkableTaskSummaryView.requestToResult ({ request =>
      Ok(Json.toJson(getWorkableTaskSummary(request)))
    })

    def getWorkableTaskSummary: Request[GetWorkableTaskSummaryView.Input] => GetWorkableTaskSummaryView.Output

    final def getMiTaskSummaryView = GetMiTaskSummaryView.requestToResult ({ request =>
      Ok(Json.toJson(getMiTaskSummary(request)))
    })

    def getMiTaskSummary: Request[GetMiTaskSummaryView.Input] => GetMiTaskSummaryView.Output

    final def getFlowTaskSummaryView = GetFlowTaskSummaryView.requestToResult ({ request =>
      Ok(Json.toJson(getFlowTaskSummary(request)))
    })

    def getFlowTaskSummary: Request[GetFlowTaskSummaryView.Input] => GetFlowTaskSummaryView.Output

    final def getTaskOutputSchemaView = GetTaskOutputSchemaView.requestToResult ({ request =>
      Ok(Json.toJson(getTaskOutputSchema(request)))
    })

    def getTaskOutputSchema: Request[GetTaskOutputSchemaView.Input] => GetTaskOutputSchemaView.Output

    final def exitCheckView = ExitCheckView.requestToResult ({ request =>
      Ok(Json.toJson(exitCheck(request)))
    })

    /**
     * Like exitCheckWithOutput, yields a list rendered as a JSON array.
     */
    def exitCheck: Request[ExitCheckView.Input] => List[ExitCheckView.Output]

    final def exitCheckWithOutputView = ExitCheckWithOutputView.requestToResult ({ request =>
      Ok(Json.toJson(exitCheckWithOutput(request)))
    })

    def exitCheckWithOutput: Request[ExitCheckWithOutputView.Input] => List[ExitCheckWithOutputView.Output]

}

class DomainRef {
    /**
     * Lazy, so Smile.grab runs on first access rather than at construction, and its result is kept
     * for that instance.
     */
    lazy val taskDomain = Smile.grab[TaskDomain]
}

class QueryRef {
    /**
     * Same lazy lookup as DomainRef, for the query object.
     */
    lazy val baseRef = Smile.grab[BaseCtxQuery]
}
