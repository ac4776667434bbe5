/*
 * Binds each abstract type of the command framework to ReleaseCommand's own input, output, event,
 * domain-reference and check classes.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.iteration3.smile.domain.command._

trait ReleaseCommandTypes extends CommandTypes {
  type Input = ReleaseCommand.Input
  type Output = ReleaseCommand.Output
  type EventRaised = ReleaseCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
  type Require = ReleaseCommand.Require
  type Pre = ReleaseCommand.Pre
  type Verify = ReleaseCommand.Verify
}
