/*
 * Drives the running program over real HTTP. The companion object starts Main once before all the
 * tests and stops it after them. Every request goes through call; answer, get, post and refused
 * check the expected status. eventually waits on the read model or the event stream, which each
 * write reaches only after a delay. Each test creates its own Demo orders and then checks the
 * readers, the writers, and the shape of 400 and 500 answers.
 */
package com.quamevex.valeyapp

import com.iteration3.smile.ObjectId
import com.iteration3.smile.stream.Event
import com.quamevex.valeyapp.flows.DemoFlows
import com.quamevex.valeystream.ValeyStreamWriter
import com.quamevex.valeystream.stream._
import java.net.{HttpURLConnection, URL, URLEncoder}
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import play.api.libs.json._
import scala.io.Source

object ApiTest {
  /**
   * All test methods of the class share this one started program and its server.
   */
  @BeforeClass def start(): Unit = Main.start(MainTest.conf)
  @AfterClass def stop(): Unit = Main.stop()
}

/** The API by HTTP against the started program and its demo flows, called as its browser client calls it. */
class ApiTest {
  /**
   * Lazy because the port is known only once start has set Main.server. The tests expect the
   * routes under valey-api.
   */
  lazy val base = s"http://127.0.0.1:${Main.server.get.httpPort.get}/valey-api"

  /** status and body: GET with each input field a query parameter holding its JSON, POST with the input as the body */
  def call(method: String, path: String, input: JsObject, body: Option[String] = None): (Int, String) = {
    // Each value is sent as its JSON text, URL-encoded, so a string keeps its quotes. For example,
    // item pen becomes item=%22pen%22. With no fields the query is just "?".
    val query = input.fields.map { case (k, v) => k + "=" + URLEncoder.encode(v.toString, "UTF-8") }.mkString("?", "&", "")
    val c = new URL(base + path + (if (method == "GET") query else "")).openConnection.asInstanceOf[HttpURLConnection]
    c.setRequestMethod(method)
    // POST sends the input as its JSON text, or the raw body when one is given; that lets a test
    // send malformed JSON.
    if (method == "POST") {
      c.setDoOutput(true); c.setRequestProperty("Content-Type", "application/json")
      c.getOutputStream.write(body.getOrElse(input.toString).getBytes("UTF-8"))
    }
    // For statuses of 400 and above, HttpURLConnection's input stream throws, so the body is read
    // from the error stream instead.
    val status = c.getResponseCode
    (status, Source.fromInputStream(if (status < 400) c.getInputStream else c.getErrorStream, "UTF-8").mkString)
  }
  def answer(method: String, path: String, status: Int, input: Seq[(String, Json.JsValueWrapper)], body: Option[String] = None) = {
    val (s, text) = call(method, path, Json.obj(input: _*), body)
    // The body text is the assertion message, so a wrong status shows the server's answer. A body
    // that is not JSON fails in the parse below.
    assertEquals(text, status, s)
    Json.parse(text)
  }
  /**
   * get and post both expect 200, so any refusal fails the test at once.
   */
  def get(path: String, input: (String, Json.JsValueWrapper)*) = answer("GET", path, 200, input)
  def post(path: String, input: (String, Json.JsValueWrapper)*) = answer("POST", path, 200, input)
  /** a 400 answer's codes */
  def refused(method: String, path: String, input: (String, Json.JsValueWrapper)*): List[String] =
    (answer(method, path, 400, input) \\ "code").map(_.as[String]).toList

  /** the value once there is one; fails after 20 s */
  def eventually[T](value: => Option[T]): T = {
    // Polls about every 100 ms, sleeping after each empty read. find stops at the first value or
    // once 20 s have passed. After flatten only the timeout leaves None, which throws.
    val end = System.currentTimeMillis + 20000
    Iterator.continually { val v = value; if (v.isEmpty) Thread.sleep(100); v }
      .find(v => v.isDefined || System.currentTimeMillis > end).flatten.getOrElse(throw new AssertionError("not in time"))
  }
  def seen(event: Event): Unit =
    // Reads up to 100000 events of this event's class name from offset 0 and waits until one
    // equals the given event.
    eventually(ValeyStreamWriter.readAfter(0, List(event.getClass.getSimpleName), 100000).find(_._2 == event))
  def id(s: String) = new ObjectId(s)

