package com.quamevex.valeydomain.aggregate.task

import com.iteration3.smile.domain.command.CommandTypes

/**
 * Binds the abstract CommandTypes members to CompleteCommand's types. DomainRef instead points at
 * the package-level task DomainRef.
 */
trait CompleteCommandTypes extends CommandTypes {
  type Input = CompleteCommand.Input
  type Output = CompleteCommand.Output
  type EventRaised = CompleteCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.task.DomainRef

  type Require = CompleteCommand.Require
  type Pre = CompleteCommand.Pre
  type Verify = CompleteCommand.Verify
}
