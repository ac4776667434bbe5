/*
 * Builds test fixtures for ResetCommand. Events passed to given are kept in a ResetCommandGiven
 * until when supplies the input. The result is a ResetCommandChecker tied to the ResetCommand
 * object.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.quamevex.valeydomain.aggregate.flow.ResetCommand._
import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandFixture, CommandGiven, CommandChecker}

class ResetCommandFixture extends CommandFixture {
  type GivenType = ResetCommandGiven
  def given(events: Event*): ResetCommandGiven = new ResetCommandGiven(List(events:_*))
}

class ResetCommandGiven(givenEvents: List[Event])extends CommandGiven {
  type ActualCommandTypes = ResetCommandTypes
  type ActualCommandChecker = ResetCommandChecker

  /**
   * Hands on the stored events unchanged, together with the inherited print list turned into a
   * List at this call.
   */
  override def when(input: Input): ResetCommandChecker =
    new ResetCommandChecker(givenEvents: List[Event], input, generalPrintList.toList)
}

class ResetCommandChecker(givenEvents: List[Event], input: ResetCommand.Input, generalPrintList: List[() => Any])
  extends CommandChecker[ResetCommandTypes](ResetCommand, givenEvents, input, generalPrintList) {
}
