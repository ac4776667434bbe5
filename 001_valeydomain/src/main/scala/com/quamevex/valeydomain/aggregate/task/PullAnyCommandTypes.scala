/*
 * Binds each abstract member type of CommandTypes to the matching PullAnyCommand class, tying the
 * generic command stages to this command's concrete input, output, events and checks.
 */
package com.quamevex.valeydomain.aggregate.task

import akka.pattern.ask
import scala.concurrent.duration._
import scala.concurrent.ExecutionContext.Implicits.global
import com.iteration3.smile.domain.command._

trait PullAnyCommandTypes extends CommandTypes {
  type Input = PullAnyCommand.Input
  type Output = PullAnyCommand.Output
  type EventRaised = PullAnyCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  type Require = PullAnyCommand.Require
  type Pre = PullAnyCommand.Pre
  type Verify = PullAnyCommand.Verify
}
