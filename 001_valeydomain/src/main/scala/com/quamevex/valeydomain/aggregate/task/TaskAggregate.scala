/*
 * Exposes a set of task commands to callers in several forms. TaskAggregateCommands only fixes the
 * shape of each command as a function from its Input and Pre to the event it raises; pull and
 * pullAny also yield an Output. TaskAggregate gives every command a synchronous Try form, a
 * Unit-returning IfRequirePass form and a Future form. Every Future form except deallocateAll asks
 * the root actor named "ValeyDomain::BigBoss-command-actor" with a QMessage; deallocateAll runs on
 * the actor system dispatcher instead. TaskAggregateImpl binds each protected hook to the matching
 * command object's executeAllTheWay or executeIfRequirePass and passes it the DomainRef it grabs
 * at construction.
 */
package com.quamevex.valeydomain.aggregate.task

import com.iteration3._
import com.iteration3.smile.ObjectId
import com.quamevex.resourceconnector.domain.FlowConnectorDomain
import com.quamevex.valeydomain.domain._

import scala.util.Try

/**
 * Each member is a function value, not a method, so an implementer supplies one (Input, Pre) =>
 * EventRaised per command, and the result is the event that command raises. Neither TaskAggregate
 * nor TaskAggregateImpl mixes this trait in, so these shapes are separate from the Input-to-Output
 * hooks used below.
 */
trait TaskAggregateCommands {

  /**
   * The Pre argument is handed in next to the input, so an implementation works from both and does
   * not fetch that part itself.
   */
  def addComment: (AddCommentCommand.Input, AddCommentCommand.Pre) => AddCommentCommand.EventRaised

  def addTag: (AddTagCommand.Input, AddTagCommand.Pre) => AddTagCommand.EventRaised

  def removeTag: (RemoveTagCommand.Input, RemoveTagCommand.Pre) => RemoveTagCommand.EventRaised

  def removeTagValue: (RemoveTagValueCommand.Input, RemoveTagValueCommand.Pre) => RemoveTagValueCommand.EventRaised

  def start: (StartCommand.Input, StartCommand.Pre) => StartCommand.EventRaised

  def save: (SaveCommand.Input, SaveCommand.Pre) => SaveCommand.EventRaised

  def complete: (CompleteCommand.Input, CompleteCommand.Pre) => CompleteCommand.EventRaised

  def completeIfPossible: (CompleteIfPossibleCommand.Input, CompleteIfPossibleCommand.Pre) => CompleteIfPossibleCommand.EventRaised

  def cancelIfPossible: (CancelIfPossibleCommand.Input, CancelIfPossibleCommand.Pre) => CancelIfPossibleCommand.EventRaised

  def cancel: (CancelCommand.Input, CancelCommand.Pre) => CancelCommand.EventRaised

  def forceComplete: (ForceCompleteCommand.Input, ForceCompleteCommand.Pre) => ForceCompleteCommand.EventRaised

  def saveAndComplete: (SaveAndCompleteCommand.Input, SaveAndCompleteCommand.Pre) => SaveAndCompleteCommand.EventRaised

  def recheck: (RecheckCommand.Input, RecheckCommand.Pre) => RecheckCommand.EventRaised

  def rescue: (RescueCommand.Input, RescueCommand.Pre) => RescueCommand.EventRaised

  def changePriority: (ChangePriorityCommand.Input, ChangePriorityCommand.Pre) => ChangePriorityCommand.EventRaised

  def retry: (RetryCommand.Input, RetryCommand.Pre) => RetryCommand.EventRaised

  def suspend: (SuspendCommand.Input, SuspendCommand.Pre) => SuspendCommand.EventRaised

  def resume: (ResumeCommand.Input, ResumeCommand.Pre) => ResumeCommand.EventRaised

  def deallocate: (DeallocateCommand.Input, DeallocateCommand.Pre) => DeallocateCommand.EventRaised

  def deallocateAll: (DeallocateAllCommand.Input, DeallocateAllCommand.Pre) => DeallocateAllCommand.EventRaised

  def assign: (AssignCommand.Input, AssignCommand.Pre) => AssignCommand.EventRaised

  def reassign: (ReassignCommand.Input, ReassignCommand.Pre) => ReassignCommand.EventRaised

  /**
   * Unlike the single-result commands, pull returns a pair, so an implementation must build the
   * Output at the same time as the raised event.
   */
  def pull: (PullCommand.Input, PullCommand.Pre) => (PullCommand.EventRaised, PullCommand.Output)

  /**
   * Shaped like pull: the caller gets both the event and a PullAnyCommand.Output from one
   * application.
   */
  def pullAny: (PullAnyCommand.Input, PullAnyCommand.Pre) => (PullAnyCommand.EventRaised, PullAnyCommand.Output)

  /**
   * Although it is a pull variant, pullTask returns only the event and no Output, unlike pull and
   * pullAny.
   */
  def pullTask: (PullTaskCommand.Input, PullTaskCommand.Pre) => PullTaskCommand.EventRaised

  def proceed: (ProceedCommand.Input, ProceedCommand.Pre) => ProceedCommand.EventRaised

}

/**
 * Subclasses supply domainRef and two protected hooks per command: a Code hook that returns the
 * Output and an IfRequirePassCode hook that returns Unit. The Now and IfRequirePass forms call
 * those hooks directly on the caller's thread. The Future forms hand the work to the command
 * actor, or to the dispatcher for deallocateAll, so the Future forms do not call the hooks
 * themselves.
 */
trait TaskAggregate {

  /**
   * Left abstract so the concrete class decides where the domains come from; TaskAggregateImpl
   * fills it from Smile and passes it to every command object it calls.
   */
  def domainRef: DomainRef

  import akka.pattern._
  import akka.util.Timeout

  import scala.concurrent.Future
  import scala.concurrent.duration._

  /**
   * Implicit for every ask (?) below. If the command actor does not reply within 30 seconds, the
   * returned Future fails with an AskTimeoutException. The timeout does not stop the actor from
   * processing the message it already received.
   */
  private implicit val timeout: Timeout = new Timeout(30 seconds)
  /**
   * Implicit ExecutionContext that Future { ... } in deallocateAll picks up. Because it is lazy,
   * Smile.actorSystem is first touched when this value is first needed, not when the trait is
   * constructed.
   */
  private implicit lazy val dispatcher = Smile.actorSystem.akkaActorSystem.dispatcher

