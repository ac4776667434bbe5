/*
 * Wires EnableOutboundConnectorCommand into the given-when checker pattern. The fixture records
 * prior events, and the Given accepts one command Input. The checker passes the command object,
 * both of these and generalPrintList on to CommandChecker.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

import com.iteration3.smile.stream.Event
import com.iteration3.smile.test.{CommandChecker, CommandFixture, CommandGiven}

class EnableOutboundConnectorCommandFixture extends CommandFixture {
  type GivenType = EnableOutboundConnectorCommandGiven

  def given(events: Event*): EnableOutboundConnectorCommandGiven = new EnableOutboundConnectorCommandGiven(List[Event](events: _*))
}

class EnableOutboundConnectorCommandGiven(givenEvents: List[Event]) extends CommandGiven {
  type ActualCommandTypes = EnableOutboundConnectorCommandTypes
  type ActualCommandChecker = EnableOutboundConnectorCommandChecker

  /**
   * generalPrintList comes from CommandGiven and is passed on as a List of zero-argument
   * functions, which matches the checker's constructor parameter.
   */
  override def when(input: EnableOutboundConnectorCommand.Input): EnableOutboundConnectorCommandChecker =
    new EnableOutboundConnectorCommandChecker(givenEvents, input, generalPrintList.toList)
}

class EnableOutboundConnectorCommandChecker(givenEvents: List[Event], input: EnableOutboundConnectorCommand.Input, generalPrintList: List[() => Any])
  extends CommandChecker[EnableOutboundConnectorCommandTypes](EnableOutboundConnectorCommand, givenEvents, input, generalPrintList)
