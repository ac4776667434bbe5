/*
 * Binds each abstract type of CommandTypes to the matching nested class of
 * CreateChildrenTaskCommand, with DomainRef taken from this package. As a result, the command's
 * overridden members, such as prod and createVerify, are typed against these concrete classes.
 */
package com.quamevex.valeydomain.aggregate.taskinternal
import com.iteration3._
import smile.domain.command._
import scalaz._
import Scalaz._

import play.api.libs.json._
import play.api.libs.json.Json._

trait CreateChildrenTaskCommandTypes extends smile.domain.command.CommandTypes {
  override type Input = CreateChildrenTaskCommand.Input
  override type Output = CreateChildrenTaskCommand.Output
  override type EventRaised = CreateChildrenTaskCommand.EventRaised
  override type DomainRef = com.quamevex.valeydomain.aggregate.taskinternal.DomainRef
  override type Require = CreateChildrenTaskCommand.Require
  override type Pre = CreateChildrenTaskCommand.Pre
  override type Verify = CreateChildrenTaskCommand.Verify
}