  /**
   * Packs the arguments into AddCommentCommand.Input in the order taskId, comment, userName and
   * defers to the Input overload, so both overloads behave the same.
   */
  def addCommentNow(taskId: ObjectId, comment: java.lang.String, userName: java.lang.String): Try[AddCommentCommand.Output] = {
    addCommentNow(AddCommentCommand.Input(taskId, comment, userName))
  }

  /**
   * Runs the command on the caller's thread with no actor in between. Any non-fatal exception from
   * addCommentCode becomes a Failure, while fatal errors still propagate, as is usual for Try.
   */
  def addCommentNow(input: AddCommentCommand.Input): Try[AddCommentCommand.Output] = Try {
    addCommentCode(input)
  }

  /**
   * Has no Try wrapper and returns nothing, so an exception from addCommentIfRequirePassCode
   * reaches the caller directly; in TaskAggregateImpl that hook is
   * AddCommentCommand.executeIfRequirePass.
   */
  def addCommentIfRequirePass(input: AddCommentCommand.Input): Unit = {
    addCommentIfRequirePassCode(input)
  }

  /**
   * Example: addComment(id, "text", "user") builds Input(id, "text", "user") and returns the
   * Future from the Input overload; the caller's thread does only the actor lookup and the send.
   */
  def addComment(taskId: ObjectId, comment: java.lang.String, userName: java.lang.String): Future[AddCommentCommand.Output] = {
    addComment(AddCommentCommand.Input(taskId, comment, userName))
  }

