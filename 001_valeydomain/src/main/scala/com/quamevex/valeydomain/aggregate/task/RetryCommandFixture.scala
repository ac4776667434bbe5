/*
 * Given–when fixture for RetryCommand: given turns the event arguments into a List, and when
 * bundles that list, the input and the print list into a checker for RetryCommand.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class RetryCommandFixture extends CommandFixture {
	type GivenType = RetryCommandGiven

	def given(events: Event*) = new RetryCommandGiven(List(events : _*))
}

class RetryCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	/**
	 * These type members fix the command types and the checker class that this Given's when
	 * returns.
	 */
	type ActualCommandTypes = RetryCommandTypes
	type ActualCommandChecker  = RetryCommandChecker

	override def when(input: RetryCommand.Input) = new RetryCommandChecker(givenEvents, input, generalPrintList.toList)
}

class RetryCommandChecker(givenEvents: List[Event], input: RetryCommand.Input, generalPrintList: List[()=>Any]) extends CommandChecker[RetryCommandTypes](RetryCommand, givenEvents, input, generalPrintList)
