package com.quamevex.valeyapp

import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import play.api.libs.json._
import scala.io.Source

object PageTest {
  @BeforeClass def start(): Unit = Main.start(MainTest.conf)
  @AfterClass def stop(): Unit = Main.stop()
}

/**
 * The front end's actions as its page runs them against the started program: node loads the page's scripts from
 * the server (src/test/js/harness.js), runs the given JavaScript with the page's store and router, and tells what
 * the store, the route, the toasts and the task-name bus hold once its requests and timers are over.
 */
class PageTest {
  def page(script: String): JsValue = {
    val node = new ProcessBuilder("node", "src/test/js/harness.js", s"http://127.0.0.1:${Main.server.get.httpPort.get}", script)
      .redirectError(ProcessBuilder.Redirect.INHERIT).start()
    val out = Source.fromInputStream(node.getInputStream, "UTF-8").mkString
    assertEquals(out, 0, node.waitFor())
    Json.parse(out)
  }
  /** the page after the script once the test holds; runs it again while the read model catches up (20 s at most) */
  def eventually(script: String)(test: JsValue => Boolean): JsValue = {
    val end = System.currentTimeMillis + 20000
    Iterator.continually(page(script)).find(p => test(p) || System.currentTimeMillis > end).filter(test)
      .getOrElse(throw new AssertionError("not in time: " + script))
  }
  /** group.action(store, args...), each argument a JavaScript string */
  def call(action: String, args: String*): String = action + (("store" +: args.map(JsString(_).toString)) mkString ("(", ", ", ")"))
  def toasts(p: JsValue) = (p \ "toasts").as[List[List[String]]]
  def tasks(p: JsValue) = (p \ "state" \ "flowSummary" \ "level1TaskRowList").as[List[JsObject]]
  def task(p: JsValue, name: String) = tasks(p).find(t => (t \ "taskName").as[String] == name)
  def state(t: Option[JsObject]) = t.map(t => (t \ "taskState").as[String])
  /** a new order of the given net, as the page's createFlow makes it; the flow's id */
  def create(net: String, document: String): String = {
    val p = page(s"FlowActions.createFlow(store, 'Demo::Order', '$net', 1, ${JsString(document)}, router)")
    assertEquals(List(List("success", "Flow has been created successfully.")), toasts(p))
    assertEquals("flowSummary", (p \ "route" \ "name").as[String])
    (p \ "state" \ "flowSummary" \ "flowId").as[String]
  }
  /** the row of the flow's task once the read model shows it in the given state: its id and type */
  def row(flowId: String, name: String, in: String): (String, String) = {
    val t = task(eventually(call("FlowActions.loadFlowSummary", flowId))(p => state(task(p, name)) == Some(in)), name).get
    ((t \ "taskId").as[String], (t \ "taskType").as[String])
  }

  @Test def flowReadsFillTheStore(): Unit = {
    val p = page("FlowActions.loadFlowNameList(store); FlowActions.getInitDocumentSchema(store, 'Demo::Order')")
    assertEquals(List("Demo::Order", "Demo::Shipping"), (p \ "state" \ "flowNameList").as[List[String]].sorted)
    assertEquals(List("item"), (Json.parse((p \ "state" \ "initDocumentSchema").as[String]) \ "required").as[List[String]])
    val check = page("FlowActions.canCreateDocument(store, 'Demo::Order', '{\"item\":\"pen\"}')") // a check creates nothing
    assertEquals(List(List("success", "The inputs are valid.")), toasts(check))
  }

  @Test def createdFlowShowsItsSummaryAndTasksAndSearchFindsItAndCancelReloadsIt(): Unit = {
    val flowId = create("Default", """{"item":"pen"}""")
    row(flowId, "Review", "CREATED")
    val p = page(call("FlowActions.loadFlowSummary", flowId))
    assertEquals("Demo::Order", (p \ "state" \ "flowSummary" \ "fqFlowName").as[String])
    assertTrue((p \ "state" \ "flowSummary" \ "documentSchema").as[String].contains("item"))
    val s = page("FlowActions.searchFlow(store, Object.assign(new FlowSearchQueryForm(), { flowNameList: ['Demo::Order'] }))")
    assertTrue((s \ "state" \ "flowResultList").as[List[JsObject]].exists(r => (r \ "flowId").as[String] == flowId))
    assertEquals(List(List("success", "Search result Loaded")), toasts(s))
    assertEquals("flowSearch", (s \ "route" \ "name").as[String])
    val c = page(call("FlowActions.cancel", flowId, "out of stock"))
    assertEquals(List(List("success", "Request has been processed.")), toasts(c))
    assertEquals(flowId, (c \ "state" \ "flowSummary" \ "flowId").as[String]) // reloaded
    row(flowId, "Review", "CANCELLED")
  }

  @Test def aHeldTaskIsToldToProceedAndCompletes(): Unit = {
    val flowId = create("Hold", """{"item":"tea","hold":3600}""")
    val (hold, holdType) = row(flowId, "Hold", "STARTED")
    val p = page(call("TaskActions.proceed", hold, holdType))
    assertEquals(List(List("success", "Request as been accepted.")), toasts(p))
    assertEquals(hold, (p \ "state" \ "workableTaskSummary" \ "taskId").as[String])
    row(flowId, "Hold", "COMPLETED")
    val done = eventually(call("TaskActions.loadWorkableTaskSummary", hold))(p => (p \ "state" \ "workableTaskSummary" \ "flow" \ "flowState").as[String] == "COMPLETED")
    assertEquals("COMPLETED", (done \ "state" \ "workableTaskSummary" \ "taskState").as[String])
  }

  @Test def busStateInitAndMutations(): Unit = {
    val p = page("store.commit('MUTATE_FLOW_NAME_LIST', ['x']); TaskActions.loadTaskNameList(store, 'Demo::Order')")
    assertEquals(8, (p \ "state" \ "flowStateList").as[List[String]].size)
    assertEquals(12, (p \ "state" \ "taskStateList").as[List[String]].size)
    assertEquals(List("x"), (p \ "state" \ "flowNameList").as[List[String]])
    val names = (p \ "state" \ "taskNameList").as[List[String]]
    assertTrue(names.contains("Review") && !names.contains("FlowSupervision"))
    assertEquals(List(Nil, names), (p \ "bus").as[List[List[String]]])
  }

  @Test def aRefusedRequestBecomesClientErrorsAndItsToast(): Unit = {
    val p = page(call("FlowActions.cancel", "5f0000000000000000000000", "out of stock"))
    assertEquals(List(List("error", "failed:flowIdExists")), toasts(p))
  }
}