  /**
   * Calls grabRootActor on every invocation. If the actor is absent, sys.error throws a
   * RuntimeException right here rather than returning a failed Future. Otherwise it sends
   * QMessage(this, input), so the receiver gets this aggregate together with the input. The Future
   * then fails with a ClassCastException if the reply is not an AddCommentCommand.Output, with the
   * carried exception on a Status.Failure reply, or with AskTimeoutException after 30 seconds.
   */
  def addComment(input: AddCommentCommand.Input): Future[AddCommentCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? AddCommentCommand.QMessage(this, input)).mapTo[AddCommentCommand.Output]
  }

  /**
   * Does the work behind addCommentNow; TaskAggregateImpl forwards it to
   * AddCommentCommand.executeAllTheWay along with domainRef.
   */
  protected def addCommentCode(input: AddCommentCommand.Input): AddCommentCommand.Output

  /**
   * Hook behind addCommentIfRequirePass; it yields no Output, so callers learn of a problem only
   * through a thrown exception.
   */
  protected def addCommentIfRequirePassCode(input: AddCommentCommand.Input): Unit

  /**
   * Example: addTagNow(id, "k", "v") returns the Try of addTagCode(Input(id, "k", "v")). Key and
   * value pass through as given, with no check here for null or empty strings.
   */
  def addTagNow(taskId: ObjectId, key: java.lang.String, value: java.lang.String): Try[AddTagCommand.Output] = {
    addTagNow(AddTagCommand.Input(taskId, key, value))
  }

  def addTagNow(input: AddTagCommand.Input): Try[AddTagCommand.Output] = Try {
    addTagCode(input)
  }

  def addTagIfRequirePass(input: AddTagCommand.Input): Unit = {
    addTagIfRequirePassCode(input)
  }

  def addTag(taskId: ObjectId, key: java.lang.String, value: java.lang.String): Future[AddTagCommand.Output] = {
    addTag(AddTagCommand.Input(taskId, key, value))
  }

  /**
   * Same ask pattern as addComment: a reply of another type or no reply within the timeout fails
   * the Future, but a missing command actor throws before any Future exists.
   */
  def addTag(input: AddTagCommand.Input): Future[AddTagCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? AddTagCommand.QMessage(this, input)).mapTo[AddTagCommand.Output]
  }

  protected def addTagCode(input: AddTagCommand.Input): AddTagCommand.Output

  /**
   * Called only through addTagIfRequirePass, with no wrapping, so its exceptions go straight to
   * that caller.
   */
  protected def addTagIfRequirePassCode(input: AddTagCommand.Input): Unit

  /**
   * Takes only the key, unlike removeTagValueNow, which also names a value; both build their Input
   * and defer to the Input overload.
   */
  def removeTagNow(taskId: ObjectId, key: java.lang.String): Try[RemoveTagCommand.Output] = {
    removeTagNow(RemoveTagCommand.Input(taskId, key))
  }

  def removeTagNow(input: RemoveTagCommand.Input): Try[RemoveTagCommand.Output] = Try {
    removeTagCode(input)
  }

  def removeTagIfRequirePass(input: RemoveTagCommand.Input): Unit = {
    removeTagIfRequirePassCode(input)
  }

  def removeTag(taskId: ObjectId, key: java.lang.String): Future[RemoveTagCommand.Output] = {
    removeTag(RemoveTagCommand.Input(taskId, key))
  }

  /**
   * The reply is cast to RemoveTagCommand.Output; an actor answering with another command's Output
   * would fail this Future rather than succeed with the wrong type.
   */
  def removeTag(input: RemoveTagCommand.Input): Future[RemoveTagCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? RemoveTagCommand.QMessage(this, input)).mapTo[RemoveTagCommand.Output]
  }

  protected def removeTagCode(input: RemoveTagCommand.Input): RemoveTagCommand.Output

  protected def removeTagIfRequirePassCode(input: RemoveTagCommand.Input): Unit

  /**
   * The extra value argument is what separates this from removeTagNow; the Input carries taskId,
   * key and value in that order.
   */
  def removeTagValueNow(taskId: ObjectId, key: java.lang.String, value: java.lang.String): Try[RemoveTagValueCommand.Output] = {
    removeTagValueNow(RemoveTagValueCommand.Input(taskId, key, value))
  }

  def removeTagValueNow(input: RemoveTagValueCommand.Input): Try[RemoveTagValueCommand.Output] = Try {
    removeTagValueCode(input)
  }

  def removeTagValueIfRequirePass(input: RemoveTagValueCommand.Input): Unit = {
    removeTagValueIfRequirePassCode(input)
  }

  def removeTagValue(taskId: ObjectId, key: java.lang.String, value: java.lang.String): Future[RemoveTagValueCommand.Output] = {
    removeTagValue(RemoveTagValueCommand.Input(taskId, key, value))
  }

  def removeTagValue(input: RemoveTagValueCommand.Input): Future[RemoveTagValueCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? RemoveTagValueCommand.QMessage(this, input)).mapTo[RemoveTagValueCommand.Output]
  }

  protected def removeTagValueCode(input: RemoveTagValueCommand.Input): RemoveTagValueCommand.Output

  protected def removeTagValueIfRequirePassCode(input: RemoveTagValueCommand.Input): Unit

  /**
   * Only the task id is needed; the Input overload turns any non-fatal exception from startCode
   * into a Failure.
   */
  def startNow(taskId: ObjectId): Try[StartCommand.Output] = {
    startNow(StartCommand.Input(taskId))
  }

  def startNow(input: StartCommand.Input): Try[StartCommand.Output] = Try {
    startCode(input)
  }

  /**
   * Unlike startNow, this discards any result and lets exceptions escape, so callers must catch
   * them themselves.
   */
  def startIfRequirePass(input: StartCommand.Input): Unit = {
    startIfRequirePassCode(input)
  }

  def start(taskId: ObjectId): Future[StartCommand.Output] = {
    start(StartCommand.Input(taskId))
  }

  /**
   * Returns as soon as the message is sent; the outcome arrives later through the Future, typed as
   * StartCommand.Output.
   */
  def start(input: StartCommand.Input): Future[StartCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? StartCommand.QMessage(this, input)).mapTo[StartCommand.Output]
  }

  protected def startCode(input: StartCommand.Input): StartCommand.Output

  protected def startIfRequirePassCode(input: StartCommand.Input): Unit

  /**
   * dataJson is passed on as an opaque string; nothing here parses or validates it before saveCode
   * receives it.
   */
  def saveNow(taskId: ObjectId, dataJson: java.lang.String): Try[SaveCommand.Output] = {
    saveNow(SaveCommand.Input(taskId, dataJson))
  }

  def saveNow(input: SaveCommand.Input): Try[SaveCommand.Output] = Try {
    saveCode(input)
  }

  def saveIfRequirePass(input: SaveCommand.Input): Unit = {
    saveIfRequirePassCode(input)
  }

  def save(taskId: ObjectId, dataJson: java.lang.String): Future[SaveCommand.Output] = {
    save(SaveCommand.Input(taskId, dataJson))
  }

  /**
   * Shares the 30-second ask timeout with the other actor-routed commands, so a slow save surfaces
   * as AskTimeoutException on this Future.
   */
  def save(input: SaveCommand.Input): Future[SaveCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? SaveCommand.QMessage(this, input)).mapTo[SaveCommand.Output]
  }

  protected def saveCode(input: SaveCommand.Input): SaveCommand.Output

  protected def saveIfRequirePassCode(input: SaveCommand.Input): Unit

  /**
   * Example: completeNow(id) returns Success(output) when completeCode(Input(id)) returns
   * normally, or Failure(e) when it throws a non-fatal e.
   */
  def completeNow(taskId: ObjectId): Try[CompleteCommand.Output] = {
    completeNow(CompleteCommand.Input(taskId))
  }

  def completeNow(input: CompleteCommand.Input): Try[CompleteCommand.Output] = Try {
    completeCode(input)
  }

  def completeIfRequirePass(input: CompleteCommand.Input): Unit = {
    completeIfRequirePassCode(input)
  }

  def complete(taskId: ObjectId): Future[CompleteCommand.Output] = {
    complete(CompleteCommand.Input(taskId))
  }

  def complete(input: CompleteCommand.Input): Future[CompleteCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? CompleteCommand.QMessage(this, input)).mapTo[CompleteCommand.Output]
  }

  protected def completeCode(input: CompleteCommand.Input): CompleteCommand.Output

  protected def completeIfRequirePassCode(input: CompleteCommand.Input): Unit

  /**
   * Same single-argument shape as completeNow, but it routes to completeIfPossibleCode, a separate
   * hook with its own command object.
   */
  def completeIfPossibleNow(taskId: ObjectId): Try[CompleteIfPossibleCommand.Output] = {
    completeIfPossibleNow(CompleteIfPossibleCommand.Input(taskId))
  }

  def completeIfPossibleNow(input: CompleteIfPossibleCommand.Input): Try[CompleteIfPossibleCommand.Output] = Try {
    completeIfPossibleCode(input)
  }

  /**
   * The IfRequirePass suffix is added to the full command name, which gives the doubled "If"; the
   * method still just calls completeIfPossibleIfRequirePassCode.
   */
  def completeIfPossibleIfRequirePass(input: CompleteIfPossibleCommand.Input): Unit = {
    completeIfPossibleIfRequirePassCode(input)
  }

  def completeIfPossible(taskId: ObjectId): Future[CompleteIfPossibleCommand.Output] = {
    completeIfPossible(CompleteIfPossibleCommand.Input(taskId))
  }

  def completeIfPossible(input: CompleteIfPossibleCommand.Input): Future[CompleteIfPossibleCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? CompleteIfPossibleCommand.QMessage(this, input)).mapTo[CompleteIfPossibleCommand.Output]
  }

  protected def completeIfPossibleCode(input: CompleteIfPossibleCommand.Input): CompleteIfPossibleCommand.Output

  protected def completeIfPossibleIfRequirePassCode(input: CompleteIfPossibleCommand.Input): Unit

  /**
   * Takes only the task id, unlike cancelNow, which also carries an optional reason.
   */
  def cancelIfPossibleNow(taskId: ObjectId): Try[CancelIfPossibleCommand.Output] = {
    cancelIfPossibleNow(CancelIfPossibleCommand.Input(taskId))
  }

  def cancelIfPossibleNow(input: CancelIfPossibleCommand.Input): Try[CancelIfPossibleCommand.Output] = Try {
    cancelIfPossibleCode(input)
  }

  def cancelIfPossibleIfRequirePass(input: CancelIfPossibleCommand.Input): Unit = {
    cancelIfPossibleIfRequirePassCode(input)
  }

  def cancelIfPossible(taskId: ObjectId): Future[CancelIfPossibleCommand.Output] = {
    cancelIfPossible(CancelIfPossibleCommand.Input(taskId))
  }

  def cancelIfPossible(input: CancelIfPossibleCommand.Input): Future[CancelIfPossibleCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? CancelIfPossibleCommand.QMessage(this, input)).mapTo[CancelIfPossibleCommand.Output]
  }

  protected def cancelIfPossibleCode(input: CancelIfPossibleCommand.Input): CancelIfPossibleCommand.Output

  protected def cancelIfPossibleIfRequirePassCode(input: CancelIfPossibleCommand.Input): Unit

  /**
   * reason defaults to None, so cancelNow(id) builds CancelCommand.Input(id, None); pass
   * Some(text) to supply a reason.
   */
  def cancelNow(taskId: ObjectId, reason: Option[java.lang.String] = None): Try[CancelCommand.Output] = {
    cancelNow(CancelCommand.Input(taskId, reason))
  }

  def cancelNow(input: CancelCommand.Input): Try[CancelCommand.Output] = Try {
    cancelCode(input)
  }

  def cancelIfRequirePass(input: CancelCommand.Input): Unit = {
    cancelIfRequirePassCode(input)
  }

  /**
   * Keeps the same None default as cancelNow, so cancel(id) and cancel(id, None) send identical
   * messages.
   */
  def cancel(taskId: ObjectId, reason: Option[java.lang.String] = None): Future[CancelCommand.Output] = {
    cancel(CancelCommand.Input(taskId, reason))
  }

  def cancel(input: CancelCommand.Input): Future[CancelCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? CancelCommand.QMessage(this, input)).mapTo[CancelCommand.Output]
  }

  protected def cancelCode(input: CancelCommand.Input): CancelCommand.Output

  protected def cancelIfRequirePassCode(input: CancelCommand.Input): Unit

  /**
   * comment defaults to None; forceCompleteNow(id, Some("note")) builds
   * ForceCompleteCommand.Input(id, Some("note")) before forceCompleteCode runs.
   */
  def forceCompleteNow(taskId: ObjectId, comment: Option[java.lang.String] = None): Try[ForceCompleteCommand.Output] = {
    forceCompleteNow(ForceCompleteCommand.Input(taskId, comment))
  }

  def forceCompleteNow(input: ForceCompleteCommand.Input): Try[ForceCompleteCommand.Output] = Try {
    forceCompleteCode(input)
  }

  def forceCompleteIfRequirePass(input: ForceCompleteCommand.Input): Unit = {
    forceCompleteIfRequirePassCode(input)
  }

  def forceComplete(taskId: ObjectId, comment: Option[java.lang.String] = None): Future[ForceCompleteCommand.Output] = {
    forceComplete(ForceCompleteCommand.Input(taskId, comment))
  }

  def forceComplete(input: ForceCompleteCommand.Input): Future[ForceCompleteCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? ForceCompleteCommand.QMessage(this, input)).mapTo[ForceCompleteCommand.Output]
  }

  protected def forceCompleteCode(input: ForceCompleteCommand.Input): ForceCompleteCommand.Output

  protected def forceCompleteIfRequirePassCode(input: ForceCompleteCommand.Input): Unit

  /**
   * outputJson is a plain string handed to SaveAndCompleteCommand.Input unchanged; nothing here
   * checks that it is JSON.
   */
  def saveAndCompleteNow(taskId: ObjectId, outputJson: java.lang.String): Try[SaveAndCompleteCommand.Output] = {
    saveAndCompleteNow(SaveAndCompleteCommand.Input(taskId, outputJson))
  }

  def saveAndCompleteNow(input: SaveAndCompleteCommand.Input): Try[SaveAndCompleteCommand.Output] = Try {
    saveAndCompleteCode(input)
  }

  def saveAndCompleteIfRequirePass(input: SaveAndCompleteCommand.Input): Unit = {
    saveAndCompleteIfRequirePassCode(input)
  }

  def saveAndComplete(taskId: ObjectId, outputJson: java.lang.String): Future[SaveAndCompleteCommand.Output] = {
    saveAndComplete(SaveAndCompleteCommand.Input(taskId, outputJson))
  }

  /**
   * A failure in the actor reaches this Future only as a reply or a timeout; nothing here retries
   * the ask.
   */
  def saveAndComplete(input: SaveAndCompleteCommand.Input): Future[SaveAndCompleteCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? SaveAndCompleteCommand.QMessage(this, input)).mapTo[SaveAndCompleteCommand.Output]
  }

  protected def saveAndCompleteCode(input: SaveAndCompleteCommand.Input): SaveAndCompleteCommand.Output

  protected def saveAndCompleteIfRequirePassCode(input: SaveAndCompleteCommand.Input): Unit

  /**
   * Only the task id goes into RecheckCommand.Input; the Input overload catches non-fatal errors
   * into a Failure.
   */
  def recheckNow(taskId: ObjectId): Try[RecheckCommand.Output] = {
    recheckNow(RecheckCommand.Input(taskId))
  }

  def recheckNow(input: RecheckCommand.Input): Try[RecheckCommand.Output] = Try {
    recheckCode(input)
  }

  def recheckIfRequirePass(input: RecheckCommand.Input): Unit = {
    recheckIfRequirePassCode(input)
  }

  def recheck(taskId: ObjectId): Future[RecheckCommand.Output] = {
    recheck(RecheckCommand.Input(taskId))
  }

  def recheck(input: RecheckCommand.Input): Future[RecheckCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? RecheckCommand.QMessage(this, input)).mapTo[RecheckCommand.Output]
  }

  protected def recheckCode(input: RecheckCommand.Input): RecheckCommand.Output

  protected def recheckIfRequirePassCode(input: RecheckCommand.Input): Unit

  /**
   * Takes an outputJson string like saveAndCompleteNow, but it builds a RescueCommand.Input, so a
   * different command object handles it.
   */
  def rescueNow(taskId: ObjectId, outputJson: java.lang.String): Try[RescueCommand.Output] = {
    rescueNow(RescueCommand.Input(taskId, outputJson))
  }

  def rescueNow(input: RescueCommand.Input): Try[RescueCommand.Output] = Try {
    rescueCode(input)
  }

  def rescueIfRequirePass(input: RescueCommand.Input): Unit = {
    rescueIfRequirePassCode(input)
  }

  def rescue(taskId: ObjectId, outputJson: java.lang.String): Future[RescueCommand.Output] = {
    rescue(RescueCommand.Input(taskId, outputJson))
  }

  def rescue(input: RescueCommand.Input): Future[RescueCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? RescueCommand.QMessage(this, input)).mapTo[RescueCommand.Output]
  }

  protected def rescueCode(input: RescueCommand.Input): RescueCommand.Output

  protected def rescueIfRequirePassCode(input: RescueCommand.Input): Unit

  /**
   * priority is a plain Int with no range check here. For example, changePriorityNow(id, 5) runs
   * changePriorityCode(Input(id, 5)) and returns Success(output) or Failure(e).
   */
  def changePriorityNow(taskId: ObjectId, priority: Int): Try[ChangePriorityCommand.Output] = {
    changePriorityNow(ChangePriorityCommand.Input(taskId, priority))
  }

  def changePriorityNow(input: ChangePriorityCommand.Input): Try[ChangePriorityCommand.Output] = Try {
    changePriorityCode(input)
  }

  def changePriorityIfRequirePass(input: ChangePriorityCommand.Input): Unit = {
    changePriorityIfRequirePassCode(input)
  }

  def changePriority(taskId: ObjectId, priority: Int): Future[ChangePriorityCommand.Output] = {
    changePriority(ChangePriorityCommand.Input(taskId, priority))
  }

  /**
   * The priority value reaches the actor inside the QMessage unchanged, so any bounds rule must
   * live in the command, not here.
   */
  def changePriority(input: ChangePriorityCommand.Input): Future[ChangePriorityCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? ChangePriorityCommand.QMessage(this, input)).mapTo[ChangePriorityCommand.Output]
  }

  protected def changePriorityCode(input: ChangePriorityCommand.Input): ChangePriorityCommand.Output

  protected def changePriorityIfRequirePassCode(input: ChangePriorityCommand.Input): Unit

  /**
   * Only the task id is needed; a non-fatal failure of retryCode comes back as a Failure, not as a
   * thrown exception.
   */
  def retryNow(taskId: ObjectId): Try[RetryCommand.Output] = {
    retryNow(RetryCommand.Input(taskId))
  }

  def retryNow(input: RetryCommand.Input): Try[RetryCommand.Output] = Try {
    retryCode(input)
  }

  def retryIfRequirePass(input: RetryCommand.Input): Unit = {
    retryIfRequirePassCode(input)
  }

  def retry(taskId: ObjectId): Future[RetryCommand.Output] = {
    retry(RetryCommand.Input(taskId))
  }

  def retry(input: RetryCommand.Input): Future[RetryCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? RetryCommand.QMessage(this, input)).mapTo[RetryCommand.Output]
  }

  protected def retryCode(input: RetryCommand.Input): RetryCommand.Output

  protected def retryIfRequirePassCode(input: RetryCommand.Input): Unit

  /**
   * reason defaults to None, as it does for cancelNow; suspendNow(id) builds
   * SuspendCommand.Input(id, None).
   */
  def suspendNow(taskId: ObjectId, reason: Option[java.lang.String] = None): Try[SuspendCommand.Output] = {
    suspendNow(SuspendCommand.Input(taskId, reason))
  }

  def suspendNow(input: SuspendCommand.Input): Try[SuspendCommand.Output] = Try {
    suspendCode(input)
  }

  def suspendIfRequirePass(input: SuspendCommand.Input): Unit = {
    suspendIfRequirePassCode(input)
  }

  def suspend(taskId: ObjectId, reason: Option[java.lang.String] = None): Future[SuspendCommand.Output] = {
    suspend(SuspendCommand.Input(taskId, reason))
  }

  def suspend(input: SuspendCommand.Input): Future[SuspendCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? SuspendCommand.QMessage(this, input)).mapTo[SuspendCommand.Output]
  }

  protected def suspendCode(input: SuspendCommand.Input): SuspendCommand.Output

  protected def suspendIfRequirePassCode(input: SuspendCommand.Input): Unit

  /**
   * Single-argument form that passes only the task id through to resumeCode.
   */
  def resumeNow(taskId: ObjectId): Try[ResumeCommand.Output] = {
    resumeNow(ResumeCommand.Input(taskId))
  }

  def resumeNow(input: ResumeCommand.Input): Try[ResumeCommand.Output] = Try {
    resumeCode(input)
  }

  def resumeIfRequirePass(input: ResumeCommand.Input): Unit = {
    resumeIfRequirePassCode(input)
  }

  def resume(taskId: ObjectId): Future[ResumeCommand.Output] = {
    resume(ResumeCommand.Input(taskId))
  }

  def resume(input: ResumeCommand.Input): Future[ResumeCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? ResumeCommand.QMessage(this, input)).mapTo[ResumeCommand.Output]
  }

  protected def resumeCode(input: ResumeCommand.Input): ResumeCommand.Output

  protected def resumeIfRequirePassCode(input: ResumeCommand.Input): Unit

  /**
   * whoDidItUserName defaults to None, so deallocateNow(id) records no acting user in the Input.
   */
  def deallocateNow(taskId: ObjectId, whoDidItUserName: Option[java.lang.String] = None): Try[DeallocateCommand.Output] = {
    deallocateNow(DeallocateCommand.Input(taskId, whoDidItUserName))
  }

  def deallocateNow(input: DeallocateCommand.Input): Try[DeallocateCommand.Output] = Try {
    deallocateCode(input)
  }

  def deallocateIfRequirePass(input: DeallocateCommand.Input): Unit = {
    deallocateIfRequirePassCode(input)
  }

  def deallocate(taskId: ObjectId, whoDidItUserName: Option[java.lang.String] = None): Future[DeallocateCommand.Output] = {
    deallocate(DeallocateCommand.Input(taskId, whoDidItUserName))
  }

  def deallocate(input: DeallocateCommand.Input): Future[DeallocateCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? DeallocateCommand.QMessage(this, input)).mapTo[DeallocateCommand.Output]
  }

  protected def deallocateCode(input: DeallocateCommand.Input): DeallocateCommand.Output

  protected def deallocateIfRequirePassCode(input: DeallocateCommand.Input): Unit

  /**
   * Keyed by userName rather than by a task id; whoDidItUserName again defaults to None.
   */
  def deallocateAllNow(userName: java.lang.String, whoDidItUserName: Option[java.lang.String] = None): Try[DeallocateAllCommand.Output] = {
    deallocateAllNow(DeallocateAllCommand.Input(userName, whoDidItUserName))
  }

  def deallocateAllNow(input: DeallocateAllCommand.Input): Try[DeallocateAllCommand.Output] = Try {
    deallocateAllCode(input)
  }

  def deallocateAllIfRequirePass(input: DeallocateAllCommand.Input): Unit = {
    deallocateAllIfRequirePassCode(input)
  }

  def deallocateAll(userName: java.lang.String, whoDidItUserName: Option[java.lang.String] = None): Future[DeallocateAllCommand.Output] = {
    deallocateAll(DeallocateAllCommand.Input(userName, whoDidItUserName))
  }

  /**
   * Unlike every other Future form here, this one does not go through the command actor. Future {
   * ... } runs deallocateAllCode on the lazy dispatcher, so there is no 30-second ask timeout, and
   * an exception inside it fails the returned Future instead of being thrown to the caller.
   */
  def deallocateAll(input: DeallocateAllCommand.Input): Future[DeallocateAllCommand.Output] = Future {
    deallocateAllCode(input)
  }

  protected def deallocateAllCode(input: DeallocateAllCommand.Input): DeallocateAllCommand.Output

  protected def deallocateAllIfRequirePassCode(input: DeallocateAllCommand.Input): Unit

  /**
   * toUserName is required, while whoDidItUserName defaults to None; both are Strings, so the
   * positional order taskId, toUserName, whoDidItUserName matters.
   */
  def assignNow(taskId: ObjectId, toUserName: java.lang.String, whoDidItUserName: Option[java.lang.String] = None): Try[AssignCommand.Output] = {
    assignNow(AssignCommand.Input(taskId, toUserName, whoDidItUserName))
  }

  def assignNow(input: AssignCommand.Input): Try[AssignCommand.Output] = Try {
    assignCode(input)
  }

  def assignIfRequirePass(input: AssignCommand.Input): Unit = {
    assignIfRequirePassCode(input)
  }

  def assign(taskId: ObjectId, toUserName: java.lang.String, whoDidItUserName: Option[java.lang.String] = None): Future[AssignCommand.Output] = {
    assign(AssignCommand.Input(taskId, toUserName, whoDidItUserName))
  }

  def assign(input: AssignCommand.Input): Future[AssignCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? AssignCommand.QMessage(this, input)).mapTo[AssignCommand.Output]
  }

  protected def assignCode(input: AssignCommand.Input): AssignCommand.Output

  protected def assignIfRequirePassCode(input: AssignCommand.Input): Unit

  /**
   * Same argument shape and default as assignNow, but it builds a ReassignCommand.Input, so the
   * other command object handles it.
   */
  def reassignNow(taskId: ObjectId, toUserName: java.lang.String, whoDidItUserName: Option[java.lang.String] = None): Try[ReassignCommand.Output] = {
    reassignNow(ReassignCommand.Input(taskId, toUserName, whoDidItUserName))
  }

  def reassignNow(input: ReassignCommand.Input): Try[ReassignCommand.Output] = Try {
    reassignCode(input)
  }

  def reassignIfRequirePass(input: ReassignCommand.Input): Unit = {
    reassignIfRequirePassCode(input)
  }

  def reassign(taskId: ObjectId, toUserName: java.lang.String, whoDidItUserName: Option[java.lang.String] = None): Future[ReassignCommand.Output] = {
    reassign(ReassignCommand.Input(taskId, toUserName, whoDidItUserName))
  }

  def reassign(input: ReassignCommand.Input): Future[ReassignCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? ReassignCommand.QMessage(this, input)).mapTo[ReassignCommand.Output]
  }

  protected def reassignCode(input: ReassignCommand.Input): ReassignCommand.Output

  protected def reassignIfRequirePassCode(input: ReassignCommand.Input): Unit

  /**
   * All four arguments are Strings, so swapping two of them still compiles; the Input order is
   * teamCode, fqFlowName, taskName, userName.
   */
  def pullNow(teamCode: java.lang.String, fqFlowName: java.lang.String, taskName: java.lang.String, userName: java.lang.String): Try[PullCommand.Output] = {
    pullNow(PullCommand.Input(teamCode, fqFlowName, taskName, userName))
  }

  def pullNow(input: PullCommand.Input): Try[PullCommand.Output] = Try {
    pullCode(input)
  }

  def pullIfRequirePass(input: PullCommand.Input): Unit = {
    pullIfRequirePassCode(input)
  }

  def pull(teamCode: java.lang.String, fqFlowName: java.lang.String, taskName: java.lang.String, userName: java.lang.String): Future[PullCommand.Output] = {
    pull(PullCommand.Input(teamCode, fqFlowName, taskName, userName))
  }

  /**
   * The Future carries only PullCommand.Output, so the event half of the pair that
   * TaskAggregateCommands.pull describes is not returned to this caller.
   */
  def pull(input: PullCommand.Input): Future[PullCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? PullCommand.QMessage(this, input)).mapTo[PullCommand.Output]
  }

  protected def pullCode(input: PullCommand.Input): PullCommand.Output

  protected def pullIfRequirePassCode(input: PullCommand.Input): Unit

  /**
   * Needs only the user name; PullAnyCommand.Input holds that single field.
   */
  def pullAnyNow(userName: java.lang.String): Try[PullAnyCommand.Output] = {
    pullAnyNow(PullAnyCommand.Input(userName))
  }

  def pullAnyNow(input: PullAnyCommand.Input): Try[PullAnyCommand.Output] = Try {
    pullAnyCode(input)
  }

  def pullAnyIfRequirePass(input: PullAnyCommand.Input): Unit = {
    pullAnyIfRequirePassCode(input)
  }

  def pullAny(userName: java.lang.String): Future[PullAnyCommand.Output] = {
    pullAny(PullAnyCommand.Input(userName))
  }

  def pullAny(input: PullAnyCommand.Input): Future[PullAnyCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? PullAnyCommand.QMessage(this, input)).mapTo[PullAnyCommand.Output]
  }

  protected def pullAnyCode(input: PullAnyCommand.Input): PullAnyCommand.Output

  protected def pullAnyIfRequirePassCode(input: PullAnyCommand.Input): Unit

  /**
   * Names a specific task id plus the user name, unlike pullNow, which selects by team, flow and
   * task name.
   */
  def pullTaskNow(taskId: ObjectId, userName: java.lang.String): Try[PullTaskCommand.Output] = {
    pullTaskNow(PullTaskCommand.Input(taskId, userName))
  }

  def pullTaskNow(input: PullTaskCommand.Input): Try[PullTaskCommand.Output] = Try {
    pullTaskCode(input)
  }

  def pullTaskIfRequirePass(input: PullTaskCommand.Input): Unit = {
    pullTaskIfRequirePassCode(input)
  }

  def pullTask(taskId: ObjectId, userName: java.lang.String): Future[PullTaskCommand.Output] = {
    pullTask(PullTaskCommand.Input(taskId, userName))
  }

  def pullTask(input: PullTaskCommand.Input): Future[PullTaskCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? PullTaskCommand.QMessage(this, input)).mapTo[PullTaskCommand.Output]
  }

  protected def pullTaskCode(input: PullTaskCommand.Input): PullTaskCommand.Output

  protected def pullTaskIfRequirePassCode(input: PullTaskCommand.Input): Unit

  /**
   * Takes only the task id and wraps proceedCode in Try, like the other single-argument Now forms.
   */
  def proceedNow(taskId: ObjectId): Try[ProceedCommand.Output] = {
    proceedNow(ProceedCommand.Input(taskId))
  }

  def proceedNow(input: ProceedCommand.Input): Try[ProceedCommand.Output] = Try {
    proceedCode(input)
  }

  def proceedIfRequirePass(input: ProceedCommand.Input): Unit = {
    proceedIfRequirePassCode(input)
  }

  def proceed(taskId: ObjectId): Future[ProceedCommand.Output] = {
    proceed(ProceedCommand.Input(taskId))
  }

  /**
   * As with the other actor-routed forms, the call throws if the command actor is not started,
   * instead of returning a failed Future.
   */
  def proceed(input: ProceedCommand.Input): Future[ProceedCommand.Output] = {
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? ProceedCommand.QMessage(this, input)).mapTo[ProceedCommand.Output]
  }

  protected def proceedCode(input: ProceedCommand.Input): ProceedCommand.Output

  protected def proceedIfRequirePassCode(input: ProceedCommand.Input): Unit
}

