// Stand-in for the missing framework's command layer: a command runs require -> pre -> prod -> verify, then
// appends the raised events to its stream and hands each to the domain's stream handler.
package com.iteration3.smile.domain.command

import com.iteration3.smile.Jsonable
import com.iteration3.smile.actor.SmileActorController
import com.iteration3.smile.stream._
import com.mongodb.WriteConcern
import scala.reflect.ClassTag
import scala.util.Try

trait CommandTypes {
  type Input <: CommandInput
  type Output <: CommandOutput
  type EventRaised <: CommandEventRaised
  type DomainRef
  type Require <: CommandRequire
  type Pre <: CommandPre
  type Verify <: CommandVerify
}

trait CommandInput extends Jsonable
trait CommandOutput extends Jsonable
trait CommandPre

trait CommandRequire {
  def forceCompute(): Unit
  def _messages: Map[String, String]
  def _constraints: Map[String, () => Boolean]
  /** every failing check with its message */
  def go(): Map[String, String]
  def failFirst(): Option[String]
}

trait CommandVerify {
  def go(): Map[String, String]
}

trait CommandEventRaised {
  def tagging: Tagging
  /** events, optional events and lists of events, in the order they are to be appended */
  def eventList: List[Any]
  def withTagging(tag: Tagging): CommandEventRaised
}

/** A command's requirement failed: `failures` holds each failed check with its message. */
class CommandRequireException(val fqName: String, val failures: Map[String, String])
  extends RuntimeException(s"$fqName: " + failures.values.mkString(", "))

/** A command's verification failed after it produced its events; nothing was written. */
class CommandVerifyException(val fqName: String, val failures: Map[String, String])
  extends RuntimeException(s"$fqName: " + failures.values.mkString(", "))

trait Command[T <: CommandTypes] {
  type DomainRef >: T#DomainRef <: T#DomainRef
  def fqName: String
  def streamHandler: Try[DomainStreamHandler]
  def streamWriter: Option[StreamWriter]
  def createDomainRef: DomainRef
  def createRequire(input: T#Input, domainRef: DomainRef): T#Require
  def createPre(require: T#Require): T#Pre
  def prod(input: T#Input, pre: T#Pre, domainRef: DomainRef): (T#EventRaised, T#Output)
  def createVerify(input: T#Input, domainRef: DomainRef, pre: T#Pre, output: T#Output, eventRaised: T#EventRaised): T#Verify

  protected implicit def domainRefClassTag(implicit ct: ClassTag[T#DomainRef]): ClassTag[DomainRef] =
    ct.asInstanceOf[ClassTag[DomainRef]]

  /** Runs every step with the given, already passed or checked, Require; gives the appended events and the output. */
  private def produce(input: T#Input, require: T#Require, domainRef: DomainRef): (List[Event], T#Output) = {
    require.forceCompute()
    val pre = createPre(require)
    val (eventRaised, output) = prod(input, pre, domainRef)
    val failed = createVerify(input, domainRef, pre, output, eventRaised).go()
    if (failed.nonEmpty) throw new CommandVerifyException(fqName, failed)
    val events = Command.flatten(eventRaised.eventList)
    val contexts = streamWriter.map(_.append(events, Some(eventRaised.tagging), WriteConcern.ACKNOWLEDGED))
      .getOrElse(events.map(_ => new EventContext(0, com.iteration3.smile.DateTime.now, Some(eventRaised.tagging))))
    if (events.nonEmpty) {
      val handler = streamHandler.get
      events.zip(contexts).foreach { case (e, c) => handler.handleGeneric(e, c, SmileActorController.NoController) }
    }
    events -> output
  }

  /** Runs the command and gives the events it appended with its output; a failed requirement throws. */
  def run(input: T#Input, domainRef: DomainRef): (List[Event], T#Output) = {
    val require = createRequire(input, domainRef)
    val failed = require.go()
    if (failed.nonEmpty) throw new CommandRequireException(fqName, failed)
    produce(input, require, domainRef)
  }

  def executeAllTheWay(input: T#Input, domainRef: DomainRef): T#Output = run(input, domainRef)._2
  def executeAllTheWay(input: T#Input): DomainRef => T#Output = executeAllTheWay(input, _)

  /** Runs the command only when its requirement passes; otherwise does nothing. */
  def executeIfRequirePass(input: T#Input, domainRef: DomainRef): Option[T#Output] = {
    val require = createRequire(input, domainRef)
    if (require.failFirst().isDefined) None else Some(produce(input, require, domainRef)._2)
  }
  def executeIfRequirePass(input: T#Input): DomainRef => Option[T#Output] = executeIfRequirePass(input, _)
}

object Command {
  def flatten(list: List[Any]): List[Event] = list.flatMap {
    case e: Event => List(e)
    case o: Option[_] => flatten(o.toList)
    case t: Traversable[_] => flatten(t.toList)
    case other => throw new IllegalArgumentException(s"not an event: $other")
  }
}

/** The domain's handler of its stream: applies each event to the write model as it is appended. */
trait DomainStreamHandler extends StreamHandler {
  def streamWriter: StreamWriter

  def applyEvent(event: Event, tagging: Option[Tagging], writeConcern: WriteConcern): Unit =
    applyEventListSuper(List(event), tagging, writeConcern)

  def applyEventListSuper(eventList: List[Event], tagging: Option[Tagging], writeConcern: WriteConcern): Unit =
    eventList.zip(streamWriter.append(eventList, tagging, writeConcern)).foreach { case (e, c) =>
      handleGeneric(e, c, SmileActorController.NoController)
    }
}
