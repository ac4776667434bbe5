/*
 * Provides given/when scaffolding for RescueCommand. The fixture turns the prior events into a
 * RescueCommandGiven. Its when call adds an input and builds a RescueCommandChecker that holds the
 * RescueCommand object, the events, the input and the print list.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.quamevex.valeydomain.aggregate.flow.RescueCommand._
import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandFixture, CommandGiven, CommandChecker}

class RescueCommandFixture extends CommandFixture {
  type GivenType = RescueCommandGiven
  /**
   * The varargs events become a List in the order they were given, and no events gives an empty
   * list.
   */
  def given(events: Event*): RescueCommandGiven = new RescueCommandGiven(List(events:_*))
}

class RescueCommandGiven(givenEvents: List[Event])extends CommandGiven {
  type ActualCommandTypes = RescueCommandTypes
  type ActualCommandChecker = RescueCommandChecker

  override def when(input: Input): RescueCommandChecker =
    new RescueCommandChecker(givenEvents: List[Event], input, generalPrintList.toList)
}

class RescueCommandChecker(givenEvents: List[Event], input: RescueCommand.Input, generalPrintList: List[() => Any])
  extends CommandChecker[RescueCommandTypes](RescueCommand, givenEvents, input, generalPrintList) {
}
