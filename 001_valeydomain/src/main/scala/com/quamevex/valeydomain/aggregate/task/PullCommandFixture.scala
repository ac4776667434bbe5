/*
 * Given-when-check entry point for PullCommand. The fixture stores prior events, the given builds
 * a checker from them and one Input, and the checker extends CommandChecker typed with
 * PullCommandTypes.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.quamevex.valeydomain.aggregate.task.PullCommand.Input

class PullCommandFixture extends CommandFixture {
  type GivenType = PullCommandGiven
  override def given(events: Event*): PullCommandGiven = new PullCommandGiven(List(events:_*))
}

class PullCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = PullCommandTypes
  type ActualCommandChecker = PullCommandChecker
  /**
   * generalPrintList is converted with toList before it reaches the checker.
   */
  override def when(input: Input): PullCommandChecker = new PullCommandChecker(givenEvents, input, generalPrintList.toList)
}

class PullCommandChecker(givenEvents: List[Event], input: Input, generalPrintList: List[() => Any]) extends CommandChecker[PullCommandTypes](PullCommand, givenEvents, input, generalPrintList)
