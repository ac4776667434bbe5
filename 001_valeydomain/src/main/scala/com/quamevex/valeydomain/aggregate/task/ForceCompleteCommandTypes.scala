/*
 * Binds the abstract type members of the framework's command-type contract to the concrete classes
 * nested in ForceCompleteCommand. The generic command machinery can then accept and return this
 * command's input, output, events and checks with their exact types.
 */
package com.quamevex.valeydomain.aggregate.task
import com.iteration3._

trait ForceCompleteCommandTypes extends smile.domain.command.CommandTypes {
	type Input = com.quamevex.valeydomain.aggregate.task.ForceCompleteCommand.Input
	type Output= com.quamevex.valeydomain.aggregate.task.ForceCompleteCommand.Output
	type EventRaised = com.quamevex.valeydomain.aggregate.task.ForceCompleteCommand.EventRaised
	type DomainRef=com.quamevex.valeydomain.aggregate.task.DomainRef
	type Require=com.quamevex.valeydomain.aggregate.task.ForceCompleteCommand.Require
	type Pre=com.quamevex.valeydomain.aggregate.task.ForceCompleteCommand.Pre
	type Verify=com.quamevex.valeydomain.aggregate.task.ForceCompleteCommand.Verify
}
