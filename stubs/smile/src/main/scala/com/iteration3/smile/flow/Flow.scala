// Stand-in for the missing framework's flow-definition model: flows, nets, connectors and tasks written in
// Scala by the modules (FlowMetaData.flowList), and the registry behind Flow.getFlow and Task.getTask.
package com.iteration3.smile.flow

import com.iteration3.Smile
import com.iteration3.smile.{DateTime, Jsonable, ObjectId}
import play.api.libs.json._
import scala.collection.concurrent.TrieMap

/**
 * A flow: its nets (each with START, END and the connectors between tasks), its tasks, its document schema,
 * the init-document schema per net, and the exit checks its document must pass before the flow completes.
 */
class Flow(val fqName: String, val documentSchema: String, nets: => List[Net], tasks: => List[Task],
           initDocumentSchemas: Map[String, String] = Map(), exitChecks: List[ExitCheck[JsObject]] = Nil,
           cidOf: (String, JsObject) => String = (id, _) => id,
           displayIdOf: (String, JsObject) => String = (id, _) => id) {
  lazy val taskList: List[Task] = { val l = tasks; l.foreach(_.flow = this); l }
  lazy val netMap: Map[String, Net] = { taskList; val l = nets; l.foreach(_.connectorMap.values.foreach(_.flow = this)); l.map(n => n.name -> n).toMap }

  def getTask(name: String): Option[Task] = taskList.find(_.name == name)
  def getConnector(netName: String, connectorName: String): Connector =
    netMap(netName).connectorMap.getOrElse(connectorName, throw new NoSuchElementException(s"$fqName: no connector $connectorName in $netName"))
  def initDocumentSchema(netName: String): String = initDocumentSchemas.getOrElse(netName, documentSchema)

  def jsonToInitDocumentData(netName: String, json: JsObject): InitDocumentData = {
    netMap.getOrElse(netName, throw new NoSuchElementException(s"$fqName: no net $netName"))
    new InitDocumentData(Schema.validated(initDocumentSchema(netName), json, "init document"), cidOf)
  }
  def jsonToDocumentData(json: JsObject): DocumentData =
    new DocumentData(Schema.validated(documentSchema, json, "document"), displayIdOf)

  def canCreateDocument(netName: String, initDocument: String): Boolean =
    scala.util.Try(jsonToInitDocumentData(netName, Json.parse(initDocument).as[JsObject])).isSuccess
  def canCreateDisplayId(initDocument: String): Boolean =
    scala.util.Try { val d = jsonToDocumentData(Json.parse(initDocument).as[JsObject]); d.displayId("", d) }.isSuccess

  /** failed check code -> its description; empty when the document may exit */
  def exitCheck(document: DocumentData): Map[String, String] =
    exitChecks.filterNot(_.rule(document.json)).map(c => c.code -> c.desc).toMap
}

object Flow {
  private val registry = TrieMap[String, Flow]()
  def register(flows: List[Flow]): Unit = flows.foreach(f => registry.put(f.fqName, f))
  def getFlow(fqFlowName: String): Option[Flow] = registry.get(fqFlowName)
  def all: List[Flow] = registry.values.toList.sortBy(_.fqName)
}

class Net(val name: String, connectors: List[Connector]) {
  val connectorMap: Map[String, Connector] = connectors.map(c => c.name -> c).toMap
}

/** Which tasks have enabled a connector of a flow so far; the program binds the reader of its write model. */
trait ConnectorStateReader {
  def enabledTaskNames(flowId: ObjectId, connectorName: String): Set[String]
}

/**
 * A connector fires once its inbound tasks have enabled it (all of them, or any one when `anyInbound`), and
 * then creates the tasks that `route` picks from the document (all outbound tasks by default).
 */
