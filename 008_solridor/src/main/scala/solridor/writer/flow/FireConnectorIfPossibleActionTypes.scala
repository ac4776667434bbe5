/*
 * Binds the Input, DomainRef and QueryRef types that parameterize FireConnectorIfPossibleAction.
 */
package solridor.writer.flow

import com.iteration3.smile.kplay.action.ActionTypes

trait FireConnectorIfPossibleActionTypes extends ActionTypes {

  type Input = FireConnectorIfPossibleAction.Input
  type DomainRef = solridor.writer.flow.DomainRef
  type QueryRef = solridor.writer.flow.QueryRef

}
