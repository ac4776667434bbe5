/*
 * Gives RetryAutoCommand its typed fixture, given and checker. The type members GivenType,
 * ActualCommandTypes and ActualCommandChecker tie each stage to this command, so when only accepts
 * RetryAutoCommand.Input.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.smile.test._
import com.iteration3.smile.stream.Event

class RetryAutoCommandFixture extends CommandFixture {
	type GivenType = RetryAutoCommandGiven

	def given(events: Event*):RetryAutoCommandGiven = {
		new RetryAutoCommandGiven(List(events:_*))
	}
}

class RetryAutoCommandGiven(givenEvents: List[Event]) extends CommandGiven {
	type ActualCommandTypes = RetryAutoCommandTypes
	type ActualCommandChecker = RetryAutoCommandChecker

	override def when(input: RetryAutoCommand.Input) = {
		new RetryAutoCommandChecker(givenEvents, input, generalPrintList.toList)
	}
}

/**
 * All checking logic lives in CommandChecker; this class only fixes its type parameter and
 * command.
 */
class RetryAutoCommandChecker(
	givenEvents: List[Event], input: RetryAutoCommand.Input, generalPrintList: List[() => Any]
) extends CommandChecker[RetryAutoCommandTypes](RetryAutoCommand, givenEvents, input, generalPrintList) {
}
