/*
 * Supplies the given, when and checker steps for ProceedCommand. Prior events and one Input flow
 * into ProceedCommandChecker, which extends CommandChecker parameterised by ProceedCommandTypes.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}
import com.quamevex.valeydomain.aggregate.task.ProceedCommand.Input

class ProceedCommandFixture extends CommandFixture {
  type GivenType = ProceedCommandGiven
  override def given(events: Event*): ProceedCommandGiven = new ProceedCommandGiven(List(events:_*))
}

class ProceedCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  /**
   * These type members tie the given to ProceedCommandTypes and ProceedCommandChecker, so when
   * returns the concrete checker.
   */
  type ActualCommandTypes = ProceedCommandTypes
  type ActualCommandChecker = ProceedCommandChecker
  override def when(input: Input): ProceedCommandChecker = new ProceedCommandChecker(givenEvents, input, generalPrintList.toList)
}

class ProceedCommandChecker(givenEvents: List[Event], input: Input, generalPrintList: List[() => Any]) extends CommandChecker[ProceedCommandTypes](ProceedCommand, givenEvents, input, generalPrintList)