/**
 * Gives command code access to four domains. Each is a lazy val, so its Smile.grab runs on first
 * access and the result is then kept for this instance. If an initializer throws, the next access
 * tries again, as usual for lazy vals.
 */
class DomainRef {
  lazy val flowDomain = Smile.grab[FlowDomain]
  lazy val taskDomain = Smile.grab[TaskDomain]
  lazy val userDomain = Smile.grab[UserDomain]
  /**
   * Comes from a separate connector package, unlike the three domains above.
   */
  lazy val flowConnector = Smile.grab[FlowConnectorDomain]
}

/**
 * Adds no logic of its own. Each Code hook forwards the input and domainRef to the command
 * object's executeAllTheWay, and each IfRequirePassCode hook forwards them to
 * executeIfRequirePass.
 */
class TaskAggregateImpl() extends TaskAggregate {

  /**
   * A strict val, so Smile.grab[DomainRef] runs while TaskAggregateImpl is being constructed; the
   * domains inside it are still resolved on first use.
   */
  val domainRef = Smile.grab[DomainRef]

  /**
   * Returns the command's Output unchanged, so any exception thrown by executeAllTheWay surfaces
   * as a Failure through addCommentNow.
   */
  protected def addCommentCode(input: AddCommentCommand.Input): AddCommentCommand.Output = AddCommentCommand.executeAllTheWay(input, domainRef)
  /**
   * Returns Unit, so whatever executeIfRequirePass decides is visible to addCommentIfRequirePass
   * callers only through side effects or a thrown exception.
   */
  protected def addCommentIfRequirePassCode(input: AddCommentCommand.Input): Unit = AddCommentCommand.executeIfRequirePass(input, domainRef)

