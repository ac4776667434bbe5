/*
 * Provides the given-when test chain for RescueAutoMiFlowTaskCommand:
 * fixture.given(events).when(input) yields a checker that runs the command against those events.
 * The three classes only bind the generic CommandFixture types to this command.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.smile.test._
import com.iteration3.smile.stream.Event

class RescueAutoMiFlowTaskCommandFixture extends CommandFixture {
	type GivenType = RescueAutoMiFlowTaskCommandGiven

	def given(events: Event*):RescueAutoMiFlowTaskCommandGiven = {
		// Turns the varargs into a List, keeping their order; calling given with no events gives
		// an empty history.
		new RescueAutoMiFlowTaskCommandGiven(List(events:_*))
	}
}

class RescueAutoMiFlowTaskCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = RescueAutoMiFlowTaskCommandTypes
	type ActualCommandChecker = RescueAutoMiFlowTaskCommandChecker

	override def when(input: RescueAutoMiFlowTaskCommand.Input) = {
		new RescueAutoMiFlowTaskCommandChecker(givenEvents, input, generalPrintList.toList)
	}
}

/**
 * Supplies the RescueAutoMiFlowTaskCommand object itself to CommandChecker.
 */
class RescueAutoMiFlowTaskCommandChecker(
	givenEvents: List[Event], input: RescueAutoMiFlowTaskCommand.Input, generalPrintList: List[() => Any]
) extends CommandChecker[RescueAutoMiFlowTaskCommandTypes](RescueAutoMiFlowTaskCommand, givenEvents, input, generalPrintList) {
}