  /**
   * Creates a Demo::Order in the Shop team on the given net, with the document sent as a JSON
   * string, and returns the new flowId.
   */
  def create(net: String, document: String, priority: Int = 1): String = (post("/flow/create", "fqFlowName" -> "Demo::Order",
    "netName" -> net, "priority" -> priority, "initDocument" -> document, "teamCode" -> "Shop") \ "flowId").as[String]
  /** the flow's details once the read model has it in that state */
  def flowState(flowId: String, state: String): JsValue = eventually(Some(call("GET", "/flow/get-details", Json.obj("flowId" -> flowId)))
    .collect { case (200, body) => Json.parse(body) }.filter(d => (d \ "flowState").as[String] == state))
  /** the flow's top-level task of that name, once the read model has it in that state */
  def task(flowId: String, name: String, state: String = "CREATED"): String = eventually(
    (get("/flow/get-level-1-task-list", "flowId" -> flowId) \ "taskList").as[List[JsObject]]
      .find(t => t \ "taskName" == JsDefined(JsString(name)) && t \ "taskState" == JsDefined(JsString(state))))
    .\("taskId").as[String]
  /**
   * Widens the worker, completed and suspended filters so the row is found in any state. Returns
   * None while the search is still empty.
   */
  def row(taskId: String): Option[JsValue] = get("/task/search", "taskId" -> taskId, "onlyWorker" -> false, "includeCompleted" -> true,
    "includeSuspended" -> true).as[List[JsValue]].headOption

  @Test def flowReaders(): Unit = {
    // The empty path is the mount point itself, which serves the front end's index page.
    assertTrue(call("GET", "", Json.obj())._2.contains("<h1>Valey</h1>"))
    val flowId = create("Default", """{"item":"pen","quantity":4}""")
    assertEquals(Json.obj("fqFlowNameList" -> List("Demo::Order", "Demo::Shipping")), get("/flow/get-flow-name-list"))
    val details = flowState(flowId, "CREATED")
    assertEquals(List("Demo::Order", "Order", "CREATED"), List("fqFlowName", "flowName", "flowState").map(k => (details \ k).as[String]))
    // documentData comes back as a JSON string, so it is parsed before comparing with the created
    // document.
    assertEquals(Json.obj("item" -> "pen", "quantity" -> 4), Json.parse((details \ "documentData").as[String]))
    val review = task(flowId, "Review")
    assertEquals(List(JsString(review)), get("/flow/get-worker-task-list", "flowId" -> flowId) \\ "taskId")
    assertEquals(List(JsString(flowId)), get("/flow/search", "flowId" -> flowId, "flowNameList" -> List("Demo::Order")) \\ "flowId")
    // A state filter the flow does not match gives an empty array, not an error.
    assertEquals(Json.arr(), get("/flow/search", "flowId" -> flowId, "flowStateList" -> List("EXIT_Q")))
    val stats = get("/flow/all-flow-state-count")
    assertEquals(JsString("Demo"), (stats \ 0 \ "moduleName").get)
    // Reads the first module's first flow's first state entry. Demo::Order must come first with
    // CREATED as its first state. The count is only at least 1 because other tests create orders
    // too.
    val created = stats \ 0 \ "flowStats" \ 0 \ "stateCountMap" \ 0
    assertTrue(created \ "state" == JsDefined(JsString("CREATED")) && (created \ "count").as[Int] >= 1)
    assertEquals(Json.obj("initDocumentSchema" -> DemoFlows.order.documentSchema),
      get("/flow/get-init-document-schema", "fqFlowName" -> "Demo::Order", "netName" -> "Default"))
    // An unknown flow name gives the empty schema {} rather than an error.
    assertEquals(Json.obj("documentSchema" -> "{}"), get("/flow/get-document-schema", "fqFlowName" -> "Demo::None"))
    // the dry-run exit check wants a flow that waits in EXIT_Q (the flow writers call it on one)
    assertEquals(List("taskInRightState"), refused("GET", "/flow/exit-check-with-output", "flowId" -> flowId, "outputJson" -> "{}"))
  }

