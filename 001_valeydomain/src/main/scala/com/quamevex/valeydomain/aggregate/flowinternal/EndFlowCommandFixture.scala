//---------------------------------------------------------------------
// Fixture for testing EndFlowCommand
//---------------------------------------------------------------------

package com.quamevex.valeydomain.aggregate.flowinternal

import com.iteration3.smile.test._
import com.iteration3.smile.stream.Event

/**
 * Ties the generic CommandFixture to EndFlowCommandGiven, so given returns that concrete type
 * rather than an abstract one.
 */
class EndFlowCommandFixture extends CommandFixture {
  type GivenType = EndFlowCommandGiven
  /**
   * The varargs events keep their order in the List, and calling given with no events starts from
   * an empty history.
   */
  def given(events: Event*) = new EndFlowCommandGiven(List(events: _*))
}

class EndFlowCommandGiven(
  givenEvents: List[Event])
  extends CommandGiven {
  type ActualCommandTypes   = EndFlowCommandTypes
  type ActualCommandChecker = EndFlowCommandChecker
  /**
   * Each when call builds a new checker from the given events, the input and the inherited print
   * list converted to a List.
   */
  override def when(input: EndFlowCommand.Input) = new EndFlowCommandChecker(givenEvents, input, generalPrintList.toList)
}

class EndFlowCommandChecker(
  givenEvents: List[Event],
  input: EndFlowCommand.Input,
  generalPrintList: List[ () => Any ])
  extends CommandChecker[EndFlowCommandTypes](EndFlowCommand, givenEvents, input, generalPrintList)
