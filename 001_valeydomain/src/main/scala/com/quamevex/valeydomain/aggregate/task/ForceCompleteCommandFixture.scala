/*
 * Builds ForceCompleteCommand test cases. given stores the preceding events, when adds a single
 * Input and the print functions, and ForceCompleteCommandChecker forwards all of these to
 * CommandChecker with ForceCompleteCommand.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.quamevex.valeydomain.aggregate.task.ForceCompleteCommand.Input

class ForceCompleteCommandFixture extends CommandFixture {
  type GivenType = ForceCompleteCommandGiven
  /**
   * The variadic events are turned into a List in order, and that List is shared by every checker
   * this given creates.
   */
  override def given(events: Event*): ForceCompleteCommandGiven = new ForceCompleteCommandGiven(List(events:_*))
}

class ForceCompleteCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = ForceCompleteCommandTypes
  type ActualCommandChecker = ForceCompleteCommandChecker
  override def when(input: Input): ForceCompleteCommandChecker = new ForceCompleteCommandChecker(givenEvents, input, generalPrintList.toList)
}

class ForceCompleteCommandChecker(givenEvents: List[Event], input: Input, generalPrintList: List[() => Any]) extends CommandChecker[ForceCompleteCommandTypes](ForceCompleteCommand, givenEvents, input, generalPrintList)
