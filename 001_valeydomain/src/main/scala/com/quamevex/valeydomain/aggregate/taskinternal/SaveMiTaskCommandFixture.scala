/*
 * Harness for testing SaveMiTaskCommand against earlier events. The fixture records them, when
 * adds the command input, and the checker forwards events, input and print list to the shared
 * CommandChecker base.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.smile.stream.Event

class SaveMiTaskCommandFixture extends com.iteration3.smile.test.CommandFixture {

  def given(events: Event*): SaveMiTaskCommandGiven =
    new SaveMiTaskCommandGiven(List(events: _*))

  type GivenType = SaveMiTaskCommandGiven
}

class SaveMiTaskCommandGiven(givenEvents: List[Event])
    extends com.iteration3.smile.test.CommandGiven {

  type ActualCommandTypes = SaveMiTaskCommandTypes
  type ActualCommandChecker = SaveMiTaskCommandChecker

  override def when(input: SaveMiTaskCommand.Input): SaveMiTaskCommandChecker =
    new SaveMiTaskCommandChecker(
      givenEvents,
      input,
      generalPrintList.toList
    )
}

/**
 * Adds no members of its own; all checking comes from the CommandChecker base, fixed here to
 * SaveMiTaskCommand and its types.
 */
class SaveMiTaskCommandChecker(givenEvents: List[Event],
                               input: SaveMiTaskCommand.Input,
                               generalPrintList: List[() => Any])
    extends com.iteration3.smile.test.CommandChecker[SaveMiTaskCommandTypes](
      SaveMiTaskCommand,
      givenEvents,
      input,
      generalPrintList
    ) {}
