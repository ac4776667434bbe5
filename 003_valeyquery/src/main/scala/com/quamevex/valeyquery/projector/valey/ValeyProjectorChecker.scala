/*
 * Reports that no event has been projected yet, for every context.
 */
package com.quamevex.valeyquery.projector.valey

import com.iteration3.smile.stream._

import ValeyProjector._

object ValeyProjectorChecker extends Checker {
  override def alreadyProjected(context: EventContext): Boolean = false
}
