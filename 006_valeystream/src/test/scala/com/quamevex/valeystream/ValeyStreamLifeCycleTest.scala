/*
 * Checks that starting the module lifecycle starts the stable event mover and its actor, and that
 * stopping the lifecycle stops the mover.
 */
package com.quamevex.valeystream

import com.iteration3.Smile
import com.typesafe.config.ConfigFactory
import org.junit.Assert._
import org.junit.{After, Test}

class ValeyStreamLifeCycleTest {
  @After def close(): Unit = Smile.shutdown()

  @Test def serverStartStartsTheStableEventMover(): Unit = {
    Smile.init(ConfigFactory.load(), Seq(new ValeyStreamBinder), true)
    ValeyStreamObject.lifecycle.start()
    // The mover grabbed here is the singleton the lifecycle started, because ValeyStreamBinder
    // binds it in singleton scope.
    assertTrue(Smile.grab[ValeyStreamStableEventMover].isStarted)
    // Starting also leaves a root actor named ValeyStream::stable-movement-actor.
    assertTrue(Smile.actorSystem.grabRootActor("ValeyStream::stable-movement-actor").isDefined)
    ValeyStreamObject.lifecycle.stop()
    assertFalse(Smile.grab[ValeyStreamStableEventMover].isStarted)
  }
}
