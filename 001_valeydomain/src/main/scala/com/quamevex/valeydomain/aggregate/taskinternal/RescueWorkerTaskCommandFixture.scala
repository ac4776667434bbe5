/*
 * Wires RescueWorkerTaskCommand into the generic command test flow. The fixture holds no state,
 * the given stage keeps the event history, and when hands history, input and print callbacks to a
 * checker built on CommandChecker.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.smile.test._
import com.iteration3.smile.stream.Event

class RescueWorkerTaskCommandFixture extends CommandFixture {
	type GivenType = RescueWorkerTaskCommandGiven

	def given(events: Event*):RescueWorkerTaskCommandGiven = {
		new RescueWorkerTaskCommandGiven(List(events:_*))
	}
}

class RescueWorkerTaskCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = RescueWorkerTaskCommandTypes
	type ActualCommandChecker = RescueWorkerTaskCommandChecker

	/**
	 * Each call builds a new checker, so one given stage can be reused for several inputs.
	 */
	override def when(input: RescueWorkerTaskCommand.Input) = {
		new RescueWorkerTaskCommandChecker(givenEvents, input, generalPrintList.toList)
	}
}

class RescueWorkerTaskCommandChecker(
	givenEvents: List[Event], input: RescueWorkerTaskCommand.Input, generalPrintList: List[() => Any]
) extends CommandChecker[RescueWorkerTaskCommandTypes](RescueWorkerTaskCommand, givenEvents, input, generalPrintList) {
}
