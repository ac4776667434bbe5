// Stand-in for the missing framework's command fixtures: given events, when an input, the checker runs the
// command for real against them and keeps what it raised, its output or its failure.
package com.iteration3.smile.test

import com.iteration3.smile.domain.command._
import com.iteration3.smile.stream.{Event, Tagging}
import com.mongodb.WriteConcern
import scala.util.Try

trait CommandFixture {
  type GivenType <: CommandGiven
  def given(events: Event*): GivenType
}

trait CommandGiven {
  type ActualCommandTypes <: CommandTypes
  type ActualCommandChecker <: CommandChecker[ActualCommandTypes]
  val generalPrintList: scala.collection.mutable.Buffer[() => Any] = scala.collection.mutable.Buffer()
  def print(f: => Any): this.type = { generalPrintList += (() => f); this }
  def when(input: ActualCommandTypes#Input): ActualCommandChecker
}

class CommandChecker[T <: CommandTypes](val command: Command[T], val givenEvents: List[Event], val input: T#Input,
                                        val generalPrintList: List[() => Any]) {
  /** the events the command appended and its output, or why it failed */
  lazy val result: Try[(List[Event], T#Output)] = {
    if (givenEvents.nonEmpty) command.streamHandler.get.applyEventListSuper(givenEvents, Some(Tagging()), WriteConcern.ACKNOWLEDGED)
    generalPrintList.foreach(_())
    Try(command.run(input, command.createDomainRef))
  }
  def events: List[Event] = result.get._1
  def output: T#Output = result.get._2
  /** the failed requirement's checks, empty when it passed */
  def requireFailures: Map[String, String] = result.failed.toOption.collect { case e: CommandRequireException => e.failures }.getOrElse(Map())
}
