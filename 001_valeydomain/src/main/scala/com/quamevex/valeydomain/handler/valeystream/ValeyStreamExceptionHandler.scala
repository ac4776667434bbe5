/*
 * Stream exception handler that logs the failed event's JSON form and the throwable at error
 * level, then returns without rethrowing.
 */
package com.quamevex.valeydomain.handler.valeystream

import com.quamevex.valeystream.stream.ValeyStreamEvent
import com.iteration3.smile.stream.EventContext
import com.iteration3.smile.appLogger

object ValeyStreamExceptionHandler extends ValeyStream.ExceptionHandler {
  override def handleException(event: ValeyStreamEvent, context: EventContext, throwable: Throwable): Unit = {
    appLogger.error(event.toJsonString(), throwable)
  }
}
