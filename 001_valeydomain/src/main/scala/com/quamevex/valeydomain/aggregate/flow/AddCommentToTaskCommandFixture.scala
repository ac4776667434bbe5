/*
 * Builds given-when checks for AddCommentToTaskCommand. The events passed to given become the
 * starting history, and when adds the command input and returns a checker bound to
 * AddCommentToTaskCommand.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test._

class AddCommentToTaskCommandFixture extends CommandFixture {
  type GivenType = AddCommentToTaskCommandGiven
  def given(events: Event*) = new AddCommentToTaskCommandGiven(List(events: _*))
}

/**
 * The two type members tie this given to the AddCommentToTask command types and checker, matching
 * the parameter and result types of when below.
 */
class AddCommentToTaskCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = AddCommentToTaskCommandTypes
  type ActualCommandChecker = AddCommentToTaskCommandChecker

  override def when(input: AddCommentToTaskCommand.Input) = new AddCommentToTaskCommandChecker(givenEvents, input, generalPrintList.toList)
}

class AddCommentToTaskCommandChecker(
  givenEvents: List[Event],
  input: AddCommentToTaskCommand.Input,
  generalPrintList: List[() => Any]
) extends CommandChecker[AddCommentToTaskCommandTypes](AddCommentToTaskCommand, givenEvents, input, generalPrintList) {

}
