/*
 * Builds given/when test fixtures for RecheckCommand. The fixture wraps prior events in a
 * RecheckCommandGiven. Its when call adds a command input and returns a RecheckCommandChecker tied
 * to the RecheckCommand object, so tests call given first and then when.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.quamevex.valeydomain.aggregate.flow.RecheckCommand._
import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandFixture, CommandGiven, CommandChecker}

class RecheckCommandFixture extends CommandFixture {
  type GivenType = RecheckCommandGiven
  /**
   * The events stay in argument order, and calling given() with no events gives an empty history.
   */
  def given(events: Event*): RecheckCommandGiven = new RecheckCommandGiven(List(events:_*))
}

class RecheckCommandGiven(givenEvents: List[Event])extends CommandGiven {
  type ActualCommandTypes = RecheckCommandTypes
  type ActualCommandChecker = RecheckCommandChecker

  override def when(input: Input): RecheckCommandChecker =
    new RecheckCommandChecker(givenEvents: List[Event], input, generalPrintList.toList)
}

class RecheckCommandChecker(givenEvents: List[Event], input: RecheckCommand.Input, generalPrintList: List[() => Any])
  extends CommandChecker[RecheckCommandTypes](RecheckCommand, givenEvents, input, generalPrintList) {
}
