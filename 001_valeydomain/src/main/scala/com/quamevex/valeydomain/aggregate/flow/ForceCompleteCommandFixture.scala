/*
 * Builds given-when checks for ForceCompleteCommand. Given holds the starting events, and when
 * creates a ForceCompleteCommandChecker from them and one input.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test._

class ForceCompleteCommandFixture extends CommandFixture {
  type GivenType = ForceCompleteCommandGiven
  def given(events: Event*) = new ForceCompleteCommandGiven(List(events: _*))
}

/**
 * The events are kept in an immutable List, so repeated when calls all start from the same list of
 * events.
 */
class ForceCompleteCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = ForceCompleteCommandTypes
  type ActualCommandChecker = ForceCompleteCommandChecker

  override def when(input: ForceCompleteCommand.Input) = new ForceCompleteCommandChecker(givenEvents, input, generalPrintList.toList)
}

class ForceCompleteCommandChecker(
  givenEvents: List[Event],
  input: ForceCompleteCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[ForceCompleteCommandTypes](ForceCompleteCommand, givenEvents, input, generalPrintList) {

}
