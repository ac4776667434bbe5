/*
 * Checks the team and user directory that FlowConnectorDomainCode reads from configuration. In
 * that directory T1 runs S::Order and has sub-team T2, which runs S::Ship, and ann is a clerk in
 * T1 only, working S::Order.Review there and S::Ship.Pack in T2. The tests cover queue access,
 * queue size by role, and sub-team lookup.
 */
package com.quamevex.resourceconnector.domain

import com.iteration3.Smile
import com.typesafe.config.ConfigFactory
import org.junit.Assert._
import org.junit.{After, Test}

class FlowConnectorDomainTest {
  // Runs in the constructor, so JUnit's fresh instance per test re-initialises Smile before each
  // test, and close shuts it down after.
  Smile.init(ConfigFactory.parseString(
    """ResourceConnector {
      |  teams { T1 { flows = ["S::Order"], subTeams = [T2] }, T2 { flows = ["S::Ship"] } }
      |  users { ann { teams { T1 { roles = [clerk], queues = ["S::Order.Review"] }, T2 { queues = ["S::Ship.Pack"] } } } }
      |  queueSizes { clerk = 5 }
      |}""".stripMargin), Nil, false)
  val d = new FlowConnectorDomainCode

  @After def close(): Unit = Smile.shutdown()

  @Test def usersWorkTheQueuesOfTheirTeamsFlows(): Unit = {
    assertTrue(d.userCanWorkOnTask("T1", "S::Order", "Review", "ann"))
    // ann has the Review queue only in T1, so asking through T2 fails, and bob is not in the
    // directory at all.
    assertFalse(d.userCanWorkOnTask("T2", "S::Order", "Review", "ann"))
    assertFalse(d.userCanWorkOnTask("T1", "S::Order", "Review", "bob"))
    assertEquals(List(WorkerQueue("T1", "Review"), WorkerQueue("T2", "Pack")), d.getTaskListForWorker("ann"))
    assertEquals(List("ann"), d.getUserListForTask("T2", "S::Ship", "Pack"))
  }

  @Test def theQueueSizeCountsOnlyForARoleHeldInTheTeam(): Unit =
    // The size is 5 only where ann holds clerk, which is T1. In T2 she holds no role, and bob
    // holds none, so both give 0.
    assertEquals(List(5, 0, 0), List(d.getMaxTaskSizeByRoleName("ann", "T1", "clerk"),
      d.getMaxTaskSizeByRoleName("ann", "T2", "clerk"), d.getMaxTaskSizeByRoleName("bob", "T1", "clerk")))

  @Test def aChildFlowGoesToTheSubTeamThatRunsIt(): Unit =
    // From T1, S::Ship resolves to its sub-team T2 and S::Order to T1 itself. T2 has no sub-teams
    // and does not run S::Order, so it gives None.
    assertEquals(List(Some("T2"), Some("T1"), None), List(d.getSubTeamCode("T1", "S::Ship"), d.getSubTeamCode("T1", "S::Order"),
      d.getSubTeamCode("T2", "S::Order")))
}
