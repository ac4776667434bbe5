package com.quamevex.valeyquery.projector.valey

import com.iteration3.smile.query.ProjectionEHStrategy
import com.iteration3.smile.stream._
import com.quamevex.valeystream.stream.ValeyStreamEvent

import ValeyProjector._

object ValeyProjectorExceptionHandler extends ExceptionHandler {
  override def handleException(event: ValeyStreamEvent, context: EventContext, throwable: Throwable): ProjectionEHStrategy = {
    // Any throwable from any event maps to Continue; nothing is logged or rethrown here.
    ProjectionEHStrategy.Continue
  }
}
