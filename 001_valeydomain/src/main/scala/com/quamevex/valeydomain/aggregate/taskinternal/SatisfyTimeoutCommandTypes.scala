/*
 * Binds each type member of CommandTypes to the matching class nested in SatisfyTimeoutCommand,
 * with DomainRef taken from this package, so the command's signatures resolve to them.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.smile.domain.command._

trait SatisfyTimeoutCommandTypes extends CommandTypes {
  type Input = SatisfyTimeoutCommand.Input
  type Output = SatisfyTimeoutCommand.Output
  type EventRaised = SatisfyTimeoutCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
  type Require = SatisfyTimeoutCommand.Require
  type Pre = SatisfyTimeoutCommand.Pre
  type Verify = SatisfyTimeoutCommand.Verify
}
