/*
 * Chains the test steps for SatisfyTimeoutCommand: the fixture collects prior events, and the
 * given object holds them until when supplies an input. The checker it returns carries the events,
 * the input and the print list into CommandChecker.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

import com.iteration3.smile.test._
import com.iteration3.smile.stream._

class SatisfyTimeoutCommandFixture extends CommandFixture {
  type GivenType = SatisfyTimeoutCommandGiven
  def given(events:Event*) = new SatisfyTimeoutCommandGiven(List(events:_*))
}

class SatisfyTimeoutCommandGiven(givenEvents:List[Event]) extends CommandGiven {
  type ActualCommandTypes = SatisfyTimeoutCommandTypes
  type ActualCommandChecker = SatisfyTimeoutCommandChecker
  /**
   * generalPrintList is inherited from CommandGiven and is passed on as a List, because the
   * checker's constructor takes that type.
   */
  override def when(input:SatisfyTimeoutCommand.Input) = new SatisfyTimeoutCommandChecker(givenEvents, input, generalPrintList.toList)
}
       
class SatisfyTimeoutCommandChecker(givenEvents:List[Event], input:SatisfyTimeoutCommand.Input, generalPrintList:List[() => Any]) extends CommandChecker[SatisfyTimeoutCommandTypes](SatisfyTimeoutCommand,givenEvents, input, generalPrintList)
