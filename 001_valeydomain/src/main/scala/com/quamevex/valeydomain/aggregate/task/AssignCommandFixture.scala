/*
 * Wires AssignCommand into the shared test base classes. given keeps the prior events and when
 * returns an AssignCommandChecker for one input.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.test._
import com.iteration3.smile.stream._

class AssignCommandFixture extends CommandFixture {
  type GivenType = AssignCommandGiven
  def given(events:Event*) = new AssignCommandGiven(List(events:_*))
}

class AssignCommandGiven(givenEvents:List[Event]) extends CommandGiven {
  type ActualCommandTypes = AssignCommandTypes
  type ActualCommandChecker = AssignCommandChecker
  /**
   * The print list is taken from CommandGiven when when runs and is passed to the checker together
   * with the stored events.
   */
  override def when(input:AssignCommand.Input) = new AssignCommandChecker(givenEvents, input, generalPrintList.toList)
}
       
class AssignCommandChecker(givenEvents:List[Event], input:AssignCommand.Input, generalPrintList:List[() => Any]) extends CommandChecker[AssignCommandTypes](AssignCommand,givenEvents, input, generalPrintList)
