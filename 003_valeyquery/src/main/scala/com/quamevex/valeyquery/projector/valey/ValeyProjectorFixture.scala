/*
 * Feeds events synchronously to ValeyProjectorHandlers in call order, all stamped with one shared
 * timestamp.
 */
package com.quamevex.valeyquery.projector.valey

import com.iteration3.smile._
import com.iteration3.smile.actor._
import com.iteration3.smile.stream._
import com.iteration3.smile.test._

class ValeyProjectorFixture extends ProjectionFixture {
  val handlers = ValeyProjectorHandlers
    
  def fire(events: Event*) {
    val timestamp = DateTime.now
    events.zipWithIndex foreach {
      case (event, index) =>
        // The index is zero-based, so the third event gets position 3.
        handlers.handleGeneric(event.resolve, new EventContext(index + 1, timestamp, None), SmileActorController.NoController)
    }
  }
}
