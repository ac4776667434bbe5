/*
 * Binds the action's type members to this package's Input, DomainRef and QueryRef.
 */
package solridor.reader.flow

trait GetInitDocumentSchemaViewTypes extends com.iteration3.smile.kplay.action.ActionTypes {
  type Input = solridor.reader.flow.GetInitDocumentSchemaView.Input
  type DomainRef = solridor.reader.flow.DomainRef
  type QueryRef = solridor.reader.flow.QueryRef
}
