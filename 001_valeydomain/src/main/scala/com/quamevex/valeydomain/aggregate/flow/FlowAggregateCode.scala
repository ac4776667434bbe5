/*
 * Turns each flow aggregate command into the domain events it raises, and for create and reset
 * also into an output id, by wrapping a lambda in that command's companion. Most methods read
 * current state from domainRef.flowDomain, mainly getFlowContext, or from FlowStalledEntryQuery,
 * and use it to pick one event variant. Create and the two release commands work as a pair: while
 * a flow and net are stalled, create raises FlowStalled instead of FlowCreated, and release or
 * releaseOne later raise FlowCreated from stalled-entry rows. Recheck and rescue share one
 * exit-check decision tree, and rescue adds a document update to every branch.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.iteration3.smile.RichThrowable
import com.iteration3.smile.RichT
import com.iteration3.smile.flow.Flow
import com.quamevex.valeydomain.custom.TaskContext
import com.quamevex.valeymongo.flowstalledentry.FlowStalledEntryQuery
import com.quamevex.valeystream.stream._
import org.bson.types.ObjectId
import play.api.libs.json.{JsObject, Json}

import scala.util.{Failure, Success}

/**
 * domainRef is the only source of flow-domain state here: stall status and flow contexts are
 * looked up through it at command time.
 */
