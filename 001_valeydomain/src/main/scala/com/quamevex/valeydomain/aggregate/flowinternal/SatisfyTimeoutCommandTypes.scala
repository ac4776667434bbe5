/*
 * Binds each CommandTypes member to the matching SatisfyTimeoutCommand class, so the generic
 * command base works with this command's concrete types.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

trait SatisfyTimeoutCommandTypes extends com.iteration3.smile.domain.command.CommandTypes {

  type Input = SatisfyTimeoutCommand.Input
  type Output = SatisfyTimeoutCommand.Output
  type EventRaised = SatisfyTimeoutCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.flowinternal.DomainRef
  type Require = SatisfyTimeoutCommand.Require
  type Pre = SatisfyTimeoutCommand.Pre
  type Verify = SatisfyTimeoutCommand.Verify
}
