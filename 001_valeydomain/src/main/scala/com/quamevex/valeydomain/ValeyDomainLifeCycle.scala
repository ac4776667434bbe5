package com.quamevex.valeydomain

import akka.pattern.gracefulStop
import com.iteration3.Smile
import scala.concurrent.Await
import scala.concurrent.duration.DurationInt
import scala.util.Try

/** In server mode the domain runs its command actor, and with it the reactor that drives the flows. */
class ValeyDomainLifeCycle extends ValeyDomainLifeCycleTrait {

  override def onServerStart(): Unit = {
    Smile.actorSystem.createRootActor[ValeyDomainCommandActor](name = ValeyDomainCommandActor.name)
  }

  override def onServerStop(): Unit = {
    Smile.actorSystem.grabRootActor(ValeyDomainCommandActor.name).foreach(a => Try(Await.ready(gracefulStop(a, 5.seconds), 6.seconds)))
  }

}
