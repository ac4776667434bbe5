/*
 * Sets up given-when tests for ResetAllCommand: given stores the prior events, when adds the
 * command input, and the result is a checker bound to ResetAllCommand.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

import com.iteration3.smile.test._
import com.iteration3.smile.stream._

class ResetAllCommandFixture extends CommandFixture {
  type GivenType = ResetAllCommandGiven
  /**
   * The varargs become a List in call order, so calling given with no events yields Nil, which is
   * an empty history.
   */
  def given(events:Event*) = new ResetAllCommandGiven(List(events:_*))
}

class ResetAllCommandGiven(givenEvents:List[Event]) extends CommandGiven {
  type ActualCommandTypes = ResetAllCommandTypes
  type ActualCommandChecker = ResetAllCommandChecker
  override def when(input:ResetAllCommand.Input) = new ResetAllCommandChecker(givenEvents, input, generalPrintList.toList)
}
       
class ResetAllCommandChecker(givenEvents:List[Event], input:ResetAllCommand.Input, generalPrintList:List[() => Any]) extends CommandChecker[ResetAllCommandTypes](ResetAllCommand,givenEvents, input, generalPrintList)
