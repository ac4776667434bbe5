// Stand-in for the missing framework's module metadata: each module's flows, views, processors and broker
// gateway, registered by the program's start under the module's name.
package com.iteration3.smile.flow

import com.iteration3.smile.domain.Processor
import com.iteration3.smile.query.Projector
import com.iteration3.smile.temporal.RabbitGateway
import scala.collection.concurrent.TrieMap

trait FlowMetaData {
  def viewObjectMap: Map[String, Projector]
  def flowList: List[Flow]
  def processorMap: Map[String, Processor] = Map()
  def rabbitGateWay: RabbitGateway
}

object FlowMetaData {
  private val modules = TrieMap[String, FlowMetaData]()
  /** Registers a module's metadata and its flows. */
  def register(moduleName: String, metaData: FlowMetaData): Unit = {
    modules.put(moduleName, metaData)
    Flow.register(metaData.flowList)
  }
  def get(moduleName: String): FlowMetaData =
    modules.getOrElse(moduleName, throw new NoSuchElementException(s"no FlowMetaData registered for $moduleName"))
}