  protected def addTagCode(input: AddTagCommand.Input): AddTagCommand.Output = AddTagCommand.executeAllTheWay(input, domainRef)
  protected def addTagIfRequirePassCode(input: AddTagCommand.Input): Unit = AddTagCommand.executeIfRequirePass(input, domainRef)

  protected def removeTagCode(input: RemoveTagCommand.Input): RemoveTagCommand.Output = RemoveTagCommand.executeAllTheWay(input, domainRef)
  protected def removeTagIfRequirePassCode(input: RemoveTagCommand.Input): Unit = RemoveTagCommand.executeIfRequirePass(input, domainRef)

  protected def removeTagValueCode(input: RemoveTagValueCommand.Input): RemoveTagValueCommand.Output = RemoveTagValueCommand.executeAllTheWay(input, domainRef)
  protected def removeTagValueIfRequirePassCode(input: RemoveTagValueCommand.Input): Unit = RemoveTagValueCommand.executeIfRequirePass(input, domainRef)

  protected def startCode(input: StartCommand.Input): StartCommand.Output = StartCommand.executeAllTheWay(input, domainRef)
  protected def startIfRequirePassCode(input: StartCommand.Input): Unit = StartCommand.executeIfRequirePass(input, domainRef)

  protected def saveCode(input: SaveCommand.Input): SaveCommand.Output = SaveCommand.executeAllTheWay(input, domainRef)
  protected def saveIfRequirePassCode(input: SaveCommand.Input): Unit = SaveCommand.executeIfRequirePass(input, domainRef)

