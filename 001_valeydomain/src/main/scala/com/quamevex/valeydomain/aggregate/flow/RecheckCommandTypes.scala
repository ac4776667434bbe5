/*
 * Binds each abstract type of CommandTypes to RecheckCommand's nested classes, and binds DomainRef
 * to the flow package's DomainRef type.
 */
package com.quamevex.valeydomain.aggregate.flow

import com.iteration3.smile.domain.command.CommandTypes

trait RecheckCommandTypes extends CommandTypes {
  type Input = RecheckCommand.Input
  type Output = RecheckCommand.Output
  type EventRaised = RecheckCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.flow.DomainRef
  type Require = RecheckCommand.Require
  type Pre = RecheckCommand.Pre
  type Verify = RecheckCommand.Verify
}
