/*
 * Builds a given–when test chain for ReassignCommand: given(events) stores the earlier events, and
 * when(input) pairs them with the command input in a checker bound to ReassignCommand.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class ReassignCommandFixture extends CommandFixture {
	type GivenType = ReassignCommandGiven

	/**
	 * The varargs are copied into a List, so calling given with no events starts the chain from an
	 * empty history.
	 */
	def given(events: Event*) = new ReassignCommandGiven(List(events : _*))
}

class ReassignCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = ReassignCommandTypes
	type ActualCommandChecker  = ReassignCommandChecker

	override def when(input: ReassignCommand.Input) = new ReassignCommandChecker(givenEvents, input, generalPrintList.toList)
}

class ReassignCommandChecker(givenEvents: List[Event], input: ReassignCommand.Input, generalPrintList: List[()=>Any]) extends CommandChecker[ReassignCommandTypes](ReassignCommand, givenEvents, input, generalPrintList)
