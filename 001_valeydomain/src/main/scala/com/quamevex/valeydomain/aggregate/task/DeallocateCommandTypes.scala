package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.domain.command.CommandTypes

/**
 * Binds each abstract type of CommandTypes to a nested class of DeallocateCommand, so that
 * Command[DeallocateCommandTypes] can refer to them generically.
 */
trait DeallocateCommandTypes extends CommandTypes {
  type Input = DeallocateCommand.Input
  type Output = DeallocateCommand.Output
  type EventRaised = DeallocateCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef
  type Require = DeallocateCommand.Require
  type Pre = DeallocateCommand.Pre
  type Verify = DeallocateCommand.Verify
}
