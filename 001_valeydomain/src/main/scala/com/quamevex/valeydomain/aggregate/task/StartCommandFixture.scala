/*
 * Fixture for StartCommand tests: a StartCommandGiven holds the earlier events and, through when,
 * creates a StartCommandChecker that passes StartCommand, the events, the input and the print list
 * on to CommandChecker.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class StartCommandFixture extends CommandFixture {
	type GivenType = StartCommandGiven

	def given(events: Event*) = new StartCommandGiven(List(events : _*))
}

class StartCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = StartCommandTypes
	type ActualCommandChecker  = StartCommandChecker

	/**
	 * Calling when more than once on the same Given yields separate checkers over the same events.
	 */
	override def when(input: StartCommand.Input) = new StartCommandChecker(givenEvents, input, generalPrintList.toList)
}

class StartCommandChecker(givenEvents: List[Event], input: StartCommand.Input, generalPrintList: List[()=>Any]) extends CommandChecker[StartCommandTypes](StartCommand, givenEvents, input, generalPrintList)