  @Test def taskReaders(): Unit = {
    assertEquals(Json.obj("taskNameList" -> DemoFlows.order.taskList.map(_.name)), get("/task/get-task-name-list", "fqFlowName" -> "Demo::Order"))
    val flowId = create("Default", """{"item":"cap"}""")
    val review = task(flowId, "Review")
    assertEquals(List(JsString(review)), get("/task/search", "flowId" -> flowId, "taskNameList" -> List("Review")) \\ "taskId")
    val summary = get("/task/get-workable-task-summary", "taskId" -> review)
    assertEquals((JsString("Review"), JsString(flowId)), ((summary \ "taskName").get, (summary \ "flow" \ "flowId").get))
    assertEquals(Json.obj("item" -> "cap"), Json.parse((summary \ "inputData").as[String]))
    assertEquals(Json.obj("outputSchema" -> "{}"), get("/task/get-task-output-schema", "taskName" -> "Review", "fqFlowName" -> "Demo::Order"))
    // Assigning, starting and saving an empty object moves Review to PARTIALLY_COMPLETED. The row
    // is polled because the read model catches up later.
    post("/task/assign", "taskId" -> review, "toUserName" -> "ann")
    post("/task/start", "taskId" -> review)
    post("/task/save", "taskId" -> review, "dataJson" -> "{}")
    eventually(row(review).filter(_ \ "taskState" == JsDefined(JsString("PARTIALLY_COMPLETED"))))
    // With the saved empty data the approvedSet check fails. Given an output that sets approved,
    // the same check passes and the list is empty.
    assertEquals(Json.arr(Json.obj("code" -> "approvedSet", "desc" -> "say whether the order is approved")), get("/task/exit-check", "taskId" -> review))
    assertEquals(Json.arr(), get("/task/exit-check-with-output", "taskId" -> review, "outputJson" -> """{"approved":true}"""))
    // a multi-instance task with a child per line, and a task that runs a sub-flow
    val lines = task(create("Lines", """{"item":"box","lines":["a","b"]}"""), "CheckLines", "COMPLETED")
    // Two lines give two CheckLine children. The MI task's output counts them, so checkedLines is
    // 2.
    val mi = get("/task/get-mi-task-summary", "taskId" -> lines)
    assertEquals(List(JsString("CheckLine"), JsString("CheckLine")), mi \\ "childTaskList" flatMap (_ \\ "taskName"))
    assertEquals(Json.obj("checkedLines" -> 2), Json.parse((mi \ "outputData").as[String]))
    // The Ship net's flow task runs Demo::Shipping. Once Ship is COMPLETED, its child flow reads
    // COMPLETED too.
    val ship = get("/task/get-flow-task-summary", "taskId" -> task(create("Ship", """{"item":"mug"}"""), "Ship", "COMPLETED"))
    assertEquals(List("Demo::Shipping", "COMPLETED"), List("fqFlowName", "flowState").map(k => (ship \ "childFlow" \ k).as[String]))
  }

