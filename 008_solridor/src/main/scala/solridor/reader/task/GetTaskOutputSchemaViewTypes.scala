/*
 * Binds the action's Input, DomainRef and QueryRef type members to the concrete task types.
 */
package solridor.reader.task

import com.iteration3.smile.kplay.action._


trait GetTaskOutputSchemaViewTypes extends ActionTypes {
  type Input = GetTaskOutputSchemaView.Input
  type DomainRef = solridor.reader.task.DomainRef
  type QueryRef = solridor.reader.task.QueryRef
}
