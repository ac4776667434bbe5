/*
 * Supplies the RescueCommand test chain: the fixture's given wraps earlier events in a Given, and
 * its when builds a checker over those events and a RescueCommand input.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class RescueCommandFixture extends CommandFixture {
	type GivenType = RescueCommandGiven

	/**
	 * given must be called before when, because only the returned Given offers when; the events
	 * keep the order in which they were passed.
	 */
	def given(events: Event*) = new RescueCommandGiven(List(events : _*))
}

class RescueCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = RescueCommandTypes
	type ActualCommandChecker  = RescueCommandChecker

	override def when(input: RescueCommand.Input) = new RescueCommandChecker(givenEvents, input, generalPrintList.toList)
}

class RescueCommandChecker(givenEvents: List[Event], input: RescueCommand.Input, generalPrintList: List[()=>Any]) extends CommandChecker[RescueCommandTypes](RescueCommand, givenEvents, input, generalPrintList)
