/*
 * Test fixture for RemoveTagCommand, used as given(events).when(input); its type members tie the
 * Given to RemoveTagCommandTypes and RemoveTagCommandChecker, so when returns the concrete
 * checker.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class RemoveTagCommandFixture extends CommandFixture {
	type GivenType = RemoveTagCommandGiven

	def given(events: Event*) = new RemoveTagCommandGiven(List(events : _*))
}

class RemoveTagCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = RemoveTagCommandTypes
	type ActualCommandChecker  = RemoveTagCommandChecker

	override def when(input: RemoveTagCommand.Input) = new RemoveTagCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * The checker adds nothing of its own; all checking comes from CommandChecker, parameterised with
 * RemoveTagCommand.
 */
class RemoveTagCommandChecker(givenEvents: List[Event], input: RemoveTagCommand.Input, generalPrintList: List[()=>Any]) extends CommandChecker[RemoveTagCommandTypes](RemoveTagCommand, givenEvents, input, generalPrintList)
