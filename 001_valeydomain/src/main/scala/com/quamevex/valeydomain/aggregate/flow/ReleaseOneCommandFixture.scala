/*
 * Sets up given/when tests for ReleaseOneCommand. The fixture collects the starting events, and
 * the given object's when call pairs them with an input. The resulting ReleaseOneCommandChecker
 * passes both, together with the print list, to the generic CommandChecker.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.quamevex.valeydomain.aggregate.flow.ReleaseOneCommand._
import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandFixture, CommandGiven, CommandChecker}

class ReleaseOneCommandFixture extends CommandFixture {
  type GivenType = ReleaseOneCommandGiven
  def given(events: Event*): ReleaseOneCommandGiven = new ReleaseOneCommandGiven(List(events:_*))
}

class ReleaseOneCommandGiven(givenEvents: List[Event])extends CommandGiven {
  type ActualCommandTypes = ReleaseOneCommandTypes
  type ActualCommandChecker = ReleaseOneCommandChecker

  override def when(input: Input): ReleaseOneCommandChecker =
    new ReleaseOneCommandChecker(givenEvents: List[Event], input, generalPrintList.toList)
}

/**
 * Fixes the generic CommandChecker to ReleaseOneCommandTypes and passes it the ReleaseOneCommand
 * object, plus the events, input and print list exactly as received.
 */
class ReleaseOneCommandChecker(givenEvents: List[Event], input: ReleaseOneCommand.Input, generalPrintList: List[() => Any])
  extends CommandChecker[ReleaseOneCommandTypes](ReleaseOneCommand, givenEvents, input, generalPrintList) {
}
