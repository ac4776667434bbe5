/*
 * Binds every abstract type member of CommandTypes to a nested class of ScheduleTimeoutCommand.
 * That object extends Command with this trait, which gives its methods their concrete types.
 */
package com.quamevex.valeydomain.aggregate.flowinternal

import com.iteration3.smile._
import com.iteration3.smile.domain.command._

trait ScheduleTimeoutCommandTypes extends CommandTypes {
	type Input = com.quamevex.valeydomain.aggregate.flowinternal.ScheduleTimeoutCommand.Input
	type Output = com.quamevex.valeydomain.aggregate.flowinternal.ScheduleTimeoutCommand.Output
	type EventRaised = com.quamevex.valeydomain.aggregate.flowinternal.ScheduleTimeoutCommand.EventRaised
	/**
	 * This is the package-level DomainRef, the same type that ScheduleTimeoutCommand aliases.
	 */
	type DomainRef = com.quamevex.valeydomain.aggregate.flowinternal.DomainRef
	type Require = com.quamevex.valeydomain.aggregate.flowinternal.ScheduleTimeoutCommand.Require
	type Pre = com.quamevex.valeydomain.aggregate.flowinternal.ScheduleTimeoutCommand.Pre
	type Verify = com.quamevex.valeydomain.aggregate.flowinternal.ScheduleTimeoutCommand.Verify
}
