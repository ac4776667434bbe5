/*
 * Provides the test chain for CancelIfPossibleCommand. given wraps the prior events, and when
 * joins them with one input to build a checker that is tied to this command.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.test._
import com.iteration3.smile.stream._

class CancelIfPossibleCommandFixture extends CommandFixture {
  type GivenType = CancelIfPossibleCommandGiven
  def given(events:Event*) = new CancelIfPossibleCommandGiven(List(events:_*))
}

class CancelIfPossibleCommandGiven(givenEvents:List[Event]) extends CommandGiven {
  type ActualCommandTypes = CancelIfPossibleCommandTypes
  type ActualCommandChecker = CancelIfPossibleCommandChecker
  /**
   * The return type is CancelIfPossibleCommandChecker, which matches the ActualCommandChecker set
   * above.
   */
  override def when(input:CancelIfPossibleCommand.Input) = new CancelIfPossibleCommandChecker(givenEvents, input, generalPrintList.toList)
}
       
/**
 * The command object and CancelIfPossibleCommandTypes go to CommandChecker together, so its type
 * argument matches the command being tested.
 */
class CancelIfPossibleCommandChecker(givenEvents:List[Event], input:CancelIfPossibleCommand.Input, generalPrintList:List[() => Any]) extends CommandChecker[CancelIfPossibleCommandTypes](CancelIfPossibleCommand,givenEvents, input, generalPrintList)
