/*
 * Chains RecheckCommand test setup: given collects the earlier events, and when attaches the input
 * and hands both to CommandChecker together with RecheckCommand.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class RecheckCommandFixture extends CommandFixture {
	type GivenType = RecheckCommandGiven

	def given(events: Event*) = new RecheckCommandGiven(List(events : _*))
}

class RecheckCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = RecheckCommandTypes
	type ActualCommandChecker  = RecheckCommandChecker

	/**
	 * The inherited generalPrintList is converted to a List before it is passed to the checker
	 * along with the given events and the input.
	 */
	override def when(input: RecheckCommand.Input) = new RecheckCommandChecker(givenEvents, input, generalPrintList.toList)
}

class RecheckCommandChecker(givenEvents: List[Event], input: RecheckCommand.Input, generalPrintList: List[()=>Any]) extends CommandChecker[RecheckCommandTypes](RecheckCommand, givenEvents, input, generalPrintList)
