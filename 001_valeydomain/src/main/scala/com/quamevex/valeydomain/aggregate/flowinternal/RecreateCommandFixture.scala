//---------------------------------------------------------------------
// Fixture for testing RecreateCommand
//---------------------------------------------------------------------

package com.quamevex.valeydomain.aggregate.flowinternal

import com.iteration3.smile.test._
import com.iteration3.smile.stream.Event

/**
 * Makes given produce a RecreateCommandGiven, so when accepts only RecreateCommand.Input.
 */
class RecreateCommandFixture extends CommandFixture {
  type GivenType = RecreateCommandGiven
  /**
   * Wraps the events in a List in the order they are passed, and no arguments yields an empty
   * list.
   */
  def given(events: Event*) = new RecreateCommandGiven(List(events: _*))
}

class RecreateCommandGiven(
  givenEvents: List[Event])
  extends CommandGiven {
  type ActualCommandTypes   = RecreateCommandTypes
  type ActualCommandChecker = RecreateCommandChecker
  /**
   * Builds the checker from the stored events, the input and the print list taken as a List.
   */
  override def when(input: RecreateCommand.Input) = new RecreateCommandChecker(givenEvents, input, generalPrintList.toList)
}

class RecreateCommandChecker(
  givenEvents: List[Event],
  input: RecreateCommand.Input,
  generalPrintList: List[ () => Any ])
  extends CommandChecker[RecreateCommandTypes](RecreateCommand, givenEvents, input, generalPrintList)