class Connector(val name: String, val inbound: List[String], outbound: List[String], anyInbound: Boolean = false,
                route: JsObject => List[String] = null) {
  private[flow] var flow: Flow = _

  def firingOutBoundList(flowId: ObjectId, document: DocumentData): List[Task] =
    Option(route).map(_(document.json)).getOrElse(outbound).map(n => flow.getTask(n).getOrElse(throw new NoSuchElementException(s"no task $n")))

  def canItBeFired(flowId: ObjectId): Boolean = {
    val enabled = Smile.grab[ConnectorStateReader].enabledTaskNames(flowId, name)
    if (anyInbound) inbound.exists(enabled) else inbound.forall(enabled)
  }
}

object Connector {
  val START = "START"
  val END = "END"
}

/** A task of a flow; the subclasses say how it is worked. */
abstract class Task(val name: String, val taskType: String, val inputSchema: String, val outputSchema: String,
                    dependsOn: List[String], exitChecks: List[ExitCheck[(JsObject, JsObject)]],
                    inputOf: JsObject => JsObject, mergeOutput: (JsObject, JsObject) => JsObject) {
  private var flow0: Flow = _
  def flow: Flow = flow0
  private[flow] def flow_=(f: Flow): Unit = flow0 = f
  def fqName: String = s"${flow.fqName}.$name"
  def dependsOnTaskList: List[Task] = dependsOn.flatMap(flow.getTask)

  /** the connector this task enables in the net when it is done */
  def outbound(netName: String): Connector = {
    flow.netMap(netName).connectorMap.values.find(_.inbound.contains(name))
      .getOrElse(throw new NoSuchElementException(s"$fqName has no outbound connector in $netName"))
  }

  def jsonToTaskInput(json: JsObject): TaskInput = new TaskInput(Schema.validated(inputSchema, json, s"input of $name"), (id, _) => id)
  def jsonToTaskOutput(json: JsObject): TaskOutput = new TaskOutput(Schema.validated(outputSchema, json, s"output of $name"))
  def copyToTaskInput(document: DocumentData): TaskInput = jsonToTaskInput(inputOf(document.json))
  def copyFromTaskOutput(document: DocumentData, output: TaskOutput): DocumentData =
    flow.jsonToDocumentData(mergeOutput(document.json, output.json))
  def exitCheck(input: TaskInput, output: TaskOutput): Map[String, String] =
    exitChecks.filterNot(_.rule((input.json, output.json))).map(c => c.code -> c.desc).toMap

  def isDistributionUser: Boolean = false
  def isDistributionSystem: Boolean = false
}

object Task {
  def getTask(fqFlowName: String, taskName: String): Option[Task] = Flow.getFlow(fqFlowName).flatMap(_.getTask(taskName))
  val anySchema = "{}"
}

/** Who gets a manual task: pulled by users with `role`, allocated by a supervisor, or by a custom allocation. */
case class Distribution(user: Boolean = false, supervisor: Boolean = false, custom: Boolean = false, role: Option[String] = None)

/** An extra exit check of a manual task, run once the task's own checks pass. */
trait CommandRef {
  def execute(taskId: ObjectId, input: TaskInput, output: TaskOutput): scala.util.Try[collection.Map[String, String]]
}

class ManualTask(name: String, inputSchema: String = Task.anySchema, outputSchema: String = Task.anySchema,
                 val distribution: Option[Distribution] = None, commandRef: Option[CommandRef] = None,
                 dependsOn: List[String] = Nil, exitChecks: List[ExitCheck[(JsObject, JsObject)]] = Nil,
                 inputOf: JsObject => JsObject = identity, mergeOutput: (JsObject, JsObject) => JsObject = _ ++ _)
  extends Task(name, "MANUAL", inputSchema, outputSchema, dependsOn, exitChecks, inputOf, mergeOutput) {
  def isCommandRef: Boolean = commandRef.isDefined
  def getCommandRef: Option[CommandRef] = commandRef
  override def isDistributionUser: Boolean = distribution.exists(_.user)
  override def isDistributionSystem: Boolean = distribution.forall(d => !d.user && !d.supervisor && !d.custom)
}

