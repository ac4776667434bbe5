/*
 * Sets up given/when tests for StallCommand. The fixture wraps the prior events in a
 * StallCommandGiven, and its when call returns a StallCommandChecker. That checker passes the
 * StallCommand object, the events, the input and the print list to CommandChecker.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.quamevex.valeydomain.aggregate.flow.StallCommand._
import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandFixture, CommandGiven, CommandChecker}

class StallCommandFixture extends CommandFixture {
  type GivenType = StallCommandGiven
  def given(events: Event*): StallCommandGiven = new StallCommandGiven(List(events:_*))
}

class StallCommandGiven(givenEvents: List[Event])extends CommandGiven {
  type ActualCommandTypes = StallCommandTypes
  type ActualCommandChecker = StallCommandChecker

  override def when(input: Input): StallCommandChecker =
    new StallCommandChecker(givenEvents: List[Event], input, generalPrintList.toList)
}

/**
 * The generic parameter StallCommandTypes matches the ActualCommandTypes declared in
 * StallCommandGiven.
 */
class StallCommandChecker(givenEvents: List[Event], input: StallCommand.Input, generalPrintList: List[() => Any])
  extends CommandChecker[StallCommandTypes](StallCommand, givenEvents, input, generalPrintList) {
}
