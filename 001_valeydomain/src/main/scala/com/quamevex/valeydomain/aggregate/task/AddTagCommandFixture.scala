/*
 * Gives AddTagCommand tests a given-then-when path. The fixture wraps the events, the given object
 * pairs them with an input, and the checker receives both.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.test._
import com.iteration3.smile.stream._

class AddTagCommandFixture extends CommandFixture {
  type GivenType = AddTagCommandGiven
  def given(events:Event*) = new AddTagCommandGiven(List(events:_*))
}

class AddTagCommandGiven(givenEvents:List[Event]) extends CommandGiven {
  type ActualCommandTypes = AddTagCommandTypes
  type ActualCommandChecker = AddTagCommandChecker
  /**
   * Each call builds a new checker from the same stored events, so one given object can test
   * several inputs.
   */
  override def when(input:AddTagCommand.Input) = new AddTagCommandChecker(givenEvents, input, generalPrintList.toList)
}
       
class AddTagCommandChecker(givenEvents:List[Event], input:AddTagCommand.Input, generalPrintList:List[() => Any]) extends CommandChecker[AddTagCommandTypes](AddTagCommand,givenEvents, input, generalPrintList)
