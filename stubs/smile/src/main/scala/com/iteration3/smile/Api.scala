// Stand-in for the missing framework's read-only views of the flow registry.
package com.iteration3.smile

import com.iteration3.smile.flow.{Flow, Task}

object SmileApi {
  def getFlow(fqFlowName: String): Option[Flow] = Flow.getFlow(fqFlowName)
  def getTask(fqFlowName: String, taskName: String): Option[Task] = Task.getTask(fqFlowName, taskName)
  def getAllTasks(fqFlowName: String): Iterable[Task] = getFlow(fqFlowName).map(_.taskList).getOrElse(Nil)
}

object ClientApi {
  def getAllFqFlowNames: List[String] = Flow.all.map(_.fqName)
}
