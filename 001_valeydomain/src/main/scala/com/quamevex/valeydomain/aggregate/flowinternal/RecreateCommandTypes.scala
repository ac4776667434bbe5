/*
 * Binds each abstract type of `CommandTypes` to the matching nested class of `RecreateCommand`, so
 * `Command[RecreateCommandTypes]` can name them.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

import com.iteration3.smile.domain.command.CommandTypes

trait RecreateCommandTypes extends CommandTypes{
	type Input = RecreateCommand.Input
	type Output = RecreateCommand.Output
    type EventRaised = RecreateCommand.EventRaised
	type DomainRef = com.quamevex.valeydomain.aggregate.flowinternal.DomainRef
	type Require = RecreateCommand.Require
	type Pre = RecreateCommand.Pre
	type Verify = RecreateCommand.Verify
}
