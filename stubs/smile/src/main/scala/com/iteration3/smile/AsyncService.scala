// Stand-in for the missing framework's AsyncService: runs work once, later, on the actor system's scheduler.
package com.iteration3.smile

import com.iteration3.Smile
import scala.concurrent.duration._

@javax.inject.Singleton
class AsyncService {
  def executeLaterInSeconds(sec: Int)(f: () => Any): Unit = {
    val system = Smile.actorSystem.akkaActorSystem
    system.scheduler.scheduleOnce(sec.seconds)(f())(system.dispatcher)
  }
}