  protected def completeCode(input: CompleteCommand.Input): CompleteCommand.Output = CompleteCommand.executeAllTheWay(input, domainRef)
  protected def completeIfRequirePassCode(input: CompleteCommand.Input): Unit = CompleteCommand.executeIfRequirePass(input, domainRef)

  protected def completeIfPossibleCode(input: CompleteIfPossibleCommand.Input): CompleteIfPossibleCommand.Output = CompleteIfPossibleCommand.executeAllTheWay(input, domainRef)
  protected def completeIfPossibleIfRequirePassCode(input: CompleteIfPossibleCommand.Input): Unit = CompleteIfPossibleCommand.executeIfRequirePass(input, domainRef)

  protected def cancelIfPossibleCode(input: CancelIfPossibleCommand.Input): CancelIfPossibleCommand.Output = CancelIfPossibleCommand.executeAllTheWay(input, domainRef)
  protected def cancelIfPossibleIfRequirePassCode(input: CancelIfPossibleCommand.Input): Unit = CancelIfPossibleCommand.executeIfRequirePass(input, domainRef)

  protected def cancelCode(input: CancelCommand.Input): CancelCommand.Output = CancelCommand.executeAllTheWay(input, domainRef)
  protected def cancelIfRequirePassCode(input: CancelCommand.Input): Unit = CancelCommand.executeIfRequirePass(input, domainRef)