  @Test def flowWriters(): Unit = {
    // The Order schema requires item, so a document with only quantity gives false rather than a
    // 400.
    assertEquals(JsBoolean(true), post("/flow/can-create-document", "fqFlowName" -> "Demo::Order", "initDocument" -> """{"item":"pen"}"""))
    assertEquals(JsBoolean(false), post("/flow/can-create-document", "fqFlowName" -> "Demo::Order", "initDocument" -> """{"quantity":1}"""))
    // a rejected order waits in EXIT_Q: checked again, its document rescued, it completes
    val rejected = create("Lines", """{"item":"box","lines":["a"],"approved":false}""")
    // approved false fails the flow's notRejected exit check, so the flow waits in EXIT_Q instead
    // of completing.
    flowState(rejected, "EXIT_Q")
    assertEquals(Json.arr(Json.obj("code" -> "notRejected", "desc" -> "a rejected order does not complete")),
      get("/flow/exit-check-with-output", "flowId" -> rejected, "outputJson" -> """{"approved":false}"""))
    assertEquals(Json.obj(), post("/flow/add-comment", "flowId" -> rejected, "comment" -> "why?", "userName" -> "sue"))
    seen(CommentAddedToFlow(id(rejected), "sue", "why?"))
    post("/flow/recheck", "flowId" -> rejected)
    // Two identical FlowExitCheckFailed events mean the recheck failed the same way as the first
    // exit attempt.
    eventually(Some(ValeyStreamWriter.readAfter(0, List("FlowExitCheckFailed"), 100000).count(_._2 == FlowExitCheckFailed(id(rejected), List("notRejected")))).filter(_ == 2))
    // The expected document keeps item, lines and the MI task's checkedLines, with approved now
    // true.
    post("/flow/rescue", "flowId" -> rejected, "documentJson" -> """{"approved":true}""")
    assertEquals(Json.obj("item" -> "box", "lines" -> List("a"), "approved" -> true, "checkedLines" -> 1),
      Json.parse((flowState(rejected, "COMPLETED") \ "documentData").as[String]))
    // With no lines, CheckLines still completes and the rejected order again waits in EXIT_Q. Its
    // comment is expected in FlowForceCompleted.
    val forced = create("Lines", """{"item":"box","lines":[],"approved":false}""")
    flowState(forced, "EXIT_Q")
    post("/flow/force-complete", "flowId" -> forced, "comment" -> "by hand")
    seen(FlowForceCompleted(id(forced), Some("by hand")))
    // an order waiting for its review: priority, re-created, reset, cancelled
    val flowId = create("Default", """{"item":"ink"}""")
    task(flowId, "Review")
    // 1 is create's default priority, so the event carries 1 to 5.
    post("/flow/change-priority", "flowId" -> flowId, "priority" -> 5)
    seen(FlowPriorityChanged(id(flowId), 1, 5))
    // While Review is open, neither a real connector nor an unknown name can be fired; both give
    // canBeFired.
    assertEquals(List("canBeFired"), refused("POST", "/flow/fire-connector-if-possible", "flowId" -> flowId, "connectorName" -> "Reviewed"))
    assertEquals(List("canBeFired"), refused("POST", "/flow/fire-connector-if-possible", "flowId" -> flowId, "connectorName" -> "Nope"))
    // With Review still active, cancel-if-possible is refused with two codes.
    assertEquals(List("flowPendingCancelled", "allContainingTasksTerminated"), refused("POST", "/flow/cancel-if-possible", "flowId" -> flowId))
    // recreate answers a new flow id, links the two flows and starts the new one with the same
    // document.
    val recreated = (post("/flow/recreate", "flowId" -> flowId) \ "newFlowId").as[String]
    seen(FlowResetLinked(id(flowId), id(recreated)))
    assertEquals(Json.obj("item" -> "ink"), Json.parse((flowState(recreated, "CREATED") \ "documentData").as[String]))
    // reset also answers a new id and moves the old flow to RESET.
    val reset = (post("/flow/reset", "flowId" -> flowId) \ "newFlowId").as[String]
    flowState(flowId, "RESET")
    task(reset, "Review")
    post("/flow/cancel", "flowId" -> reset, "reason" -> "no ink")
    seen(FlowCancelRequested(id(reset), Some("no ink"), id(reset)))
    flowState(reset, "CANCELLED")
  }

