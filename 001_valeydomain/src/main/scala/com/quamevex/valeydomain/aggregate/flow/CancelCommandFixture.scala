/*
 * Provides test scaffolding for CancelCommand. The fixture collects prior events, the given
 * accepts one CancelCommand input, and the checker forwards events, input and print list to
 * CommandChecker along with the CancelCommand object.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test._

class CancelCommandFixture extends CommandFixture {
  type GivenType = CancelCommandGiven
  def given(events: Event*) = new CancelCommandGiven(List(events: _*))
}

class CancelCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CancelCommandTypes
  type ActualCommandChecker = CancelCommandChecker

  override def when(input: CancelCommand.Input) = new CancelCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * The body is empty, so all checking behaviour comes from CommandChecker.
 */
class CancelCommandChecker(
  givenEvents: List[Event],
  input: CancelCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[CancelCommandTypes](CancelCommand, givenEvents, input, generalPrintList) {

}
