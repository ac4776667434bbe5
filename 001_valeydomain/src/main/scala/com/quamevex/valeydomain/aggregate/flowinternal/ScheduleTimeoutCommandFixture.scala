/*
 * Builds ScheduleTimeoutCommand tests in two calls. given(events) captures the history first, and
 * when(input) then returns a checker built from that history and the input.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

import com.iteration3.smile.test._
import com.iteration3.smile.stream._

class ScheduleTimeoutCommandFixture extends CommandFixture {
  type GivenType = ScheduleTimeoutCommandGiven
  def given(events:Event*) = new ScheduleTimeoutCommandGiven(List(events:_*))
}

class ScheduleTimeoutCommandGiven(givenEvents:List[Event]) extends CommandGiven {
  /**
   * These type members set the base CommandGiven's types to ScheduleTimeoutCommand's, so when
   * takes only ScheduleTimeoutCommand.Input and returns its matching checker.
   */
  type ActualCommandTypes = ScheduleTimeoutCommandTypes
  type ActualCommandChecker = ScheduleTimeoutCommandChecker
  override def when(input:ScheduleTimeoutCommand.Input) = new ScheduleTimeoutCommandChecker(givenEvents, input, generalPrintList.toList)
}
       
class ScheduleTimeoutCommandChecker(givenEvents:List[Event], input:ScheduleTimeoutCommand.Input, generalPrintList:List[() => Any]) extends CommandChecker[ScheduleTimeoutCommandTypes](ScheduleTimeoutCommand,givenEvents, input, generalPrintList)
