/*
 * Builds test fixtures for RemoveTagValueCommand. The fixture's given call collects the prior
 * events, in order, into a RemoveTagValueCommandGiven. That object's when call adds the command
 * input and the print list, then returns a RemoveTagValueCommandChecker built on the
 * RemoveTagValueCommand object.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.quamevex.valeydomain.aggregate.flow.RemoveTagValueCommand._
import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandFixture, CommandGiven, CommandChecker}

class RemoveTagValueCommandFixture extends CommandFixture {
  type GivenType = RemoveTagValueCommandGiven
  def given(events: Event*): RemoveTagValueCommandGiven = new RemoveTagValueCommandGiven(List(events:_*))
}

class RemoveTagValueCommandGiven(givenEvents: List[Event])extends CommandGiven {
  type ActualCommandTypes = RemoveTagValueCommandTypes
  type ActualCommandChecker = RemoveTagValueCommandChecker

  /**
   * The input must be a RemoveTagValueCommand.Input, because that is the parameter type of the
   * checker it is passed to.
   */
  override def when(input: Input): RemoveTagValueCommandChecker =
    new RemoveTagValueCommandChecker(givenEvents: List[Event], input, generalPrintList.toList)
}

class RemoveTagValueCommandChecker(givenEvents: List[Event], input: RemoveTagValueCommand.Input, generalPrintList: List[() => Any])
  extends CommandChecker[RemoveTagValueCommandTypes](RemoveTagValueCommand, givenEvents, input, generalPrintList) {
}
