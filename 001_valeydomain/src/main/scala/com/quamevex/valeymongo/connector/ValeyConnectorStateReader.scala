package com.quamevex.valeymongo.connector

import com.iteration3.smile.ObjectId
import com.iteration3.smile.flow.ConnectorStateReader

/**
 * The flow model's view of the connector rows: the tasks that have enabled the connector of the flow
 * since it last fired (none once it has fired, as firing removes the row).
 */
class ValeyConnectorStateReader extends ConnectorStateReader {
  def enabledTaskNames(flowId: ObjectId, connectorName: String): Set[String] =
    ConnectorQuery().flowEntry_oid.is(flowId).connectorName.is(connectorName).find().flatMap(_.taskNameList).toSet
}
