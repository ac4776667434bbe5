/*
 * Lets tests state prior events for DeallocateAllCommand, supply one Input through when, and check
 * the result with a CommandChecker typed by DeallocateAllCommandTypes.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.quamevex.valeydomain.aggregate.task.DeallocateAllCommand.Input

class DeallocateAllCommandFixture extends CommandFixture {
  type GivenType = DeallocateAllCommandGiven
  override def given(events: Event*): DeallocateAllCommandGiven = new DeallocateAllCommandGiven(List(events:_*))
}

class DeallocateAllCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = DeallocateAllCommandTypes
  type ActualCommandChecker = DeallocateAllCommandChecker
  override def when(input: Input): DeallocateAllCommandChecker = new DeallocateAllCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * The command object and the type argument must belong to the same command, here
 * DeallocateAllCommand and DeallocateAllCommandTypes, so that the Input type lines up.
 */
class DeallocateAllCommandChecker(givenEvents: List[Event], input: Input, generalPrintList: List[() => Any]) extends CommandChecker[DeallocateAllCommandTypes](DeallocateAllCommand, givenEvents, input, generalPrintList)
