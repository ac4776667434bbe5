/*
 * Binds the abstract type members of CommandTypes to the classes nested in ReleaseOneCommand and
 * to the package's DomainRef. This lets the generic Command machinery type the input, output,
 * event and check stages of this one command.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.iteration3.smile.domain.command.CommandTypes

trait ReleaseOneCommandTypes extends CommandTypes { me => 
  type Input = com.quamevex.valeydomain.aggregate.flow.ReleaseOneCommand.Input
  type Output = com.quamevex.valeydomain.aggregate.flow.ReleaseOneCommand.Output
  type EventRaised = com.quamevex.valeydomain.aggregate.flow.ReleaseOneCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef

  type Require = com.quamevex.valeydomain.aggregate.flow.ReleaseOneCommand.Require
  type Pre = com.quamevex.valeydomain.aggregate.flow.ReleaseOneCommand.Pre
  type Verify = com.quamevex.valeydomain.aggregate.flow.ReleaseOneCommand.Verify
}