class FlowAggregateCode(domainRef: DomainRef) extends FlowAggregateCommands {
  override def create: (CreateCommand.Input, CreateCommand.Pre) => (CreateCommand.EventRaised, CreateCommand.Output) = CreateCommand{input =>
    // The .get makes an unknown fqFlowName fail the command with an exception, so no event is
    // raised.
    val flow = Flow.getFlow(input.fqFlowName).get

    // A caller-supplied id is kept as is; otherwise a fresh ObjectId is made. Both cid and
    // displayId below are derived from this id's string form.
    val flowId = input.withFlowId.getOrElse(new ObjectId)

    // The same JSON string is parsed twice, into init-document data for the net and into document
    // data. The asInstanceOf cast throws if the JSON is valid but not an object, such as an array.
    val initDocument = flow.jsonToInitDocumentData(input.netName, Json.parse(input.initDocument).asInstanceOf[JsObject])
    val cid = initDocument.cid(flowId.toString)
    val document = flow.jsonToDocumentData(Json.parse(input.initDocument).asInstanceOf[JsObject])
    val displayId = document.displayId(flowId.toString, document)

    // Stall status is read once, when the command runs, and only chooses which event type is
    // raised.
    val stallNow= domainRef.flowDomain.isFlowStalled(input.fqFlowName, input.netName)

    // Both branches carry the same eleven fields in the same order. If a field is added to one
    // event, the other branch and the rows read by release must match it.
    val event = if(stallNow)
      CreateCommand.EventRaised.stalled( FlowStalled(
        flowId,
        input.teamCode,
        input.fqFlowName,
        input.netName,
        input.priority,
        input.initDocument,
        cid,
        displayId,
        input.parentTaskId,
        input.source,
        input.whoCreated)
      )
    else
      CreateCommand.EventRaised(
        FlowCreated(
          flowId,
          input.teamCode,
          input.fqFlowName,
          input.netName,
          input.priority,
          input.initDocument,
          cid,
          displayId,
          input.parentTaskId,
          input.source,
          input.whoCreated
        )
      )
    // The flow id is returned even when the flow was only stalled, so callers get the same id that
    // release later uses in FlowCreated.
    event -> CreateCommand.Output(flowId)
  }
  /**
   * Raises the stall flag for the flow name and net without reading any state.
   */
  override def stall: (StallCommand.Input, StallCommand.Pre) => StallCommand.EventRaised = StallCommand{input =>
    StallCommand.EventRaised(
      FlowStallSet(input.fqFlowName, input.netName)
    )
  }
  override def release: (ReleaseCommand.Input, ReleaseCommand.Pre) => ReleaseCommand.EventRaised = ReleaseCommand{input =>
    val q = FlowStalledEntryQuery().
      fqFlowName.is(input.fqFlowName)
    // With no netName the query is not narrowed by net. Releasing flow name A with None therefore
    // picks up stalled rows of A for every net.
    val q1 = if(input.netName.isDefined)
      q.netName.is(input.netName.get)
    else
      q

    // Stalled entries without a parent task, or whose parent task is still active, get a
    // FlowCreated here. Entries whose parent task is no longer active get none.
    val createdEventList = q1.find().
      filter(row => row.parentTaskId.forall(parentTaskId => TaskContext(parentTaskId).isActive)).
      map(row => FlowCreated(row._id,
        row.teamCode,
        row.fqFlowName,
        row.netName,
        row.priority,
        row.initData,
        row.cid,
        row.displayId,
        row.parentTaskId,
        row.source,
        row.createdBy
      ))

    // The unset event is always raised, and createdEventList may be empty when no row matches or
    // every parent task is inactive.
    ReleaseCommand.EventRaised(FlowStallUnset(input.fqFlowName, input.netName), createdEventList)
  }
  override def releaseOne: (ReleaseOneCommand.Input, ReleaseOneCommand.Pre) => ReleaseOneCommand.EventRaised = ReleaseOneCommand{input =>
    // The .get fails the command if there is no stalled entry with this id. Unlike release, this
    // path does not check whether the parent task is active.
    val row = FlowStalledEntryQuery.findById(input.flowId).get
    ReleaseOneCommand.EventRaised(
      FlowCreated(
        row._id,
        row.teamCode,
        row.fqFlowName,
        row.netName,
        row.priority,
        row.initData,
        row.cid,
        row.displayId,
        row.parentTaskId,
        row.source,
        row.createdBy
      )
    )
  }
  override def reset: (ResetCommand.Input, ResetCommand.Pre) => (ResetCommand.EventRaised, ResetCommand.Output) = ResetCommand { input =>
    val flowContext = domainRef.flowDomain.getFlowContext(input.flowId)

    // A new id is made for the reset flow. The event carries both the old and new ids, and only
    // the new one is returned.
    val newFlowId = new ObjectId()
    val er = ResetCommand.EventRaised((FlowResetRequested(input.flowId, newFlowId)))
    er -> ResetCommand.Output(newFlowId)
  }
  override def addTag: (AddTagCommand.Input, AddTagCommand.Pre) => AddTagCommand.EventRaised = AddTagCommand{input =>
    AddTagCommand.EventRaised(FlowTagAdded(input.flowId, input.key, input.value))
  }
  override def removeTag: (RemoveTagCommand.Input, RemoveTagCommand.Pre) => RemoveTagCommand.EventRaised = RemoveTagCommand{input =>
    RemoveTagCommand.EventRaised(FlowTagRemoved(input.flowId, input.key))
  }
  override def removeTagValue: (RemoveTagValueCommand.Input, RemoveTagValueCommand.Pre) => RemoveTagValueCommand.EventRaised = RemoveTagValueCommand{input =>
    RemoveTagValueCommand.EventRaised(FlowTagValueRemoved(input.flowId, input.key, input.value))
  }
  override def cancel: (CancelCommand.Input, CancelCommand.Pre) => CancelCommand.EventRaised = CancelCommand{input =>
    CancelCommand.EventRaised(FlowCancelRequested(input.flowId, input.reason, input.flowId))
  }
  override def forceComplete: (ForceCompleteCommand.Input, ForceCompleteCommand.Pre) => ForceCompleteCommand.EventRaised = ForceCompleteCommand{ input =>
    val flowContext = domainRef.flowDomain.getFlowContext(input.flowId)

    // A parent task decides the variant: a top-level flow gets FlowForceCompleted, and a child
    // flow gets ChildFlowForceCompleted naming its parent.
    flowContext.parentTaskId match {
      case None =>
        ForceCompleteCommand.EventRaised.self(
          FlowForceCompleted(input.flowId, input.comment)
        )
      case Some(parentTaskId) =>
        ForceCompleteCommand.EventRaised.child(
          ChildFlowForceCompleted(input.flowId, parentTaskId, input.comment)
        )
    }
  }
  override def addComment: (AddCommentCommand.Input, AddCommentCommand.Pre) => AddCommentCommand.EventRaised = AddCommentCommand{input =>
    AddCommentCommand.EventRaised(CommentAddedToFlow(input.flowId, input.userName, input.comment))
  }
  override def addCommentToTask: (AddCommentToTaskCommand.Input, AddCommentToTaskCommand.Pre) => AddCommentToTaskCommand.EventRaised = AddCommentToTaskCommand{input =>
    val flowContext = domainRef.flowDomain.getFlowContext(input.flowId)
    // The first active task with the given name gets the comment now. If none is active, the
    // comment is raised as a "later" event keyed by task name, since no task id exists yet.
    flowContext.containingTaskContextList(input.taskName).find(_.isActive) match{
      case Some(taskContext) =>
        AddCommentToTaskCommand.EventRaised(CommentAddedToTask(input.flowId, taskContext.taskId, input.userName, input.comment))
      case None =>
        AddCommentToTaskCommand.EventRaised.later(CommentAddedToTaskLater(input.flowId, input.taskName, input.userName, input.comment))
    }
  }
  override def recheck: (RecheckCommand.Input, RecheckCommand.Pre) => RecheckCommand.EventRaised = RecheckCommand{input =>
    val flowContext = domainRef.flowDomain.getFlowContext(input.flowId)

    // exitCheck yields a Try of a map. A Failure becomes an exception event with message and stack
    // trace. A map with keys x and y becomes FlowExitCheckFailed(List(x, y)), and an empty map
    // means the flow can complete.
    flowContext.exitCheck() match {
      case Failure(e) =>
        RecheckCommand.EventRaised.exitEx(
          FlowExitCheckException(input.flowId, e.toString, e.stackTraceString)
        )
      case Success(result) =>
        if (result.nonEmpty) {
          RecheckCommand.EventRaised.exitCheck(
            FlowExitCheckFailed(input.flowId, result.keySet.toList)
          )
        } else {
          flowContext.parentTaskId match {
            case Some(parentTaskId) =>
              RecheckCommand.EventRaised.childCompleted(
                ChildFlowCompleted(flowContext.flowId, parentTaskId)
              )
            case None =>
              RecheckCommand.EventRaised.completed(
                FlowCompleted(flowContext.flowId)
              )
          }
        }
    }
  }
  override def rescue: (RescueCommand.Input, RescueCommand.Pre) => RescueCommand.EventRaised = RescueCommand{input =>
    val flowContext = domainRef.flowDomain.getFlowContext(input.flowId)

    val docUpdated = FlowDocumentUpdated(input.flowId, input.documentJson)
    // The check runs against the supplied documentJson, not the stored document, and each branch
    // raises FlowDocumentUpdated first so the new document is kept whatever the outcome.
    flowContext.exitCheck(input.documentJson) match {
      case Failure(e) =>
        RescueCommand.EventRaised.exitEx(docUpdated,
          FlowExitCheckException(input.flowId, e.toString, e.stackTraceString)
        )
      case Success(result) =>
        if (result.nonEmpty) {
          RescueCommand.EventRaised.exitCheck(docUpdated,
            FlowExitCheckFailed(input.flowId, result.keySet.toList)
          )
        } else {
          flowContext.parentTaskId match {
            case Some(parentTaskId) =>
              RescueCommand.EventRaised.childCompleted(docUpdated,
                ChildFlowCompleted(flowContext.flowId, parentTaskId)
              )
            case None =>
              RescueCommand.EventRaised.completed(docUpdated,
                FlowCompleted(flowContext.flowId)
              )
          }
        }
    }
  }
  override def changePriority: (ChangePriorityCommand.Input, ChangePriorityCommand.Pre) => ChangePriorityCommand.EventRaised = ChangePriorityCommand{input =>
    val flowContext = domainRef.flowDomain.getFlowContext(input.flowId)

    // Only active tasks get a priority change request. The flow event records both the old
    // priority from the context and the new one.
    val requestedList =
      flowContext.containingTaskContextList.
      filter(_.isActive).map{taskContext=>
        TaskPriorityChangeRequested(taskContext.taskId, input.priority)
    }

    ChangePriorityCommand.EventRaised(
      FlowPriorityChanged(input.flowId, flowContext.priority, input.priority),
      requestedList
    )
  }
  override def fireConnectorIfPossible: (FireConnectorIfPossibleCommand.Input, FireConnectorIfPossibleCommand.Pre) => FireConnectorIfPossibleCommand.EventRaised =
    FireConnectorIfPossibleCommand{input =>
      // No state is checked here. The event only requests that the connector fire.
      FireConnectorIfPossibleCommand.EventRaised(FireConnectorRequested(input.flowId, input.connectorName))
    }
  override def cancelIfPossible: (CancelIfPossibleCommand.Input, CancelIfPossibleCommand.Pre) => CancelIfPossibleCommand.EventRaised = CancelIfPossibleCommand{input =>
    val flowContext = domainRef.flowDomain.getFlowContext(input.flowId)

    // As with forceComplete, only the parent task picks the variant. The reason is always the
    // fixed text "nudge cancel", wrapped in an Option through .option.
    flowContext.parentTaskId match {
      case Some(parentTaskId) =>
        CancelIfPossibleCommand.EventRaised.childCancelled(
          ChildFlowCancelled(input.flowId, "nudge cancel".option, input.flowId, parentTaskId)
        )
      case None =>
        CancelIfPossibleCommand.EventRaised.cancelled(
          FlowCancelled(input.flowId, "nudge cancel".option, input.flowId)
        )
    }
  }
}
