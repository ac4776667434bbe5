/*
 * Test scaffolding for CompleteIfPossibleCommand. The fixture captures prior events, the given
 * step accepts one Input, and the checker passes the command object, events, input and print
 * functions to CommandChecker under CompleteIfPossibleCommandTypes.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.quamevex.valeydomain.aggregate.task.CompleteIfPossibleCommand.Input

class CompleteIfPossibleCommandFixture extends CommandFixture {
  type GivenType = CompleteIfPossibleCommandGiven
  override def given(events: Event*): CompleteIfPossibleCommandGiven = new CompleteIfPossibleCommandGiven(List(events:_*))
}

class CompleteIfPossibleCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CompleteIfPossibleCommandTypes
  type ActualCommandChecker = CompleteIfPossibleCommandChecker
  /**
   * The type members above fix the checker type that when returns, so tests see
   * CompleteIfPossibleCommandChecker rather than a generic one.
   */
  override def when(input: Input): CompleteIfPossibleCommandChecker = new CompleteIfPossibleCommandChecker(givenEvents, input, generalPrintList.toList)
}

class CompleteIfPossibleCommandChecker(givenEvents: List[Event], input: Input, generalPrintList: List[() => Any]) extends CommandChecker[CompleteIfPossibleCommandTypes](CompleteIfPossibleCommand, givenEvents, input, generalPrintList)
