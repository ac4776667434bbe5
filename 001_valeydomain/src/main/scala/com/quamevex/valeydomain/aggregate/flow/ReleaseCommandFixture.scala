/*
 * Builds test scaffolding for ReleaseCommand. Prior events pass from the fixture into a
 * ReleaseCommandGiven. Its when call then adds the command input and the inherited print list, and
 * builds a ReleaseCommandChecker around the ReleaseCommand object.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.quamevex.valeydomain.aggregate.flow.ReleaseCommand._
import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandFixture, CommandGiven, CommandChecker}

class ReleaseCommandFixture extends CommandFixture {
  type GivenType = ReleaseCommandGiven
  def given(events: Event*): ReleaseCommandGiven = new ReleaseCommandGiven(List(events:_*))
}

class ReleaseCommandGiven(givenEvents: List[Event])extends CommandGiven {
  type ActualCommandTypes = ReleaseCommandTypes
  type ActualCommandChecker = ReleaseCommandChecker

  /**
   * The print list inherited from CommandGiven is turned into a List with toList when this method
   * is called.
   */
  override def when(input: Input): ReleaseCommandChecker =
    new ReleaseCommandChecker(givenEvents: List[Event], input, generalPrintList.toList)
}

class ReleaseCommandChecker(givenEvents: List[Event], input: ReleaseCommand.Input, generalPrintList: List[() => Any])
  extends CommandChecker[ReleaseCommandTypes](ReleaseCommand, givenEvents, input, generalPrintList) {
}
