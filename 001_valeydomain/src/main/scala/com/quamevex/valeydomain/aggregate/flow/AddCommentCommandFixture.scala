/*
 * Sets up a given-when check for AddCommentCommand. The fixture turns prior events into a given,
 * and its when pairs them with one command input to build a checker that hands both to
 * CommandChecker.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test._

class AddCommentCommandFixture extends CommandFixture {
  type GivenType = AddCommentCommandGiven
  /**
   * The list keeps the events in the order they were passed, and calling given() with no events
   * yields an empty list.
   */
  def given(events: Event*) = new AddCommentCommandGiven(List(events: _*))
}

class AddCommentCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = AddCommentCommandTypes
  type ActualCommandChecker = AddCommentCommandChecker

  override def when(input: AddCommentCommand.Input) = new AddCommentCommandChecker(givenEvents, input, generalPrintList.toList)
}

class AddCommentCommandChecker(
  givenEvents: List[Event],
  input: AddCommentCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[AddCommentCommandTypes](AddCommentCommand, givenEvents, input, generalPrintList) {

}