  protected def forceCompleteCode(input: ForceCompleteCommand.Input): ForceCompleteCommand.Output = ForceCompleteCommand.executeAllTheWay(input, domainRef)
  protected def forceCompleteIfRequirePassCode(input: ForceCompleteCommand.Input): Unit = ForceCompleteCommand.executeIfRequirePass(input, domainRef)

  protected def saveAndCompleteCode(input: SaveAndCompleteCommand.Input): SaveAndCompleteCommand.Output = SaveAndCompleteCommand.executeAllTheWay(input, domainRef)
  protected def saveAndCompleteIfRequirePassCode(input: SaveAndCompleteCommand.Input): Unit = SaveAndCompleteCommand.executeIfRequirePass(input, domainRef)

  protected def recheckCode(input: RecheckCommand.Input): RecheckCommand.Output = RecheckCommand.executeAllTheWay(input, domainRef)
  protected def recheckIfRequirePassCode(input: RecheckCommand.Input): Unit = RecheckCommand.executeIfRequirePass(input, domainRef)

  protected def rescueCode(input: RescueCommand.Input): RescueCommand.Output = RescueCommand.executeAllTheWay(input, domainRef)
  protected def rescueIfRequirePassCode(input: RescueCommand.Input): Unit = RescueCommand.executeIfRequirePass(input, domainRef)

