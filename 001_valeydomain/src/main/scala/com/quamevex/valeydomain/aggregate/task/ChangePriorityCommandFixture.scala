/*
 * Sets up ChangePriorityCommand tests. The fixture turns the events into a given object, and that
 * object's when returns a checker holding the events, the input and the print list.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.test._
import com.iteration3.smile.stream._

class ChangePriorityCommandFixture extends CommandFixture {
  type GivenType = ChangePriorityCommandGiven
  def given(events:Event*) = new ChangePriorityCommandGiven(List(events:_*))
}

class ChangePriorityCommandGiven(givenEvents:List[Event]) extends CommandGiven {
  type ActualCommandTypes = ChangePriorityCommandTypes
  type ActualCommandChecker = ChangePriorityCommandChecker
  override def when(input:ChangePriorityCommand.Input) = new ChangePriorityCommandChecker(givenEvents, input, generalPrintList.toList)
}
       
/**
 * The checker passes its three constructor values and ChangePriorityCommand straight on to
 * CommandChecker, with ChangePriorityCommandTypes as the type argument.
 */
class ChangePriorityCommandChecker(givenEvents:List[Event], input:ChangePriorityCommand.Input, generalPrintList:List[() => Any]) extends CommandChecker[ChangePriorityCommandTypes](ChangePriorityCommand,givenEvents, input, generalPrintList)
