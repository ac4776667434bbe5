/*
 * Provides a given-when fixture for CreateCommand. Prior events flow from given into the given
 * object, and when then pairs them with a CreateCommand input inside a CreateCommandChecker.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test._

class CreateCommandFixture extends CommandFixture {
  type GivenType = CreateCommandGiven

  /**
   * A call with no arguments gives an empty event list.
   */
  def given(events: Event*) = new CreateCommandGiven(List(events: _*))
}

class CreateCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CreateCommandTypes
  type ActualCommandChecker = CreateCommandChecker

  override def when(input: CreateCommand.Input) = new CreateCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * The checker adds nothing of its own, and CommandChecker receives the CreateCommand object
 * itself.
 */
class CreateCommandChecker(
  givenEvents: List[Event],
  input: CreateCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[CreateCommandTypes](CreateCommand, givenEvents, input, generalPrintList) {

}
