/*
 * Binds the action's type members to the task view's Input and to the domain and query reference
 * types.
 */
package solridor.reader.task

import com.iteration3.smile.kplay.action._

trait GetFlowTaskSummaryViewTypes extends ActionTypes {
  type Input = GetFlowTaskSummaryView.Input
  type DomainRef = solridor.reader.task.DomainRef
  type QueryRef = solridor.reader.task.QueryRef
}
