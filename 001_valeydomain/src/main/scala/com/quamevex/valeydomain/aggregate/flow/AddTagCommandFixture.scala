/*
 * Wires AddTagCommand into the shared test flow. Given stores a list of earlier events, and when
 * combines them with one input into a checker built on CommandChecker.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test._

class AddTagCommandFixture extends CommandFixture {
  type GivenType = AddTagCommandGiven
  def given(events: Event*) = new AddTagCommandGiven(List(events: _*))
}

class AddTagCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = AddTagCommandTypes
  type ActualCommandChecker = AddTagCommandChecker

  /**
   * The print list is turned into a List before it reaches the checker, because the checker's
   * constructor takes List[() => Any].
   */
  override def when(input: AddTagCommand.Input) = new AddTagCommandChecker(givenEvents, input, generalPrintList.toList)
}

class AddTagCommandChecker(
  givenEvents: List[Event],
  input: AddTagCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[AddTagCommandTypes](AddTagCommand, givenEvents, input, generalPrintList) {

}
