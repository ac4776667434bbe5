/*
 * Builds given-when test scenarios for DoDeferredTaskCommand in three steps: the fixture's given
 * collects earlier events, the Given's when adds one command input, and the resulting
 * DoDeferredTaskCommandChecker passes DoDeferredTaskCommand, the events, the input and the print
 * list to the generic CommandChecker. The events travel through each stage as the same List.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.smile.test.CommandChecker
import com.iteration3.smile.test.CommandGiven
import com.iteration3.smile.test.CommandFixture

import com.iteration3.smile.stream.Event

//************************************************************************************
//DoDeferredTaskCommandFixture
//************************************************************************************
class DoDeferredTaskCommandFixture extends CommandFixture {

  type GivenType = DoDeferredTaskCommandGiven

  def given(events: Event*) = {
    new DoDeferredTaskCommandGiven(List(events: _*))
  }
}

//************************************************************************************
//DoDeferredTaskCommandGiven
//************************************************************************************
class DoDeferredTaskCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  /**
   * Binds the command's type bundle, the same one that parameterizes CommandChecker below.
   */
  type ActualCommandTypes = DoDeferredTaskCommandTypes

  type ActualCommandChecker = DoDeferredTaskCommandChecker

  override def when(input: DoDeferredTaskCommand.Input) = {
    // The checker receives the events in the same order in which they were passed to given.
    new DoDeferredTaskCommandChecker(givenEvents, input,
      generalPrintList.toList)
  }

}

//************************************************************************************
//DoDeferredTaskCommandChecker
//************************************************************************************
class DoDeferredTaskCommandChecker(
  givenEvents: List[Event],
  input:       DoDeferredTaskCommand.Input,
  generalPrintList: List[Function0[Any]]
)
    extends CommandChecker[DoDeferredTaskCommandTypes](
      DoDeferredTaskCommand,
      givenEvents,
      input,
      generalPrintList: List[Function0[Any]]
    ) {

}
