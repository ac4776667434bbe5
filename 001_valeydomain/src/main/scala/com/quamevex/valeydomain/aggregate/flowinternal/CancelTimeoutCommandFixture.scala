/*
 * Sets up the same given-then-when chain for CancelTimeoutCommand. The given method turns its
 * varargs events into a List that the Given holds. Only when, called on that Given, produces the
 * checker typed by CancelTimeoutCommandTypes.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class CancelTimeoutCommandFixture extends CommandFixture {
  type GivenType = CancelTimeoutCommandGiven

  /**
   * Calling given with no events is allowed and yields an empty prior history.
   */
  def given(events: Event*): CancelTimeoutCommandGiven = new CancelTimeoutCommandGiven(List[Event](events: _*))
}

class CancelTimeoutCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CancelTimeoutCommandTypes
  type ActualCommandChecker = CancelTimeoutCommandChecker

  override def when(input: CancelTimeoutCommand.Input): CancelTimeoutCommandChecker =
    new CancelTimeoutCommandChecker(givenEvents, input, generalPrintList.toList)
}

class CancelTimeoutCommandChecker(givenEvents: List[Event], input: CancelTimeoutCommand.Input, generalPrintList: List[() => Any])
  extends CommandChecker[CancelTimeoutCommandTypes](CancelTimeoutCommand, givenEvents, input, generalPrintList)
