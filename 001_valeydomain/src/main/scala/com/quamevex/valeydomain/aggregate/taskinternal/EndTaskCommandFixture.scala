/*
 * Builds given-when test fixtures for EndTaskCommand: given takes prior events, when pairs them
 * with a command input, and the checker passes both to the shared CommandChecker.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.smile.test._
import com.iteration3.smile.stream.Event

class EndTaskCommandFixture extends CommandFixture {
	type GivenType = EndTaskCommandGiven

	def given(events: Event*):EndTaskCommandGiven = {
		new EndTaskCommandGiven(List(events:_*))
	}
}

class EndTaskCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = EndTaskCommandTypes
	type ActualCommandChecker = EndTaskCommandChecker

	override def when(input: EndTaskCommand.Input) = {
		// The print list inherited from CommandGiven is passed as a List, so the checker receives
		// the same print callbacks.
		new EndTaskCommandChecker(givenEvents, input, generalPrintList.toList)
	}
}

class EndTaskCommandChecker(
	givenEvents: List[Event], input: EndTaskCommand.Input, generalPrintList: List[() => Any]
) extends CommandChecker[EndTaskCommandTypes](EndTaskCommand, givenEvents, input, generalPrintList) {
}
