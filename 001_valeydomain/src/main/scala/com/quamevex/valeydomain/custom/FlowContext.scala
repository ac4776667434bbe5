package com.quamevex.valeydomain.custom

import com.iteration3.Smile
import com.iteration3.smile.ObjectId
import com.iteration3.smile.flow.{DocumentData, Flow}
import com.quamevex.valey.enums.FlowState
import com.quamevex.valey.enums.FlowState._
import com.quamevex.valeydomain.spi.{FlowRepo, FlowSummary}
import play.api.libs.json.{JsObject, Json}

import scala.util.Try

/** A flow as the write model holds it, with its definition; an unknown id is in no state and has no data. */
class FlowContext(val flowId: ObjectId, found: Option[FlowSummary]) {
  def this(summary: FlowSummary) = this(summary.flowId, Some(summary))

  private def summary = found.getOrElse(throw new NoSuchElementException(s"no flow $flowId"))

  /** the fq flow name */
  def flowName: String = summary.fqName
  def netName: String = summary.netName
  def teamCode: Option[String] = summary.teamCode
  def priority: Int = summary.priority
  def parentTaskId: Option[ObjectId] = summary.parentTaskId
  def source: Option[String] = summary.source
  def initData: JsObject = summary.initData

  lazy val flow: Flow = Flow.getFlow(flowName).getOrElse(throw new NoSuchElementException(s"no flow definition $flowName"))
  lazy val documentData: DocumentData = flow.jsonToDocumentData(summary.data)

  private lazy val taskContexts = Smile.grab[FlowRepo].readTaskSummaryList(flowId).filter(_.parentTaskId.isEmpty).map(new TaskContext(_))

  /** the flow's own tasks; sub-tasks are reached through their parent's childrenTaskContextList */
  def containingTaskContextList: List[TaskContext] = taskContexts
  def containingTaskContextList(taskName: String): List[TaskContext] = taskContexts.filter(_.name == taskName)

  /** the exit checks the stored document fails, by code */
  def exitCheck(): Try[collection.Map[String, String]] = Try(flow.exitCheck(documentData))

  /** the exit checks the stored document updated with the given one fails */
  def exitCheck(documentJson: String): Try[collection.Map[String, String]] =
    Try(flow.exitCheck(flow.jsonToDocumentData(summary.data ++ Json.parse(documentJson).as[JsObject])))

  private def in(states: FlowState*) = found.exists(f => states.contains(f.state))
  def isActive: Boolean = in(CREATED, EXCEPTION_Q, EXIT_Q)
  def isCompleted: Boolean = in(COMPLETED, FORCE_COMPLETED)
  def inTerminalState: Boolean = in(COMPLETED, FORCE_COMPLETED, CANCELLED, RESET)
}

object FlowContext {
  def apply(flowId: ObjectId): FlowContext = new FlowContext(flowId, Smile.grab[FlowRepo].readFlowSummary(flowId))
}
