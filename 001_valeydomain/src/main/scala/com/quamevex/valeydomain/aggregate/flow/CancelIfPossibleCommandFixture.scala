/*
 * Supports given-when tests of CancelIfPossibleCommand. It carries a list of events from given to
 * when, where one command input is added and a CancelIfPossibleCommandChecker is returned.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test._

class CancelIfPossibleCommandFixture extends CommandFixture {
  type GivenType = CancelIfPossibleCommandGiven
  def given(events: Event*) = new CancelIfPossibleCommandGiven(List(events: _*))
}

class CancelIfPossibleCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CancelIfPossibleCommandTypes
  type ActualCommandChecker = CancelIfPossibleCommandChecker

  /**
   * Each call to when builds a new checker over the same given events, so one given can be checked
   * against several inputs.
   */
  override def when(input: CancelIfPossibleCommand.Input) = new CancelIfPossibleCommandChecker(givenEvents, input, generalPrintList.toList)
}

class CancelIfPossibleCommandChecker(
  givenEvents: List[Event],
  input: CancelIfPossibleCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[CancelIfPossibleCommandTypes](CancelIfPossibleCommand, givenEvents, input, generalPrintList) {

}
