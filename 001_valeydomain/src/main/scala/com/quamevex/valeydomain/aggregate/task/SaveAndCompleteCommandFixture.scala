/*
 * Test entry point for SaveAndCompleteCommand: given records the events that happened before, and
 * when takes the command input and returns a SaveAndCompleteCommandChecker, a thin subclass that
 * hands everything to CommandChecker with SaveAndCompleteCommand as the command.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class SaveAndCompleteCommandFixture extends CommandFixture {
	type GivenType = SaveAndCompleteCommandGiven

	def given(events: Event*) = new SaveAndCompleteCommandGiven(List(events : _*))
}

class SaveAndCompleteCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = SaveAndCompleteCommandTypes
	type ActualCommandChecker  = SaveAndCompleteCommandChecker

	/**
	 * The print list comes from the inherited generalPrintList and is converted with toList at the
	 * moment when is called.
	 */
	override def when(input: SaveAndCompleteCommand.Input) = new SaveAndCompleteCommandChecker(givenEvents, input, generalPrintList.toList)
}

class SaveAndCompleteCommandChecker(givenEvents: List[Event], input: SaveAndCompleteCommand.Input, generalPrintList: List[()=>Any]) extends CommandChecker[SaveAndCompleteCommandTypes](SaveAndCompleteCommand, givenEvents, input, generalPrintList)
