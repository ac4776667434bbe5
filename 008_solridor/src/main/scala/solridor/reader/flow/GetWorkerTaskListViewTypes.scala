/*
 * Supplies the Input, DomainRef and QueryRef types that GetWorkerTaskListView's Action parameter
 * expects.
 */
package solridor.reader.flow

import com.iteration3.smile.kplay.action.ActionTypes

trait GetWorkerTaskListViewTypes extends ActionTypes {
  type Input = GetWorkerTaskListView.Input

  type DomainRef = solridor.reader.flow.DomainRef
  type QueryRef = solridor.reader.flow.QueryRef
}
