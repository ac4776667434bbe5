/*
 * Module constants: the flow states treated as finished, and a history limit read from global
 * Smile configuration that defaults to 30.
 */
package com.quamevex.valeyprocessor

import com.quamevex.valey.enums.FlowState
import com.iteration3.Smile

object ValeyProcessorObject extends ValeyProcessorTrait {
  val FLOW_TERMINATED = List(FlowState.COMPLETED, FlowState.FORCE_COMPLETED, FlowState.CANCELLED)

  val MAX_HISTORY = Smile.conf.getInt("flow.max.history") getOrElse 30
}