  @Test def taskWriters(): Unit = {
    val flowId = create("Default", """{"item":"pen","quantity":4}""", priority = 50) // the top of ann's queue
    val review = task(flowId, "Review")
    // Pull must hand over this very review because priority 50 puts it at the top of the user's
    // queue in the Shop team.
    assertEquals(Json.obj("taskId" -> review), post("/task/pull", "teamCode" -> "Shop", "fqFlowName" -> "Demo::Order", "taskName" -> "Review", "userName" -> "ann"))
    post("/task/start", "taskId" -> review)
    post("/task/add-comment", "taskId" -> review, "comment" -> "in stock", "userName" -> "ann")
    seen(CommentAddedToTask(id(flowId), id(review), "ann", "in stock"))
    post("/task/change-priority", "taskId" -> review, "priority" -> 7)
    seen(TaskPriorityChanged(id(flowId), id(review), 50, 7))
    post("/task/suspend", "taskId" -> review, "reason" -> "ask")
    // Suspension is checked through the search row's isSuspended flag.
    eventually(row(review).filter(_ \ "isSuspended" == JsDefined(JsBoolean(true))))
    post("/task/resume", "taskId" -> review)
    seen(TaskResumed(id(review)))
    // Completing with empty output fails approvedSet, so Review lands in EXIT_Q. The recheck fails
    // the same way, giving a second event, and rescuing with approved true completes it.
    post("/task/save-and-complete", "taskId" -> review, "outputJson" -> "{}")
    eventually(row(review).filter(_ \ "taskState" == JsDefined(JsString("EXIT_Q"))))
    post("/task/recheck", "taskId" -> review)
    eventually(Some(ValeyStreamWriter.readAfter(0, List("TaskExitCheckFailed"), 100000).count(_._2 == TaskExitCheckFailed(id(review), List("approvedSet")))).filter(_ == 2))
    post("/task/rescue", "taskId" -> review, "outputJson" -> """{"approved":true}""")
    seen(TaskCompleted("Review", id(review), id(flowId)))
    // the worker's packing, saved then completed; then the supervisor's approval, which the worker force-completes
    val pack = task(flowId, "Pack", "ALLOCATED")
    post("/task/start", "taskId" -> pack)
    post("/task/save", "taskId" -> pack, "dataJson" -> """{"box":"S"}""")
    post("/task/complete", "taskId" -> pack)
    seen(TaskCompleted("Pack", id(pack), id(flowId)))
    // Approve comes once Price and Pack both complete. Its supervisor distribution leaves it
    // TO_BE_ALLOCATED until assigned.
    val approve = task(flowId, "Approve", "TO_BE_ALLOCATED")
    // Each allocation change records the acting user, and the deallocate event names the user the
    // task was taken from.
    post("/task/assign", "taskId" -> approve, "toUserName" -> "sue", "whoDidItUserName" -> "boss")
    seen(TaskAllocated(id(approve), "sue", Some("boss")))
    post("/task/reassign", "taskId" -> approve, "toUserName" -> "bob", "whoDidItUserName" -> "boss")
    seen(TaskReassigned(id(flowId), id(approve), "sue", "bob", Some("boss")))
    post("/task/deallocate", "taskId" -> approve, "whoDidItUserName" -> "boss")
    seen(TaskDeallocated(id(flowId), id(approve), "bob", Some("boss")))
    // Approve has no exit checks of its own, and completing it is expected to complete the flow.
    post("/task/start", "taskId" -> approve)
    post("/task/save-and-complete", "taskId" -> approve, "outputJson" -> "{}")
    flowState(flowId, "COMPLETED")
    // a held order goes on when told to; reviews let go, cancelled, force-completed
    val held = create("Hold", """{"item":"tea","hold":3600}""")
    // A hold of 3600 s keeps the deferred Hold task STARTED; proceed lets it go early and the flow
    // completes.
    val hold = task(held, "Hold", "STARTED")
    post("/task/proceed", "taskId" -> hold)
    seen(TaskProceedRequested(id(held), id(hold)))
    flowState(held, "COMPLETED")
    val other = create("Default", """{"item":"cup"}""")
    val otherReview = task(other, "Review")
    post("/task/assign", "taskId" -> otherReview, "toUserName" -> "bob")
    // deallocate-all takes the user's tasks, including this review, and records the acting user.
    post("/task/deallocate-all", "userName" -> "bob", "whoDidItUserName" -> "boss")
    seen(TaskDeallocated(id(other), id(otherReview), "bob", Some("boss")))
    post("/task/cancel", "taskId" -> otherReview, "reason" -> "dup")
    eventually(row(otherReview).filter(_ \ "taskState" == JsDefined(JsString("CANCELLED"))))
    // An already cancelled review is refused by cancel-if-possible with miOrFlowTask.
    assertEquals(List("miOrFlowTask"), refused("POST", "/task/cancel-if-possible", "taskId" -> otherReview))
    val forced = create("Default", """{"item":"nib"}""")
    val forcedReview = task(forced, "Review")
    post("/task/assign", "taskId" -> forcedReview, "toUserName" -> "bob")
    post("/task/start", "taskId" -> forcedReview)
    post("/task/save-and-complete", "taskId" -> forcedReview, "outputJson" -> "{}")
    eventually(row(forcedReview).filter(_ \ "taskState" == JsDefined(JsString("EXIT_Q"))))
    post("/task/force-complete", "taskId" -> forcedReview, "comment" -> "ok")
    seen(TaskForceCompleted("Review", id(forcedReview), id(forced), Some("ok")))
    // an auto task that fails, retried, then rescued; the nudges on a multi-instance task whose order waits in EXIT_Q
    val label = task((post("/flow/create", "fqFlowName" -> "Demo::Shipping", "initDocument" -> """{"item":5}""", "teamCode" -> "Shop") \ "flowId").as[String], "Label", "EXCEPTION_Q")
    post("/task/retry", "taskId" -> label)
    seen(TaskRetryRequested(id(label)))
    post("/task/rescue", "taskId" -> label, "outputJson" -> """{"label":"parcel"}""")
    eventually(row(label).filter(_ \ "taskState" == JsDefined(JsString("COMPLETED"))))
    // No lines and approved false: CheckLines completes while the flow waits in EXIT_Q, and both
    // nudges target that completed MI task.
    val waiting = create("Lines", """{"item":"box","lines":[],"approved":false}""")
    flowState(waiting, "EXIT_Q")
    val lines = task(waiting, "CheckLines", "COMPLETED")
    post("/task/complete-if-possible", "taskId" -> lines)
    seen(TaskRequestToCompleteIfPossible(id(lines)))
    post("/task/cancel-if-possible", "taskId" -> lines)
    // The cancel event carries the fixed reason nudge cancel, and the task's own id as its last
    // field.
    seen(TaskCancelled("CheckLines", id(lines), id(waiting), Some("nudge cancel"), id(lines)))
    // with no task active, the flow is cancelled at once and keeps its reason
    post("/flow/cancel", "flowId" -> waiting, "reason" -> "duplicate")
    assertEquals(JsString("duplicate"), (flowState(waiting, "CANCELLED") \ "cancelReason").get)
  }

