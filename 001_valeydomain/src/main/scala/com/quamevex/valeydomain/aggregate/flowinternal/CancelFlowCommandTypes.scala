/*
 * Binds the abstract types that CommandTypes expects to CancelFlowCommand's nested classes and the
 * package DomainRef, so Command[CancelFlowCommandTypes] works on those concrete types.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

import com.iteration3.smile.domain.command.CommandTypes

trait CancelFlowCommandTypes extends CommandTypes {
  type Input = CancelFlowCommand.Input
  type Output = CancelFlowCommand.Output
  type EventRaised = CancelFlowCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.flowinternal.DomainRef
  type Require = CancelFlowCommand.Require
  type Pre = CancelFlowCommand.Pre
  type Verify = CancelFlowCommand.Verify

}
