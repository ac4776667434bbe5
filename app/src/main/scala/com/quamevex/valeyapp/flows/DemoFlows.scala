package com.quamevex.valeyapp.flows

import com.google.inject.AbstractModule
import com.google.inject.name.Names
import com.iteration3.smile.{DateTime, Jsonable, ObjectId}
import com.iteration3.smile.flow._
import com.iteration3.smile.query.Projector
import com.iteration3.smile.temporal.RabbitGateway
import play.api.libs.json._

/**
 * The flows the program ships with (module "Demo"). An order (net Default) is reviewed by a clerk who pulls it,
 * then priced by the system while a worker packs it; once both are done a supervisor's pick approves it. Other
 * nets of the order check its lines one by one (MI), ship it through the Shipping sub-flow, or hold it (a
 * deferred NOP) until its hold time, in seconds, has passed. A rejected order does not complete.
 */
object DemoFlows extends FlowMetaData {
  val viewObjectMap = Map[String, Projector]()
  def rabbitGateWay: RabbitGateway = sys.error("the demo flows use no timers")

  private def oneTask(net: String, task: String) =
    new Net(net, List(new Connector(Connector.START, Nil, List(task)), new Connector(Connector.END, List(task), Nil)))
  private def auto(output: JsObject => JsObject) = new AutoTaskImpl {
    def execute(taskId: ObjectId, input: TaskInput): Jsonable = new JsonData(output(input.json))
  }

  val order = new Flow("Demo::Order",
    """{"required":["item"],"properties":{"item":{"type":"string"},"quantity":{"type":"integer"},"lines":{"type":"array"},
      |"hold":{"type":"integer"},"approved":{"type":"boolean"},"price":{"type":"number"}}}""".stripMargin,
    List(new Net("Default", List(new Connector(Connector.START, Nil, List("Review")),
      new Connector("Reviewed", List("Review"), List("Price", "Pack")),
      new Connector("Ready", List("Price", "Pack"), List("Approve")),
      new Connector(Connector.END, List("Approve"), Nil))),
      oneTask("Lines", "CheckLines"), oneTask("Ship", "Ship"), oneTask("Hold", "Hold")),
    List(new ManualTask("Review", distribution = Some(Distribution(user = true, role = Some("clerk"))),
      exitChecks = List(ExitCheck("approvedSet", "say whether the order is approved", { case (_, out) => (out \ "approved").asOpt[Boolean].isDefined }))),
      new AutoTask("Price", auto(doc => Json.obj("price" -> (doc \ "quantity").asOpt[Int].getOrElse(1) * 2.5))),
      new WorkerTask("Pack"),
      new ManualTask("Approve", distribution = Some(Distribution(supervisor = true))),
      new MiTask("CheckLines", "CheckLine", doc => (doc \ "lines").asOpt[List[JsValue]].getOrElse(Nil).map(l => Json.obj("line" -> l)),
        (_, outputs) => Json.obj("checkedLines" -> outputs.size)),
      new AutoTask("CheckLine", auto(_ => Json.obj("checked" -> true))),
      new FlowTask("Ship", "Demo::Shipping", documentOf = doc => Json.obj("item" -> (doc \ "item").as[String])),
      new NopTask("Hold", deferred = true)),
    exitChecks = List(ExitCheck("notRejected", "a rejected order does not complete", doc => !(doc \ "approved").asOpt[Boolean].contains(false))))

  val shipping = new Flow("Demo::Shipping", """{"required":["item"]}""", List(oneTask("Default", "Label")),
    List(new AutoTask("Label", auto(doc => Json.obj("label" -> ("parcel of " + (doc \ "item").as[String]))))))

  val flowList = List(order, shipping)
}

/** Lets a held order go once its hold time, counted from when the Hold task was created, has passed. */
class HoldOrder extends TaskDeferredI {
  def proceed(taskId: ObjectId, input: TaskInput, creationTime: DateTime, counter: Int): (Boolean, DateTime) = {
    val till = new DateTime(creationTime.millis + (input.json \ "hold").asOpt[Long].getOrElse(0L) * 1000)
    (till <= DateTime.now, till)
  }
}

class DemoFlowsBinder extends AbstractModule {
  override def configure(): Unit =
    bind(classOf[TaskDeferredI]).annotatedWith(Names.named(DemoFlows.order.fqName + ".Hold")).to(classOf[HoldOrder])
}
