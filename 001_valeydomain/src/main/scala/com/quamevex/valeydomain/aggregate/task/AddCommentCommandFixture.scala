/*
 * Lets tests state an event history for AddCommentCommand and then an input, yielding a checker
 * over both. given has to come before when, since the events reach the checker only through the
 * given object.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.test._
import com.iteration3.smile.stream._

class AddCommentCommandFixture extends CommandFixture {
  type GivenType = AddCommentCommandGiven
  def given(events:Event*) = new AddCommentCommandGiven(List(events:_*))
}

class AddCommentCommandGiven(givenEvents:List[Event]) extends CommandGiven {
  type ActualCommandTypes = AddCommentCommandTypes
  type ActualCommandChecker = AddCommentCommandChecker
  override def when(input:AddCommentCommand.Input) = new AddCommentCommandChecker(givenEvents, input, generalPrintList.toList)
}
       
/**
 * The AddCommentCommand object is passed as the command under test, with AddCommentCommandTypes as
 * the type argument, so the command and types match.
 */
class AddCommentCommandChecker(givenEvents:List[Event], input:AddCommentCommand.Input, generalPrintList:List[() => Any]) extends CommandChecker[AddCommentCommandTypes](AddCommentCommand,givenEvents, input, generalPrintList)