class WorkerTask(name: String, inputSchema: String = Task.anySchema, outputSchema: String = Task.anySchema,
                 dependsOn: List[String] = Nil, exitChecks: List[ExitCheck[(JsObject, JsObject)]] = Nil,
                 inputOf: JsObject => JsObject = identity, mergeOutput: (JsObject, JsObject) => JsObject = _ ++ _)
  extends Task(name, "WORKER", inputSchema, outputSchema, dependsOn, exitChecks, inputOf, mergeOutput)

/** The code an auto task runs: its output from its input. */
trait AutoTaskImpl {
  def execute(taskId: ObjectId, input: TaskInput): Jsonable
}

class AutoTask(name: String, impl: => AutoTaskImpl, inputSchema: String = Task.anySchema, outputSchema: String = Task.anySchema,
               dependsOn: List[String] = Nil, inputOf: JsObject => JsObject = identity,
               mergeOutput: (JsObject, JsObject) => JsObject = _ ++ _)
  extends Task(name, "AUTO", inputSchema, outputSchema, dependsOn, Nil, inputOf, mergeOutput) {
  def getImpl: AutoTaskImpl = impl
}

/** A task that does no work: left out of the flow unless deferred, then it waits until TaskDeferredI lets it proceed. */
class NopTask(name: String, val deferred: Boolean = false, dependsOn: List[String] = Nil)
  extends Task(name, "NOP", Task.anySchema, Task.anySchema, dependsOn, Nil, identity, (d, _) => d)

/** One child task per element of the MI input; the children's outputs reduce to the task's output. */
class MiTask(name: String, val childTaskName: String, miInputOf: JsObject => List[JsObject],
             outputOf: (JsObject, List[JsObject]) => JsObject, inputSchema: String = Task.anySchema,
             outputSchema: String = Task.anySchema, dependsOn: List[String] = Nil, inputOf: JsObject => JsObject = identity,
             mergeOutput: (JsObject, JsObject) => JsObject = _ ++ _)
  extends Task(name, "MI", inputSchema, outputSchema, dependsOn, Nil, inputOf, mergeOutput) {
  def childTask: Task = flow.getTask(childTaskName).get
  def inputToMiInput(input: TaskInput): List[Jsonable] = miInputOf(input.json).map(new JsonData(_))
  def miOutputToOutput(input: TaskInput, outputs: List[TaskOutput]): Jsonable = new JsonData(outputOf(input.json, outputs.map(_.json)))
}

/** Runs another flow as a sub-flow: its init document from the task input, the task output from its document. */
class FlowTask(name: String, val childFlowName: String, val childFlowNetName: String = "Default",
               documentOf: JsObject => JsObject = identity, outputOf: (JsObject, JsObject) => JsObject = (_, d) => d,
               inputSchema: String = Task.anySchema, outputSchema: String = Task.anySchema, dependsOn: List[String] = Nil,
               inputOf: JsObject => JsObject = identity, mergeOutput: (JsObject, JsObject) => JsObject = _ ++ _)
  extends Task(name, "FLOW", inputSchema, outputSchema, dependsOn, Nil, inputOf, mergeOutput) {
  def inputToDocument(input: TaskInput): Jsonable = new JsonData(documentOf(input.json))
  def documentToOutput(input: TaskInput, childDocument: DocumentData): Jsonable = new JsonData(outputOf(input.json, childDocument.json))
}

/** Chooses the user of a manual task whose distribution is custom; bound under the task's fqName. */
trait TaskCustomAllocation {
  def allocate(taskId: ObjectId, input: TaskInput): Option[String]
}

/** Says whether a deferred NOP task may proceed, and else until when it waits; bound under the task's fqName. */
trait TaskDeferredI {
  def proceed(taskId: ObjectId, input: TaskInput, creationTime: DateTime, counter: Int): (Boolean, DateTime)
}
