/*
 * Binds the action's type members to the Input of GetLevel1TaskListView and to this package's
 * DomainRef and QueryRef.
 */
package solridor.reader.flow

import com.iteration3.smile.kplay.action._

//---------------------------------------------
// Type bindings of valey action GetLevel1TaskListView
//---------------------------------------------
trait GetLevel1TaskListViewTypes extends ActionTypes {

  type Input = GetLevel1TaskListView.Input
  type DomainRef = solridor.reader.flow.DomainRef
  type QueryRef = solridor.reader.flow.QueryRef
}