  @Test def errorsFollowTheWireContract(): Unit = {
    val unknown = new ObjectId().toHexString
    // A missing required field is reported by its JSON path.
    assertEquals(List("/flowId"), refused("GET", "/flow/get-details"))
    // A value of the wrong type is reported by path too: ten is not a number for limit.
    assertEquals(List("/limit"), refused("GET", "/flow/search", "limit" -> "ten"))
    // A present but malformed id fails the isValidFlowId rule instead.
    assertEquals(List("isValidFlowId"), refused("GET", "/task/search", "flowId" -> "x1"))
    // A body that is not valid JSON is refused with the code body.
    assertEquals(List("body"), (answer("POST", "/flow/recreate", 400, Nil, Some("""{"flowId":""")) \\ "code").map(_.as[String]))
    // A well-formed id that no flow has fails flowIdExists.
    assertEquals(List("flowIdExists"), refused("POST", "/flow/cancel", "flowId" -> unknown))
    assertEquals(List("taskIdExists"), refused("GET", "/task/exit-check", "taskId" -> unknown))
    // Every other input is valid on these three paths, so only taskIdExists is expected; the path
    // is the failure message.
    for (path <- List("/task/assign", "/task/start", "/task/change-priority"))
      assertEquals(path, List("taskIdExists"), refused("POST", path, "taskId" -> unknown, "toUserName" -> "ann", "priority" -> 2))
    assertEquals(List("flowIdExists"), refused("POST", "/flow/fire-connector-if-possible", "flowId" -> unknown, "connectorName" -> "Reviewed"))
    def pull(taskName: String) = refused("POST", "/task/pull", "teamCode" -> "Shop", "fqFlowName" -> "Demo::Order", "taskName" -> taskName, "userName" -> "ann")
    // The codes are compared as ordered lists: Approve's supervisor distribution cannot be pulled,
    // and an unknown task name fails two rules.
    assertEquals(List("taskNameDistribution", "userCanPull"), pull("Approve"))
    assertEquals(List("userCanPull", "taskNameExists"), pull("Nope"))
    // An unknown flow id on get-details gives a 500 whose first entry's message is None.get.
    assertEquals(JsString("None.get"), (answer("GET", "/flow/get-details", 500, Seq("flowId" -> unknown)) \ 0 \ "message").get)
  }
}
