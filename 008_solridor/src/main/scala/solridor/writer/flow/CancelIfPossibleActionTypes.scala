/*
 * Fixes Input, DomainRef and QueryRef to this action's concrete types.
 */
package solridor.writer.flow


import com.iteration3.smile.kplay.action._

trait CancelIfPossibleActionTypes  extends ActionTypes {
  type Input = CancelIfPossibleAction.Input
  type DomainRef = solridor.writer.flow.DomainRef
  type QueryRef = solridor.writer.flow.QueryRef
}
