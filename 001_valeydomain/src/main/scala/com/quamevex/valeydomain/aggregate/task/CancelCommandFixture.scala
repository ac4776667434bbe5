/*
 * Sets up given-when tests for CancelCommand: prior events go in first, and when then adds the
 * input and returns a checker over both.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.test._
import com.iteration3.smile.stream._

class CancelCommandFixture extends CommandFixture {
  type GivenType = CancelCommandGiven
  /**
   * The events passed are kept in their given order inside a List; an empty call gives an empty
   * List.
   */
  def given(events:Event*) = new CancelCommandGiven(List(events:_*))
}

class CancelCommandGiven(givenEvents:List[Event]) extends CommandGiven {
  type ActualCommandTypes = CancelCommandTypes
  type ActualCommandChecker = CancelCommandChecker
  override def when(input:CancelCommand.Input) = new CancelCommandChecker(givenEvents, input, generalPrintList.toList)
}
       
class CancelCommandChecker(givenEvents:List[Event], input:CancelCommand.Input, generalPrintList:List[() => Any]) extends CommandChecker[CancelCommandTypes](CancelCommand,givenEvents, input, generalPrintList)
