package com.quamevex.valeyprocessor.processor.background

import akka.actor.Props

/**
 * Props pass through unchanged unless this hook is changed.
 */
object BackgroundActorConfig {

  /**
   * Override the makeup only if required.
   */
  def dressUp(props: Props): Props = props

}
