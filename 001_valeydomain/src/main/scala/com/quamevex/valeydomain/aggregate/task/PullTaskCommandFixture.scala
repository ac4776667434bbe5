/*
 * Connects PullTaskCommand to the test DSL. given wraps the prior events, when adds one Input plus
 * the print functions, and PullTaskCommandChecker delegates to CommandChecker under
 * PullTaskCommandTypes.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.quamevex.valeydomain.aggregate.task.PullTaskCommand.Input

class PullTaskCommandFixture extends CommandFixture {
  type GivenType = PullTaskCommandGiven
  override def given(events: Event*): PullTaskCommandGiven = new PullTaskCommandGiven(List(events:_*))
}

class PullTaskCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = PullTaskCommandTypes
  type ActualCommandChecker = PullTaskCommandChecker
  override def when(input: Input): PullTaskCommandChecker = new PullTaskCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * The checker takes PullTaskCommand as the command and PullTaskCommandTypes as the type argument.
 */
class PullTaskCommandChecker(givenEvents: List[Event], input: Input, generalPrintList: List[() => Any]) extends CommandChecker[PullTaskCommandTypes](PullTaskCommand, givenEvents, input, generalPrintList)
