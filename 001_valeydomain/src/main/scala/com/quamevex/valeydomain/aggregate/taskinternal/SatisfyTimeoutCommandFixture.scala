/*
 * Test wiring for SatisfyTimeoutCommand in three steps: fixture, then given, then checker. when
 * exists only on the given, so a test must supply its prior events before it can name the command
 * input to check.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.smile.stream.Event

class SatisfyTimeoutCommandFixture extends com.iteration3.smile.test.CommandFixture {

  def given(events: Event*): SatisfyTimeoutCommandGiven =
    new SatisfyTimeoutCommandGiven(List(events: _*))

  type GivenType = SatisfyTimeoutCommandGiven
}

class SatisfyTimeoutCommandGiven(givenEvents: List[Event])
    extends com.iteration3.smile.test.CommandGiven {

  /**
   * These bind the framework's abstract types to this command. The when below matches them by
   * taking SatisfyTimeoutCommand.Input and returning its own checker.
   */
  type ActualCommandTypes = SatisfyTimeoutCommandTypes
  type ActualCommandChecker = SatisfyTimeoutCommandChecker

  override def when(input: SatisfyTimeoutCommand.Input): SatisfyTimeoutCommandChecker =
    new SatisfyTimeoutCommandChecker(
      givenEvents,
      input,
      generalPrintList.toList
    )
}

class SatisfyTimeoutCommandChecker(givenEvents: List[Event],
                                   input: SatisfyTimeoutCommand.Input,
                                   generalPrintList: List[() => Any])
    extends com.iteration3.smile.test.CommandChecker[
      SatisfyTimeoutCommandTypes](SatisfyTimeoutCommand,
                                  givenEvents,
                                  input,
                                  generalPrintList) {}
