/*
 * Gives RemoveTagCommand tests a given/when chain. Prior events become a RemoveTagCommandGiven,
 * and its when call builds a RemoveTagCommandChecker from those events, the input and the print
 * list. The checker targets the RemoveTagCommand object.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.quamevex.valeydomain.aggregate.flow.RemoveTagCommand._
import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandFixture, CommandGiven, CommandChecker}

class RemoveTagCommandFixture extends CommandFixture {
  type GivenType = RemoveTagCommandGiven
  def given(events: Event*): RemoveTagCommandGiven = new RemoveTagCommandGiven(List(events:_*))
}

/**
 * The two type members tell the CommandGiven base which command types and which checker class this
 * given uses. when returns that checker type.
 */
class RemoveTagCommandGiven(givenEvents: List[Event])extends CommandGiven {
  type ActualCommandTypes = RemoveTagCommandTypes
  type ActualCommandChecker = RemoveTagCommandChecker

  override def when(input: Input): RemoveTagCommandChecker =
    new RemoveTagCommandChecker(givenEvents: List[Event], input, generalPrintList.toList)
}

class RemoveTagCommandChecker(givenEvents: List[Event], input: RemoveTagCommand.Input, generalPrintList: List[() => Any])
  extends CommandChecker[RemoveTagCommandTypes](RemoveTagCommand, givenEvents, input, generalPrintList) {
}
