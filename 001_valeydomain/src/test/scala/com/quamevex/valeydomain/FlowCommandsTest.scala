/*
 * Runs the flow-aggregate commands (stall, release one, and the tag commands) through their
 * fixtures over DomainTestBase's flow. The tests check the raised events, the stall flag that
 * FlowDomain reports, and the flow-tag rows in the write model. The last test shows that a failed
 * requirement raises CommandRequireException and leaves both the stream and the tag rows as they
 * were given.
 */
package com.quamevex.valeydomain

import com.iteration3.Smile
import com.iteration3.smile.domain.command.CommandRequireException
import com.quamevex.valeydomain.aggregate.flow._
import com.quamevex.valeydomain.domain.FlowDomain
import com.quamevex.valeymongo.flowtag.FlowTagQuery
import com.quamevex.valeystream.stream._
import org.junit.Assert._
import org.junit.Test

class FlowCommandsTest extends DomainTestBase {
  /**
   * The flow's tags as key and value pairs, sorted, read by the stored flowEntry_oid key.
   */
  def tags = FlowTagQuery().flowEntry_oid.is(flowId).find().map(t => t.key -> t.value).sorted
  /**
   * A parked version of the flow with priority 2, init document {"a":1}, a source and a creator,
   * so the test can check that release carries every field over.
   */
  val stalled = FlowStalled(flowId, Some("T1"), flowName, "Default", 2, """{"a":1}""", "c-1", "F-1", None, Some("web"), Some("ann"))

  /**
   * With no net given, the stall applies to the flow name, and isFlowStalled reports the Default
   * net as stalled.
   */
  @Test def stallParksLaterCreatesOfTheFlow(): Unit = {
    val checker = new StallCommandFixture().given().when(StallCommand.Input(flowName))
    assertEquals(List(FlowStallSet(flowName, None)), checker.events)
    assertTrue(Smile.grab[FlowDomain].isFlowStalled(flowName, "Default"))
  }

  @Test def releaseOneCreatesTheParkedFlowOnce(): Unit = {
    // Releasing a parked flow raises a FlowCreated with exactly the FlowStalled's fields.
    val checker = new ReleaseOneCommandFixture().given(FlowStallSet(flowName, None), stalled).when(ReleaseOneCommand.Input(flowId))
    assertEquals(List(FlowCreated(flowId, Some("T1"), flowName, "Default", 2, """{"a":1}""", "c-1", "F-1", None, Some("web"), Some("ann"))), checker.events)
    assertEquals(Map("flowIdExists" -> "failed:flowIdExists", "flowIdStalled" -> "failed:flowIdStalled"), // parked no more
      new ReleaseOneCommandFixture().given().when(ReleaseOneCommand.Input(flowId)).requireFailures)
  }

  @Test def releaseOneNeedsAParkedFlow(): Unit =
    // Only the stall is set, and no FlowStalled event is given, so only flowIdStalled fails.
    assertEquals(Map("flowIdStalled" -> "failed:flowIdStalled"),
      new ReleaseOneCommandFixture().given(FlowStallSet(flowName, None)).when(ReleaseOneCommand.Input(flowId)).requireFailures)

  @Test def addTagStoresTheTag(): Unit = {
    val checker = new AddTagCommandFixture().given(flowCreated).when(AddTagCommand.Input(flowId, "k", "v"))
    assertEquals(List(FlowTagAdded(flowId, "k", "v")), checker.events)
    assertEquals(List("k" -> "v"), tags)
  }

  @Test def removeTagDropsEveryValueOfTheKey(): Unit = {
    // k has two values and j has one. Removing k leaves only j.
    val checker = new RemoveTagCommandFixture().given(flowCreated, FlowTagAdded(flowId, "k", "v1"), FlowTagAdded(flowId, "k", "v2"),
      FlowTagAdded(flowId, "j", "v")).when(RemoveTagCommand.Input(flowId, "k"))
    assertEquals(List(FlowTagRemoved(flowId, "k")), checker.events)
    assertEquals(List("j" -> "v"), tags)
  }

  @Test def removeTagValueDropsOneValue(): Unit = {
    val checker = new RemoveTagValueCommandFixture().given(flowCreated, FlowTagAdded(flowId, "k", "v1"), FlowTagAdded(flowId, "k", "v2"))
      .when(RemoveTagValueCommand.Input(flowId, "k", "v1"))
    assertEquals(List(FlowTagValueRemoved(flowId, "k", "v1")), checker.events)
    assertEquals(List("k" -> "v2"), tags)
  }

  @Test def aFailingRequirementRaisesAndWritesNothing(): Unit = {
    // No FlowCreated is given, so flowIdExists fails and the command result fails with the fully
    // qualified command name.
    val checker = new RemoveTagCommandFixture().given(FlowTagAdded(flowId, "k", "v")).when(RemoveTagCommand.Input(flowId, "k"))
    val failure = checker.result.failed.get.asInstanceOf[CommandRequireException]
    assertEquals("ValeyDomain::Flow.removeTag", failure.fqName)
    assertEquals(Set("flowIdExists"), failure.failures.keySet)
    // The stream and tag rows still hold only the given FlowTagAdded, so a failed requirement
    // raises no event and writes no row.
    assertEquals(List(FlowTagAdded(flowId, "k", "v")), stream)
    assertEquals(List("k" -> "v"), tags)
  }
}
