/*
 * Lets tests of ChangePriorityCommand start from a list of events and supply one input through
 * when. The result is a checker built on CommandChecker, with ChangePriorityCommand as the command
 * under test.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test._

class ChangePriorityCommandFixture extends CommandFixture {
  type GivenType = ChangePriorityCommandGiven
  /**
   * The varargs are wrapped into an ordered List, so for example given(a, b) yields List(a, b).
   */
  def given(events: Event*) = new ChangePriorityCommandGiven(List(events: _*))
}

class ChangePriorityCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = ChangePriorityCommandTypes
  type ActualCommandChecker = ChangePriorityCommandChecker

  override def when(input: ChangePriorityCommand.Input) = new ChangePriorityCommandChecker(givenEvents, input, generalPrintList.toList)
}

class ChangePriorityCommandChecker(
  givenEvents: List[Event],
  input: ChangePriorityCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[ChangePriorityCommandTypes](ChangePriorityCommand, givenEvents, input, generalPrintList) {

}
