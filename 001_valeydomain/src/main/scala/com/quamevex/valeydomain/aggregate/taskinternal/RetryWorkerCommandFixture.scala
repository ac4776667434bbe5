/*
 * Sets up given-then-when tests for RetryWorkerCommand. The fixture wraps prior events in a given,
 * the given pairs them with one command input, and the checker hands all of it to the generic
 * CommandChecker.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.smile.stream.Event

class RetryWorkerCommandFixture extends com.iteration3.smile.test.CommandFixture {

  /**
   * Events stay in call order, and given() with no arguments gives an empty event list.
   */
  def given(events: Event*): RetryWorkerCommandGiven =
    new RetryWorkerCommandGiven(List(events: _*))

  type GivenType = RetryWorkerCommandGiven
}

class RetryWorkerCommandGiven(givenEvents: List[Event])
    extends com.iteration3.smile.test.CommandGiven {

  type ActualCommandTypes = RetryWorkerCommandTypes
  type ActualCommandChecker = RetryWorkerCommandChecker

  override def when(input: RetryWorkerCommand.Input): RetryWorkerCommandChecker =
    new RetryWorkerCommandChecker(
      givenEvents,
      input,
      generalPrintList.toList
    )
}

class RetryWorkerCommandChecker(givenEvents: List[Event],
                                input: RetryWorkerCommand.Input,
                                generalPrintList: List[() => Any])
    extends com.iteration3.smile.test.CommandChecker[RetryWorkerCommandTypes](
      RetryWorkerCommand,
      givenEvents,
      input,
      generalPrintList
    ) {}
