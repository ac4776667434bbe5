/*
 * Binds the command's abstract type members to StallCommand's nested classes and to the flow
 * package's DomainRef.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.iteration3.smile.domain.command._

trait StallCommandTypes extends CommandTypes {

  type Input = StallCommand.Input
  type Output = StallCommand.Output
  type EventRaised = StallCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
  type Require = StallCommand.Require
  type Pre = StallCommand.Pre
  type Verify = StallCommand.Verify

}
