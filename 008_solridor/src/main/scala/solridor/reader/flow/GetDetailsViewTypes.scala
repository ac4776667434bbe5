/*
 * Binds GetDetailsView's Input together with the flow package's DomainRef and QueryRef types.
 */
package solridor.reader.flow
import com.iteration3.smile.kplay.action._

trait GetDetailsViewTypes extends ActionTypes {
	type Input = solridor.reader.flow.GetDetailsView.Input
	type DomainRef = solridor.reader.flow.DomainRef
	type QueryRef = solridor.reader.flow.QueryRef

}