  protected def changePriorityCode(input: ChangePriorityCommand.Input): ChangePriorityCommand.Output = ChangePriorityCommand.executeAllTheWay(input, domainRef)
  protected def changePriorityIfRequirePassCode(input: ChangePriorityCommand.Input): Unit = ChangePriorityCommand.executeIfRequirePass(input, domainRef)

  protected def retryCode(input: RetryCommand.Input): RetryCommand.Output = RetryCommand.executeAllTheWay(input, domainRef)
  protected def retryIfRequirePassCode(input: RetryCommand.Input): Unit = RetryCommand.executeIfRequirePass(input, domainRef)

  protected def suspendCode(input: SuspendCommand.Input): SuspendCommand.Output = SuspendCommand.executeAllTheWay(input, domainRef)
  protected def suspendIfRequirePassCode(input: SuspendCommand.Input): Unit = SuspendCommand.executeIfRequirePass(input, domainRef)

  protected def resumeCode(input: ResumeCommand.Input): ResumeCommand.Output = ResumeCommand.executeAllTheWay(input, domainRef)
  protected def resumeIfRequirePassCode(input: ResumeCommand.Input): Unit = ResumeCommand.executeIfRequirePass(input, domainRef)

  protected def deallocateCode(input: DeallocateCommand.Input): DeallocateCommand.Output = DeallocateCommand.executeAllTheWay(input, domainRef)
  protected def deallocateIfRequirePassCode(input: DeallocateCommand.Input): Unit = DeallocateCommand.executeIfRequirePass(input, domainRef)

  /**
   * Serves both deallocateAllNow and the dispatcher-run deallocateAll Future, so a change here
   * affects both of them.
   */
  protected def deallocateAllCode(input: DeallocateAllCommand.Input): DeallocateAllCommand.Output = DeallocateAllCommand.executeAllTheWay(input, domainRef)
  protected def deallocateAllIfRequirePassCode(input: DeallocateAllCommand.Input): Unit = DeallocateAllCommand.executeIfRequirePass(input, domainRef)

  protected def assignCode(input: AssignCommand.Input): AssignCommand.Output = AssignCommand.executeAllTheWay(input, domainRef)
  protected def assignIfRequirePassCode(input: AssignCommand.Input): Unit = AssignCommand.executeIfRequirePass(input, domainRef)

  protected def reassignCode(input: ReassignCommand.Input): ReassignCommand.Output = ReassignCommand.executeAllTheWay(input, domainRef)
  protected def reassignIfRequirePassCode(input: ReassignCommand.Input): Unit = ReassignCommand.executeIfRequirePass(input, domainRef)

  /**
   * Its result is what pullNow wraps in Try; the actor-routed pull does not call it in this class.
   */
  protected def pullCode(input: PullCommand.Input): PullCommand.Output = PullCommand.executeAllTheWay(input, domainRef)
  protected def pullIfRequirePassCode(input: PullCommand.Input): Unit = PullCommand.executeIfRequirePass(input, domainRef)

  protected def pullAnyCode(input: PullAnyCommand.Input): PullAnyCommand.Output = PullAnyCommand.executeAllTheWay(input, domainRef)
  protected def pullAnyIfRequirePassCode(input: PullAnyCommand.Input): Unit = PullAnyCommand.executeIfRequirePass(input, domainRef)

  protected def pullTaskCode(input: PullTaskCommand.Input): PullTaskCommand.Output = PullTaskCommand.executeAllTheWay(input, domainRef)
  protected def pullTaskIfRequirePassCode(input: PullTaskCommand.Input): Unit = PullTaskCommand.executeIfRequirePass(input, domainRef)

  /**
   * The proceed pair closes the pattern: Code maps to executeAllTheWay and IfRequirePassCode maps
   * to executeIfRequirePass, each with the shared domainRef.
   */
  protected def proceedCode(input: ProceedCommand.Input): ProceedCommand.Output = ProceedCommand.executeAllTheWay(input, domainRef)
  protected def proceedIfRequirePassCode(input: ProceedCommand.Input): Unit = ProceedCommand.executeIfRequirePass(input, domainRef)

}
