//---------------------------------------------------------------------
// Fixture for testing FireConnectorCommand
//---------------------------------------------------------------------

package com.quamevex.valeydomain.aggregate.flowinternal

import com.iteration3.smile.test._
import com.iteration3.smile.stream.Event

/**
 * Sets GivenType to FireConnectorCommandGiven, so tests chain given and when on types specific to
 * FireConnectorCommand.
 */
class FireConnectorCommandFixture extends CommandFixture {
  type GivenType = FireConnectorCommandGiven
  /**
   * Events are copied from varargs into a List in call order, and an empty call gives an empty
   * list.
   */
  def given(events: Event*) = new FireConnectorCommandGiven(List(events: _*))
}

class FireConnectorCommandGiven(
  givenEvents: List[Event])
  extends CommandGiven {
  type ActualCommandTypes   = FireConnectorCommandTypes
  type ActualCommandChecker = FireConnectorCommandChecker
  /**
   * The input must be a FireConnectorCommand.Input, and the print list is handed over as an
   * immutable List.
   */
  override def when(input: FireConnectorCommand.Input) = new FireConnectorCommandChecker(givenEvents, input, generalPrintList.toList)
}

class FireConnectorCommandChecker(
  givenEvents: List[Event],
  input: FireConnectorCommand.Input,
  generalPrintList: List[ () => Any ])
  extends CommandChecker[FireConnectorCommandTypes](FireConnectorCommand, givenEvents, input, generalPrintList)
