/*
 * Binds each abstract type member of CommandTypes to the matching nested class of
 * CancelTimeoutCommand, so the generic Command code can type every stage of this command.
 */
package com.quamevex.valeydomain.aggregate.taskinternal
import com.iteration3.smile.domain.command._

trait CancelTimeoutCommandTypes extends CommandTypes {
  type Input = CancelTimeoutCommand.Input 
  type Output = CancelTimeoutCommand.Output 
  type EventRaised = CancelTimeoutCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
  type Require = CancelTimeoutCommand.Require 
  type Pre = CancelTimeoutCommand.Pre 
  type Verify = CancelTimeoutCommand.Verify 
}
