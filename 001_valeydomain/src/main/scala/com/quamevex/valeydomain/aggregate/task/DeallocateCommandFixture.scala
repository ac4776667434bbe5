/*
 * Given-when harness for DeallocateCommand. The varargs events become a list inside
 * DeallocateCommandGiven, and when builds a checker from those events, the Input and a List copy
 * of generalPrintList.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.quamevex.valeydomain.aggregate.task.DeallocateCommand.Input

class DeallocateCommandFixture extends CommandFixture {
  type GivenType = DeallocateCommandGiven
  override def given(events: Event*): DeallocateCommandGiven = new DeallocateCommandGiven(List(events:_*))
}

class DeallocateCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = DeallocateCommandTypes
  type ActualCommandChecker = DeallocateCommandChecker
  /**
   * The checker is bound to DeallocateCommand.Input, the type imported above.
   */
  override def when(input: Input): DeallocateCommandChecker = new DeallocateCommandChecker(givenEvents, input, generalPrintList.toList)
}

class DeallocateCommandChecker(givenEvents: List[Event], input: Input, generalPrintList: List[() => Any]) extends CommandChecker[DeallocateCommandTypes](DeallocateCommand, givenEvents, input, generalPrintList)
