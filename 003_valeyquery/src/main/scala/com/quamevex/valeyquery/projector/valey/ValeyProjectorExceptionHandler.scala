package com.quamevex.valeyquery.projector.valey

import com.iteration3.smile.query.ProjectionEHStrategy
import com.iteration3.smile.stream._
import com.quamevex.valeystream.stream.ValeyStreamEvent

import ValeyProjector._

object ValeyProjectorExceptionHandler extends ExceptionHandler {
  override def handleException(event: ValeyStreamEvent, context: EventContext, throwable: Throwable): ProjectionEHStrategy = {
    // Any throwable from any event is logged and maps to Continue; nothing is rethrown here.
    com.iteration3.smile.appLogger.error(s"Projection handler failed for event $event", throwable)
    ProjectionEHStrategy.Continue
  }
}
