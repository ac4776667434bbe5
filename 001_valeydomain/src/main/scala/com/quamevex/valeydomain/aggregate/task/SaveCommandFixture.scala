/*
 * Builds SaveCommand tests in given–when order: the fixture turns events into a SaveCommandGiven,
 * and its when produces a SaveCommandChecker over those events and one input.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class SaveCommandFixture extends CommandFixture {
	type GivenType = SaveCommandGiven

	/**
	 * For example, given(e1, e2) stores List(e1, e2), so the checker receives the events in the
	 * order they were written.
	 */
	def given(events: Event*) = new SaveCommandGiven(List(events : _*))
}

class SaveCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = SaveCommandTypes
	type ActualCommandChecker  = SaveCommandChecker

	override def when(input: SaveCommand.Input) = new SaveCommandChecker(givenEvents, input, generalPrintList.toList)
}

class SaveCommandChecker(givenEvents: List[Event], input: SaveCommand.Input, generalPrintList: List[()=>Any]) extends CommandChecker[SaveCommandTypes](SaveCommand, givenEvents, input, generalPrintList)
