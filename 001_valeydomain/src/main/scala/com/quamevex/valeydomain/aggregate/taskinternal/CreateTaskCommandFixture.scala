/*
 * Builds given-when test scenarios for CreateTaskCommand: given wraps prior events in a
 * CreateTaskCommandGiven, whose when pairs them with one command input and returns a
 * CreateTaskCommandChecker. The checker hands the command object, the events, the input and the
 * print list to the generic CommandChecker, so given has to be called before when.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.smile.test.CommandChecker
import com.iteration3.smile.test.CommandGiven
import com.iteration3.smile.test.CommandFixture

import com.iteration3.smile.stream.Event

//************************************************************************************
//CreateTaskCommandFixture
//************************************************************************************
class CreateTaskCommandFixture extends CommandFixture {

  /**
   * Fixes the concrete Given class that given returns.
   */
  type GivenType = CreateTaskCommandGiven

  def given(events: Event*) = {
    // The varargs become an immutable List, so calling given with no events yields an empty
    // history.
    new CreateTaskCommandGiven(List(events: _*))
  }
}

//************************************************************************************
//CreateTaskCommandGiven
//************************************************************************************
class CreateTaskCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = CreateTaskCommandTypes

  type ActualCommandChecker = CreateTaskCommandChecker

  /**
   * generalPrintList is inherited from CommandGiven and is turned into a List here, at the moment
   * when is called.
   */
  override def when(input: CreateTaskCommand.Input) = {
    new CreateTaskCommandChecker(givenEvents, input,
      generalPrintList.toList)
  }

}

//************************************************************************************
//CreateTaskCommandChecker
//************************************************************************************
class CreateTaskCommandChecker(
  givenEvents: List[Event],
  input:       CreateTaskCommand.Input,
  generalPrintList: List[Function0[Any]]
)
    extends CommandChecker[CreateTaskCommandTypes](
      CreateTaskCommand,
      givenEvents,
      input,
      generalPrintList: List[Function0[Any]]
    ) {

}
