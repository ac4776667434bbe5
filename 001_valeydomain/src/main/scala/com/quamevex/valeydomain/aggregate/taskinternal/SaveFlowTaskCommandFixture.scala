/*
 * Gives SaveFlowTaskCommand a given-when test harness. The fixture collects prior events, when
 * combines them with one command input, and the result goes with the command object to the generic
 * CommandChecker typed by SaveFlowTaskCommandTypes.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.smile.stream.Event

class SaveFlowTaskCommandFixture extends com.iteration3.smile.test.CommandFixture {

  def given(events: Event*): SaveFlowTaskCommandGiven =
    new SaveFlowTaskCommandGiven(List(events: _*))

  type GivenType = SaveFlowTaskCommandGiven
}

class SaveFlowTaskCommandGiven(givenEvents: List[Event])
    extends com.iteration3.smile.test.CommandGiven {

  type ActualCommandTypes = SaveFlowTaskCommandTypes
  type ActualCommandChecker = SaveFlowTaskCommandChecker

  /**
   * Each call builds a fresh checker over the same immutable given events, so one given can be
   * reused for several inputs.
   */
  override def when(input: SaveFlowTaskCommand.Input): SaveFlowTaskCommandChecker =
    new SaveFlowTaskCommandChecker(
      givenEvents,
      input,
      generalPrintList.toList
    )
}

class SaveFlowTaskCommandChecker(givenEvents: List[Event],
                                 input: SaveFlowTaskCommand.Input,
                                 generalPrintList: List[() => Any])
    extends com.iteration3.smile.test.CommandChecker[SaveFlowTaskCommandTypes](
      SaveFlowTaskCommand,
      givenEvents,
      input,
      generalPrintList
    ) {}
