/*
 * Builds a given-when chain for testing CancelFlowCommand. The fixture's given collects prior
 * events into a List, and when pairs them with one command Input. The resulting checker hands the
 * command object, the events, the input and the inherited print thunks to the generic
 * CommandChecker.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class CancelFlowCommandFixture extends CommandFixture {
  type GivenType = CancelFlowCommandGiven

  def given(events: Event*): CancelFlowCommandGiven = new CancelFlowCommandGiven(List[Event](events: _*))
}

class CancelFlowCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CancelFlowCommandTypes
  type ActualCommandChecker = CancelFlowCommandChecker

  override def when(input: CancelFlowCommand.Input): CancelFlowCommandChecker =
    new CancelFlowCommandChecker(givenEvents, input, generalPrintList.toList)
}

class CancelFlowCommandChecker(givenEvents: List[Event], input: CancelFlowCommand.Input, generalPrintList: List[() => Any])
  extends CommandChecker[CancelFlowCommandTypes](CancelFlowCommand, givenEvents, input, generalPrintList)
