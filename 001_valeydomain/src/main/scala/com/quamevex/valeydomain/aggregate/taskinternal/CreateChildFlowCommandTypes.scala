/*
 * Binds the abstract type members of CommandTypes to the classes nested in CreateChildFlowCommand,
 * so generic command code sees this command's Input, Output, event, Require, Pre and Verify types;
 * DomainRef points to the package-level type.
 */
package com.quamevex.valeydomain.aggregate.taskinternal

import com.iteration3.smile.domain.command._

trait CreateChildFlowCommandTypes extends CommandTypes {
  type Input = com.quamevex.valeydomain.aggregate.taskinternal.CreateChildFlowCommand.Input
  type Output = com.quamevex.valeydomain.aggregate.taskinternal.CreateChildFlowCommand.Output
  type EventRaised = com.quamevex.valeydomain.aggregate.taskinternal.CreateChildFlowCommand.EventRaised
  type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
  type Require = com.quamevex.valeydomain.aggregate.taskinternal.CreateChildFlowCommand.Require
  type Pre = com.quamevex.valeydomain.aggregate.taskinternal.CreateChildFlowCommand.Pre
  type Verify = com.quamevex.valeydomain.aggregate.taskinternal.CreateChildFlowCommand.Verify
}
