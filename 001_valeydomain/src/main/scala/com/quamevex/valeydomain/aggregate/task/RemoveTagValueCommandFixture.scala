/*
 * given(events) followed by when(input) builds a checker for RemoveTagValueCommand from a list of
 * earlier events and one command input; the fixture, the Given and the checker are linked through
 * the GivenType and ActualCommand type members.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class RemoveTagValueCommandFixture extends CommandFixture {
	type GivenType = RemoveTagValueCommandGiven

	def given(events: Event*) = new RemoveTagValueCommandGiven(List(events : _*))
}

class RemoveTagValueCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = RemoveTagValueCommandTypes
	type ActualCommandChecker  = RemoveTagValueCommandChecker

	/**
	 * Each call creates a new checker; the stored givenEvents list is shared between them and is
	 * never changed.
	 */
	override def when(input: RemoveTagValueCommand.Input) = new RemoveTagValueCommandChecker(givenEvents, input, generalPrintList.toList)
}

class RemoveTagValueCommandChecker(givenEvents: List[Event], input: RemoveTagValueCommand.Input, generalPrintList: List[()=>Any]) extends CommandChecker[RemoveTagValueCommandTypes](RemoveTagValueCommand, givenEvents, input, generalPrintList)
