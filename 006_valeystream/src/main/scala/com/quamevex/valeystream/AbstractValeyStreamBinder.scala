package com.quamevex.valeystream

import com.google.inject.{AbstractModule, Singleton}

/**
 * Singleton scope makes the separate grabs in start and stop share one mover.
 */
class AbstractValeyStreamBinder extends AbstractModule {

  override def configure(): Unit = {
    bind(classOf[ValeyStreamStableEventMover])
      .in(classOf[Singleton])

    bind(classOf[ValeyStreamLifeCycle])
      .in(classOf[Singleton])
  }

}
