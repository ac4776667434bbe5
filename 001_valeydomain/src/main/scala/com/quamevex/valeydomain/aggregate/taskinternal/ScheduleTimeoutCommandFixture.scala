/*
 * Given-when test wiring for ScheduleTimeoutCommand. A fixture turns prior events into a given,
 * the given's when attaches a single command input, and the resulting checker passes everything to
 * the generic CommandChecker for this command.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.smile.stream.Event

class ScheduleTimeoutCommandFixture extends com.iteration3.smile.test.CommandFixture {

  def given(events: Event*): ScheduleTimeoutCommandGiven =
    new ScheduleTimeoutCommandGiven(List(events: _*))

  type GivenType = ScheduleTimeoutCommandGiven
}

class ScheduleTimeoutCommandGiven(givenEvents: List[Event])
    extends com.iteration3.smile.test.CommandGiven {

  type ActualCommandTypes = ScheduleTimeoutCommandTypes
  type ActualCommandChecker = ScheduleTimeoutCommandChecker

  /**
   * The print list comes from the inherited generalPrintList and is handed on as a List, the form
   * the checker's constructor requires.
   */
  override def when(input: ScheduleTimeoutCommand.Input): ScheduleTimeoutCommandChecker =
    new ScheduleTimeoutCommandChecker(
      givenEvents,
      input,
      generalPrintList.toList
    )
}

class ScheduleTimeoutCommandChecker(givenEvents: List[Event],
                                    input: ScheduleTimeoutCommand.Input,
                                    generalPrintList: List[() => Any])
    extends com.iteration3.smile.test.CommandChecker[
      ScheduleTimeoutCommandTypes](ScheduleTimeoutCommand,
                                   givenEvents,
                                   input,
                                   generalPrintList) {}
