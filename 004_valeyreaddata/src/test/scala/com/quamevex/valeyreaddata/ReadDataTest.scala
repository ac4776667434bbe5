/*
 * Checks that each read-data class survives a round trip through its toJson and fromJson, fixes a
 * few facts of the JSON form, and checks that the flow and task state enums keep their list order,
 * lookups, ordering and JSON form.
 */
package com.quamevex.valeyreaddata

import com.iteration3.smile.DateTime
import com.quamevex.valey.enums.{FlowState, TaskState, TaskType}
import com.quamevex.valeyreaddata.data._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json._

class ReadDataTest {
  /**
   * Fixed instants 90 seconds apart, matching timeTakenInSecs = 90 in the rows below.
   */
  val created = DateTime.parse("2026-12-01T10:00:00.000Z").get
  val updated = DateTime.parse("2026-12-01T10:01:30.000Z").get

  @Test def dataClassesWriteAndReadTheirJson(): Unit = {
    val task = TaskBasicData("t1", "D-1", "MANUAL", "Review", "ALLOCATED", isStuck = false)
    val flow = FlowBasicData("f1", "D-2", "Order", "Shop::Order", "CREATED", isStuck = true)
    val details = FlowDetails("f1", "D-2", "Order", "Shop::Order", "CREATED", isStuck = false, parentTask = Some(task),
      documentData = "{}", createdTime = created, updatedTime = updated)
    val row = Level1TaskRow("t1", "D-1", "MANUAL", "Review", "ALLOCATED", createdTime = created, updatedTime = updated,
      executionTimeTakenInSecs = Some(5), timeTakenInSecs = 90)
    val worker = WorkerTaskRow("t1", "D-1", "WORKER", "Pack", "STARTED", created, updated, None, 90)
    val error = ErrorData("EXIT_CHECK", Some("failed"), constraintList = List("c1"), createdTime = created)
    val stats = FlowStats("Shop::Order", "Shop", "Order", 2, 1, List(StateCount("CREATED", 3)))

    assertEquals(task, TaskBasicData.fromJson(task.toJson).get)
    assertEquals(flow, FlowBasicData.fromJson(flow.toJson).get)
    assertEquals(details, FlowDetails.fromJson(details.toJson).get)
    assertEquals(row, Level1TaskRow.fromJson(row.toJson).get)
    assertEquals(worker, WorkerTaskRow.fromJson(worker.toJson).get)
    assertEquals(error, ErrorData.fromJson(error.toJson).get)
    assertEquals(stats, FlowStats.fromJson(stats.toJson).get)
    // the wire form: ids and states as strings, times as ISO-8601 with offset, counts as a list
    assertEquals(JsString("MANUAL"), details.toJson \ "parentTask" \ "taskType" get)
    // Reading the written string back gives the same instant, so times are written as text.
    assertEquals(created, DateTime.parse((row.toJson \ "createdTime").as[String]).get)
    assertEquals(Json.arr(Json.obj("state" -> "CREATED", "count" -> 3)), stats.toJson \ "stateCountMap" get)
    // Dropping isStuck makes parsing fail, so that field is required.
    assertTrue(TaskBasicData.fromJson(task.toJson - "isStuck").isError)
    // A missing stateCountMap reads as Nil instead of failing.
    assertEquals(Nil, FlowStats.fromJson(stats.toJson - "stateCountMap").get.stateCountMap)
  }

  @Test def enumsFollowTheirListAndIds(): Unit = {
    assertEquals(List("CREATED", "STARTED", "EXCEPTION_Q", "EXIT_Q", "PENDING_CANCELLED", "COMPLETED",
      "FORCE_COMPLETED", "CANCELLED", "RESET"), FlowState.list.map(_.id))
    assertEquals(List("CREATED", "TO_BE_ALLOCATED", "TO_BE_PULLED", "RESOURCE_UNAVAILABLE", "ALLOCATED", "STARTED",
      "PARTIALLY_COMPLETED", "EXCEPTION_Q", "EXIT_Q", "PENDING_CANCELLED", "COMPLETED", "FORCE_COMPLETED", "CANCELLED",
      "RESET"), TaskState.list.map(_.id))
    assertEquals(TaskState.TO_BE_PULLED, TaskState.withId("TO_BE_PULLED"))
    assertEquals(None, FlowState.withIdOption("NOPE"))
    assertTrue(FlowState.COMPLETED.among(FlowState.COMPLETED, FlowState.CANCELLED))
    assertFalse(TaskState.RESET.among(List(TaskState.CREATED)))
    // Comparison goes by position in list: CREATED is 0 and ALLOCATED is 4.
    assertTrue(TaskState.CREATED < TaskState.ALLOCATED)
    assertEquals(TaskType.NOP, TaskType.withId("NOP"))
    // X is no FlowState id, so the reads gives JsError.
    assertTrue(Json.fromJson[FlowState](JsString("X")).isError)
    assertEquals(JsString("EXIT_Q"), Json.toJson[FlowState](FlowState.EXIT_Q))
  }
}
