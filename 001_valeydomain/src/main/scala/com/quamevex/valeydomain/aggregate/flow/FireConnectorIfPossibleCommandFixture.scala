/*
 * Ties FireConnectorIfPossibleCommand into the given-when test flow. Given turns the earlier
 * events into a list, and when adds one command input plus the print list as a List. The resulting
 * checker passes all of these to CommandChecker together with the command object.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test._

/**
 * GivenType names the class that given returns.
 */
class FireConnectorIfPossibleCommandFixture extends CommandFixture {
  type GivenType = FireConnectorIfPossibleCommandGiven
  def given(events: Event*) = new FireConnectorIfPossibleCommandGiven(List(events: _*))
}

class FireConnectorIfPossibleCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = FireConnectorIfPossibleCommandTypes
  type ActualCommandChecker = FireConnectorIfPossibleCommandChecker

  override def when(input: FireConnectorIfPossibleCommand.Input) = new FireConnectorIfPossibleCommandChecker(givenEvents, input, generalPrintList.toList)
}

class FireConnectorIfPossibleCommandChecker(
  givenEvents: List[Event],
  input: FireConnectorIfPossibleCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[FireConnectorIfPossibleCommandTypes](FireConnectorIfPossibleCommand, givenEvents, input, generalPrintList) {

}
