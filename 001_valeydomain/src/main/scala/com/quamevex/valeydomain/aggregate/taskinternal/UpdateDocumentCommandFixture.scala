/*
 * Test harness for UpdateDocumentCommand, following the fixture-given-checker pattern used across
 * this package. It takes events, then one input, then builds a checker on the generic
 * CommandChecker with this command's object and types.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.smile.stream.Event

class UpdateDocumentCommandFixture extends com.iteration3.smile.test.CommandFixture {

  /**
   * The varargs become a List in argument order. With no events, the checker receives an empty
   * list.
   */
  def given(events: Event*): UpdateDocumentCommandGiven =
    new UpdateDocumentCommandGiven(List(events: _*))

  type GivenType = UpdateDocumentCommandGiven
}

class UpdateDocumentCommandGiven(givenEvents: List[Event])
    extends com.iteration3.smile.test.CommandGiven {

  type ActualCommandTypes = UpdateDocumentCommandTypes
  type ActualCommandChecker = UpdateDocumentCommandChecker

  override def when(input: UpdateDocumentCommand.Input): UpdateDocumentCommandChecker =
    new UpdateDocumentCommandChecker(
      givenEvents,
      input,
      generalPrintList.toList
    )
}

class UpdateDocumentCommandChecker(givenEvents: List[Event],
                                   input: UpdateDocumentCommand.Input,
                                   generalPrintList: List[() => Any])
    extends com.iteration3.smile.test.CommandChecker[
      UpdateDocumentCommandTypes](UpdateDocumentCommand,
                                  givenEvents,
                                  input,
                                  generalPrintList) {}
