package solridor.writer.flow

import com.iteration3.Smile.grab
import com.iteration3.smile._
import com.quamevex.valeydomain.aggregate.flowinternal.FlowInternalAggregate
import com.quamevex.valeydomain.domain.FlowDomain
import play.api.libs.json.Json
import play.api.mvc.Request

object FlowWebWriterCode extends FlowWebWriterTrait {

  /**
   * Asks for a new flow from the old flow's data and links the two; the answer carries the new flow's id. A failed
   * command throws, and the action turns that into its error result.
   */
  override def recreate = { request: Request[RecreateAction.Input] =>
    val newFlowId = new ObjectId
    grab[FlowInternalAggregate].recreateNow(request.body.flowId.toObjectId, newFlowId).get
    Ok(Json.obj("newFlowId" -> newFlowId.toHexString))
  }

  /**
   * The input has no net, so the document is checked against the "Default" net, the one a create without a net uses.
   */
  override def canCreateDocument = { request: Request[CanCreateDocumentAction.Input] =>
    grab[FlowDomain].canCreateDocument(request.body.fqFlowName, "Default", request.body.initDocument)
  }
}
