/*
 * Wires CompleteCommand into a given-when test style. given collects the prior events into a list,
 * when pairs that list with one Input and the print functions, and the checker hands everything to
 * CommandChecker.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.quamevex.valeydomain.aggregate.task.CompleteCommand.Input

class CompleteCommandFixture extends CommandFixture {
  type GivenType = CompleteCommandGiven
  /**
   * Events keep the order in which they are given, and calling given with no arguments yields an
   * empty list.
   */
  override def given(events: Event*): CompleteCommandGiven = new CompleteCommandGiven(List(events:_*))
}

class CompleteCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CompleteCommandTypes
  type ActualCommandChecker = CompleteCommandChecker
  override def when(input: Input): CompleteCommandChecker = new CompleteCommandChecker(givenEvents, input, generalPrintList.toList)
}

class CompleteCommandChecker(givenEvents: List[Event], input: Input, generalPrintList: List[() => Any]) extends CommandChecker[CompleteCommandTypes](CompleteCommand, givenEvents, input, generalPrintList)
