/*
 * Test harness for PullAnyCommand. Given events are listed in order, when takes one
 * PullAnyCommand.Input, and the checker hands command, events, input and print functions to
 * CommandChecker.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.quamevex.valeydomain.aggregate.task.PullAnyCommand.Input

class PullAnyCommandFixture extends CommandFixture {
  type GivenType = PullAnyCommandGiven
  override def given(events: Event*): PullAnyCommandGiven = new PullAnyCommandGiven(List(events:_*))
}

class PullAnyCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = PullAnyCommandTypes
  type ActualCommandChecker = PullAnyCommandChecker
  override def when(input: Input): PullAnyCommandChecker = new PullAnyCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * PullAnyCommand and PullAnyCommandTypes are passed together so that the checker's input type
 * matches the command's.
 */
class PullAnyCommandChecker(givenEvents: List[Event], input: Input, generalPrintList: List[() => Any]) extends CommandChecker[PullAnyCommandTypes](PullAnyCommand, givenEvents, input, generalPrintList)
