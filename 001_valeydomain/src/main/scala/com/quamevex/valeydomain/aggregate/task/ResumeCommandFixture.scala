/*
 * Lets a ResumeCommand test start from a list of events, supply one input through when, and get
 * back a ResumeCommandChecker that passes the events, the input and the print list to
 * CommandChecker.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class ResumeCommandFixture extends CommandFixture {
	type GivenType = ResumeCommandGiven

	def given(events: Event*) = new ResumeCommandGiven(List(events : _*))
}

class ResumeCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = ResumeCommandTypes
	type ActualCommandChecker  = ResumeCommandChecker

	override def when(input: ResumeCommand.Input) = new ResumeCommandChecker(givenEvents, input, generalPrintList.toList)
}

/**
 * The type argument ResumeCommandTypes is the same one declared as ActualCommandTypes in
 * ResumeCommandGiven.
 */
class ResumeCommandChecker(givenEvents: List[Event], input: ResumeCommand.Input, generalPrintList: List[()=>Any]) extends CommandChecker[ResumeCommandTypes](ResumeCommand, givenEvents, input, generalPrintList)
