/*
 * Exposes flow commands (create, stall, release, reset, tagging, cancelling, comments, priority
 * and others) in three call styles each. The Now variants run a protected Code hook on the
 * caller's thread and turn any thrown exception into a Failure. The Future variants find the root
 * actor named ValeyDomain::BigBoss-command-actor and ask it with a QMessage holding this aggregate
 * and the Input, with a 30-second limit. The IfRequirePass variants call a second hook and return
 * nothing. FlowAggregateImpl fills every hook by passing the Input and one shared DomainRef to the
 * matching command object.
 */
package com.quamevex.valeydomain.aggregate.flow

import scala.concurrent.{ExecutionContextExecutor, Future}
import scala.concurrent.duration._
import scala.util._
import akka.util.Timeout
import akka.pattern.ask
import com.quamevex.valeydomain.aggregate.flow.CreateCommand.QMessage
import com.quamevex.valeydomain.domain.FlowDomain
import com.iteration3._
import com.iteration3.smile.ObjectId
import com.quamevex.resourceconnector.domain.FlowConnectorDomain

/**
 * Describes each command as a function value from its Input and Pre to the event it raises.
 * Nothing shown implements or calls these members, and FlowAggregate does not extend this trait.
 */
trait FlowAggregateCommands {

  /**
   * The tuple puts the raised event first and the Output second. Only create and reset return an
   * Output alongside the event; every other member returns the event alone.
   */
  def create: (CreateCommand.Input, CreateCommand.Pre) => (CreateCommand.EventRaised, CreateCommand.Output)
  def stall: (StallCommand.Input, StallCommand.Pre) => StallCommand.EventRaised
  def release: (ReleaseCommand.Input, ReleaseCommand.Pre) => ReleaseCommand.EventRaised
  def releaseOne: (ReleaseOneCommand.Input, ReleaseOneCommand.Pre) => ReleaseOneCommand.EventRaised
  def reset: (ResetCommand.Input, ResetCommand.Pre) => (ResetCommand.EventRaised, ResetCommand.Output)
  def addTag: (AddTagCommand.Input, AddTagCommand.Pre) => AddTagCommand.EventRaised
  def removeTag: (RemoveTagCommand.Input, RemoveTagCommand.Pre) => RemoveTagCommand.EventRaised
  def removeTagValue: (RemoveTagValueCommand.Input, RemoveTagValueCommand.Pre) => RemoveTagValueCommand.EventRaised
  def cancel: (CancelCommand.Input, CancelCommand.Pre) => CancelCommand.EventRaised
  def forceComplete: (ForceCompleteCommand.Input, ForceCompleteCommand.Pre) => ForceCompleteCommand.EventRaised
  def addComment: (AddCommentCommand.Input, AddCommentCommand.Pre) => AddCommentCommand.EventRaised
  def addCommentToTask: (AddCommentToTaskCommand.Input, AddCommentToTaskCommand.Pre) => AddCommentToTaskCommand.EventRaised
  def recheck: (RecheckCommand.Input, RecheckCommand.Pre) => RecheckCommand.EventRaised
  def rescue: (RescueCommand.Input, RescueCommand.Pre) => RescueCommand.EventRaised
  def changePriority: (ChangePriorityCommand.Input, ChangePriorityCommand.Pre) => ChangePriorityCommand.EventRaised
  def fireConnectorIfPossible: (FireConnectorIfPossibleCommand.Input, FireConnectorIfPossibleCommand.Pre) => FireConnectorIfPossibleCommand.EventRaised
  def cancelIfPossible: (CancelIfPossibleCommand.Input, CancelIfPossibleCommand.Pre) => CancelIfPossibleCommand.EventRaised
}

/**
 * Base for an aggregate whose concrete class supplies domainRef and the two protected hooks per
 * command. Each public method here builds an Input, then either runs a hook directly or routes the
 * Input through the command actor.
 */
trait FlowAggregate {

  /**
   * The concrete class passes this to the command objects; none of the methods in this trait read
   * it.
   */
  def domainRef: DomainRef

  // same executor as what the actors run on.
  implicit lazy private val dispatcher: ExecutionContextExecutor = Smile.actorSystem.akkaActorSystem.dispatcher
  /**
   * The implicit timeout picked up by every ask (?) below. A Future with no reply within 30
   * seconds fails with an AskTimeoutException rather than waiting forever.
   */
  implicit private val timeout = Timeout(30 seconds)

  //----------------------------------------------------------------------------------------------------
  // create
  //----------------------------------------------------------------------------------------------------
  // "...Now" runs the command synchronously; the asynchronous variant asks the command actor
  def createNow(fqFlowName: String, netName: String = "Default", priority: Int = 1, initDocument: String = "{}", teamCode: Option[String] = None, source: Option[String] = None, whoCreated: Option[String] = None, parentTaskId: Option[ObjectId] = None, withFlowId: Option[ObjectId] = None): Try[CreateCommand.Output] =
    // Packs the defaults into a CreateCommand.Input. For example, createNow("a.b") builds
    // Input("a.b", "Default", 1, "{}", None, None, None, None, None): the net is "Default", the
    // priority is 1, the document is an empty JSON object, and every optional field is None.
    this.createNow(CreateCommand.Input(fqFlowName, netName, priority, initDocument, teamCode, source, whoCreated, parentTaskId, withFlowId))
  /**
   * Any non-fatal exception thrown by createCode comes back as a Failure instead of propagating.
   * Fatal errors such as VirtualMachineError pass through, because Try does not catch them.
   */
  def createNow(input:CreateCommand.Input): Try[CreateCommand.Output] = Try {
    // Runs on the calling thread, so the caller blocks until the whole command finishes.
    createCode(input)
  }
  /**
   * Performs the whole create and returns its Output. It may throw, since createNow wraps the
   * call.
   */
  protected def createCode(input:CreateCommand.Input): CreateCommand.Output
  /**
   * Unlike createNow, this does not wrap exceptions from the hook, so they reach the caller
   * directly, and no result is returned.
   */
  def createIfRequirePass(input:CreateCommand.Input): Unit = createIfRequirePassCode(input)
  protected def createIfRequirePassCode(input:CreateCommand.Input): Unit
  /**
   * Uses the same defaults as createNow, but the work goes to the command actor instead of running
   * here.
   */
  def create(fqFlowName: String, netName: String = "Default", priority: Int = 1, initDocument: String = "{}", teamCode: Option[String] = None, source: Option[String] = None, whoCreated: Option[String] = None, parentTaskId: Option[ObjectId] = None, withFlowId: Option[ObjectId] = None): Future[CreateCommand.Output] =
    this.create(CreateCommand.Input(fqFlowName, netName, priority, initDocument, teamCode, source, whoCreated, parentTaskId, withFlowId))
  /**
   * The actor lookup and sys.error run as soon as this method is called, so a missing actor throws
   * a RuntimeException at once instead of giving a failed Future. After the message is sent, the
   * Future fails if the reply is not a CreateCommand.Output, because mapTo raises a
   * ClassCastException. QMessage here is the imported CreateCommand.QMessage; the other commands
   * name theirs in full.
   */
  def create(input:CreateCommand.Input): Future[CreateCommand.Output] =
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? QMessage(this, input)).mapTo[CreateCommand.Output]

  //----------------------------------------------------------------------------------------------------
  // stall
  //----------------------------------------------------------------------------------------------------
  def stallNow(fqFlowName: String, netName: Option[String] = None): Try[StallCommand.Output] =
    // netName stays None unless given, unlike create, which defaults to the "Default" net.
    this.stallNow(StallCommand.Input(fqFlowName, netName))
  /**
   * Wraps stallCode in a Try, so stallNow(name) returns Failure(e) whenever the hook throws e.
   */
  def stallNow(input:StallCommand.Input): Try[StallCommand.Output] = Try {
    stallCode(input)
  }
  protected def stallCode(input:StallCommand.Input): StallCommand.Output
  def stallIfRequirePass(input:StallCommand.Input): Unit = stallIfRequirePassCode(input)
  /**
   * Has no body here; the concrete class must supply it, and FlowAggregateImpl does.
   */
  protected def stallIfRequirePassCode(input:StallCommand.Input): Unit
  def stall(fqFlowName: String, netName: Option[String] = None): Future[StallCommand.Output] =
    this.stall(StallCommand.Input(fqFlowName, netName))
  /**
   * Uses the same ask pattern as create, with StallCommand.QMessage as the message; the reply must
   * be a StallCommand.Output or the Future fails.
   */
  def stall(input:StallCommand.Input): Future[StallCommand.Output] =
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? StallCommand.QMessage(this, input)).mapTo[StallCommand.Output]

  //----------------------------------------------------------------------------------------------------
  // release
  //----------------------------------------------------------------------------------------------------
  def releaseNow(fqFlowName: String, netName: Option[String] = None): Try[ReleaseCommand.Output] =
    // Mirrors stall: a flow name plus an optional net name, which is None when omitted.
    this.releaseNow(ReleaseCommand.Input(fqFlowName, netName))
  def releaseNow(input:ReleaseCommand.Input): Try[ReleaseCommand.Output] = Try {
    releaseCode(input)
  }
  protected def releaseCode(input:ReleaseCommand.Input): ReleaseCommand.Output
  def releaseIfRequirePass(input:ReleaseCommand.Input): Unit = releaseIfRequirePassCode(input)
  protected def releaseIfRequirePassCode(input:ReleaseCommand.Input): Unit
  def release(fqFlowName: String, netName: Option[String] = None): Future[ReleaseCommand.Output] =
    this.release(ReleaseCommand.Input(fqFlowName, netName))
  /**
   * The root actor is looked up again on every call rather than cached, so each release pays for
   * the lookup and each can hit the not-started error independently.
   */
  def release(input:ReleaseCommand.Input): Future[ReleaseCommand.Output] =
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? ReleaseCommand.QMessage(this, input)).mapTo[ReleaseCommand.Output]

  //----------------------------------------------------------------------------------------------------
  // releaseOne
  //----------------------------------------------------------------------------------------------------
  def releaseOneNow(flowId: ObjectId): Try[ReleaseOneCommand.Output] =
    // Names a single flow by its ObjectId, whereas release and stall name flows by fqFlowName.
    this.releaseOneNow(ReleaseOneCommand.Input(flowId))
  def releaseOneNow(input:ReleaseOneCommand.Input): Try[ReleaseOneCommand.Output] = Try {
    releaseOneCode(input)
  }
  protected def releaseOneCode(input:ReleaseOneCommand.Input): ReleaseOneCommand.Output
  def releaseOneIfRequirePass(input:ReleaseOneCommand.Input): Unit = releaseOneIfRequirePassCode(input)
  protected def releaseOneIfRequirePassCode(input:ReleaseOneCommand.Input): Unit
  def releaseOne(flowId: ObjectId): Future[ReleaseOneCommand.Output] =
    this.releaseOne(ReleaseOneCommand.Input(flowId))
  /**
   * A reply that arrives after 30 seconds comes too late, because the Future has already failed
   * with a timeout, so a late Output never reaches the caller.
   */
  def releaseOne(input:ReleaseOneCommand.Input): Future[ReleaseOneCommand.Output] =
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? ReleaseOneCommand.QMessage(this, input)).mapTo[ReleaseOneCommand.Output]

  //----------------------------------------------------------------------------------------------------
  // reset
  //----------------------------------------------------------------------------------------------------
  def resetNow(flowId: ObjectId): Try[ResetCommand.Output] =
    // Needs only the flow id. ResetCommand.Output is the same type that
    // FlowAggregateCommands.reset pairs with its event.
    this.resetNow(ResetCommand.Input(flowId))
  def resetNow(input:ResetCommand.Input): Try[ResetCommand.Output] = Try {
    resetCode(input)
  }
  protected def resetCode(input:ResetCommand.Input): ResetCommand.Output
  def resetIfRequirePass(input:ResetCommand.Input): Unit = resetIfRequirePassCode(input)
  protected def resetIfRequirePassCode(input:ResetCommand.Input): Unit
  def reset(flowId: ObjectId): Future[ResetCommand.Output] =
    this.reset(ResetCommand.Input(flowId))
  /**
   * Returns a Future of ResetCommand.Output, or a failed Future on timeout or a reply of the wrong
   * type.
   */
  def reset(input:ResetCommand.Input): Future[ResetCommand.Output] =
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? ResetCommand.QMessage(this, input)).mapTo[ResetCommand.Output]

  //----------------------------------------------------------------------------------------------------
  // addTag
  //----------------------------------------------------------------------------------------------------
  def addTagNow(flowId: ObjectId, key: String, value: String): Try[AddTagCommand.Output] =
    // Passes key and value through unchanged. For example, addTagNow(id, "team", "blue") builds
    // AddTagCommand.Input(id, "team", "blue").
    this.addTagNow(AddTagCommand.Input(flowId, key, value))
  def addTagNow(input:AddTagCommand.Input): Try[AddTagCommand.Output] = Try {
    addTagCode(input)
  }
  protected def addTagCode(input:AddTagCommand.Input): AddTagCommand.Output
  def addTagIfRequirePass(input:AddTagCommand.Input): Unit = addTagIfRequirePassCode(input)
  protected def addTagIfRequirePassCode(input:AddTagCommand.Input): Unit
  def addTag(flowId: ObjectId, key: String, value: String): Future[AddTagCommand.Output] =
    this.addTag(AddTagCommand.Input(flowId, key, value))
  /**
   * Adding the same key twice simply sends two separate messages; whatever deduplication there is
   * happens in the command, not here.
   */
  def addTag(input:AddTagCommand.Input): Future[AddTagCommand.Output] =
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? AddTagCommand.QMessage(this, input)).mapTo[AddTagCommand.Output]

  //----------------------------------------------------------------------------------------------------
  // removeTag
  //----------------------------------------------------------------------------------------------------
  def removeTagNow(flowId: ObjectId, key: String): Try[RemoveTagCommand.Output] =
    // Takes only the key, whereas removeTagValue below also takes the value to remove.
    this.removeTagNow(RemoveTagCommand.Input(flowId, key))
  def removeTagNow(input:RemoveTagCommand.Input): Try[RemoveTagCommand.Output] = Try {
    removeTagCode(input)
  }
  protected def removeTagCode(input:RemoveTagCommand.Input): RemoveTagCommand.Output
  def removeTagIfRequirePass(input:RemoveTagCommand.Input): Unit = removeTagIfRequirePassCode(input)
  protected def removeTagIfRequirePassCode(input:RemoveTagCommand.Input): Unit
  def removeTag(flowId: ObjectId, key: String): Future[RemoveTagCommand.Output] =
    this.removeTag(RemoveTagCommand.Input(flowId, key))
  def removeTag(input:RemoveTagCommand.Input): Future[RemoveTagCommand.Output] =
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? RemoveTagCommand.QMessage(this, input)).mapTo[RemoveTagCommand.Output]

  //----------------------------------------------------------------------------------------------------
  // removeTagValue
  //----------------------------------------------------------------------------------------------------
  def removeTagValueNow(flowId: ObjectId, key: String, value: String): Try[RemoveTagValueCommand.Output] =
    // Carries flowId, key and value in that order, like addTag, so removeTagValueNow(id, "team",
    // "blue") mirrors the addTag example above.
    this.removeTagValueNow(RemoveTagValueCommand.Input(flowId, key, value))
  def removeTagValueNow(input:RemoveTagValueCommand.Input): Try[RemoveTagValueCommand.Output] = Try {
    removeTagValueCode(input)
  }
  protected def removeTagValueCode(input:RemoveTagValueCommand.Input): RemoveTagValueCommand.Output
  def removeTagValueIfRequirePass(input:RemoveTagValueCommand.Input): Unit = removeTagValueIfRequirePassCode(input)
  protected def removeTagValueIfRequirePassCode(input:RemoveTagValueCommand.Input): Unit
  def removeTagValue(flowId: ObjectId, key: String, value: String): Future[RemoveTagValueCommand.Output] =
    this.removeTagValue(RemoveTagValueCommand.Input(flowId, key, value))
  def removeTagValue(input:RemoveTagValueCommand.Input): Future[RemoveTagValueCommand.Output] =
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? RemoveTagValueCommand.QMessage(this, input)).mapTo[RemoveTagValueCommand.Output]

  //----------------------------------------------------------------------------------------------------
  // cancel
  //----------------------------------------------------------------------------------------------------
  def cancelNow(flowId: ObjectId, reason: Option[String] = None): Try[CancelCommand.Output] =
    // reason defaults to None, so cancelNow(id) builds CancelCommand.Input(id, None).
    this.cancelNow(CancelCommand.Input(flowId, reason))
  def cancelNow(input:CancelCommand.Input): Try[CancelCommand.Output] = Try {
    cancelCode(input)
  }
  protected def cancelCode(input:CancelCommand.Input): CancelCommand.Output
  def cancelIfRequirePass(input:CancelCommand.Input): Unit = cancelIfRequirePassCode(input)
  protected def cancelIfRequirePassCode(input:CancelCommand.Input): Unit
  def cancel(flowId: ObjectId, reason: Option[String] = None): Future[CancelCommand.Output] =
    this.cancel(CancelCommand.Input(flowId, reason))
  /**
   * Sends CancelCommand.QMessage. This is separate from cancelIfPossible, which takes no reason
   * and uses its own command type.
   */
  def cancel(input:CancelCommand.Input): Future[CancelCommand.Output] =
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? CancelCommand.QMessage(this, input)).mapTo[CancelCommand.Output]

  //----------------------------------------------------------------------------------------------------
  // forceComplete
  //----------------------------------------------------------------------------------------------------
  def forceCompleteNow(flowId: ObjectId, comment: Option[String] = None): Try[ForceCompleteCommand.Output] =
    // comment is optional and defaults to None, just as cancel's reason does.
    this.forceCompleteNow(ForceCompleteCommand.Input(flowId, comment))
  def forceCompleteNow(input:ForceCompleteCommand.Input): Try[ForceCompleteCommand.Output] = Try {
    forceCompleteCode(input)
  }
  protected def forceCompleteCode(input:ForceCompleteCommand.Input): ForceCompleteCommand.Output
  def forceCompleteIfRequirePass(input:ForceCompleteCommand.Input): Unit = forceCompleteIfRequirePassCode(input)
  protected def forceCompleteIfRequirePassCode(input:ForceCompleteCommand.Input): Unit
  def forceComplete(flowId: ObjectId, comment: Option[String] = None): Future[ForceCompleteCommand.Output] =
    this.forceComplete(ForceCompleteCommand.Input(flowId, comment))
  def forceComplete(input:ForceCompleteCommand.Input): Future[ForceCompleteCommand.Output] =
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? ForceCompleteCommand.QMessage(this, input)).mapTo[ForceCompleteCommand.Output]

  //----------------------------------------------------------------------------------------------------
  // addComment
  //----------------------------------------------------------------------------------------------------
  def addCommentNow(flowId: ObjectId, comment: String, userName: String): Try[AddCommentCommand.Output] =
    // comment and userName have no defaults, so both must always be supplied.
    this.addCommentNow(AddCommentCommand.Input(flowId, comment, userName))
  def addCommentNow(input:AddCommentCommand.Input): Try[AddCommentCommand.Output] = Try {
    addCommentCode(input)
  }
  protected def addCommentCode(input:AddCommentCommand.Input): AddCommentCommand.Output
  def addCommentIfRequirePass(input:AddCommentCommand.Input): Unit = addCommentIfRequirePassCode(input)
  protected def addCommentIfRequirePassCode(input:AddCommentCommand.Input): Unit
  def addComment(flowId: ObjectId, comment: String, userName: String): Future[AddCommentCommand.Output] =
    this.addComment(AddCommentCommand.Input(flowId, comment, userName))
  def addComment(input:AddCommentCommand.Input): Future[AddCommentCommand.Output] =
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? AddCommentCommand.QMessage(this, input)).mapTo[AddCommentCommand.Output]

  //----------------------------------------------------------------------------------------------------
  // addCommentToTask
  //----------------------------------------------------------------------------------------------------
  def addCommentToTaskNow(flowId: ObjectId, taskName: String, comment: String, userName: String): Try[AddCommentToTaskCommand.Output] =
    // Puts taskName between flowId and the comment fields. The argument order is flowId, taskName,
    // comment, userName, and passing the strings out of order would still compile.
    this.addCommentToTaskNow(AddCommentToTaskCommand.Input(flowId, taskName, comment, userName))
  def addCommentToTaskNow(input:AddCommentToTaskCommand.Input): Try[AddCommentToTaskCommand.Output] = Try {
    addCommentToTaskCode(input)
  }
  protected def addCommentToTaskCode(input:AddCommentToTaskCommand.Input): AddCommentToTaskCommand.Output
  def addCommentToTaskIfRequirePass(input:AddCommentToTaskCommand.Input): Unit = addCommentToTaskIfRequirePassCode(input)
  protected def addCommentToTaskIfRequirePassCode(input:AddCommentToTaskCommand.Input): Unit
  def addCommentToTask(flowId: ObjectId, taskName: String, comment: String, userName: String): Future[AddCommentToTaskCommand.Output] =
    this.addCommentToTask(AddCommentToTaskCommand.Input(flowId, taskName, comment, userName))
  /**
   * Like the other Future variants, the caller gets only the mapped Output; no event is returned
   * through this path.
   */
  def addCommentToTask(input:AddCommentToTaskCommand.Input): Future[AddCommentToTaskCommand.Output] =
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? AddCommentToTaskCommand.QMessage(this, input)).mapTo[AddCommentToTaskCommand.Output]

  //----------------------------------------------------------------------------------------------------
  // recheck
  //----------------------------------------------------------------------------------------------------
  def recheckNow(flowId: ObjectId): Try[RecheckCommand.Output] =
    this.recheckNow(RecheckCommand.Input(flowId))
  def recheckNow(input:RecheckCommand.Input): Try[RecheckCommand.Output] = Try {
    recheckCode(input)
  }
  protected def recheckCode(input:RecheckCommand.Input): RecheckCommand.Output
  def recheckIfRequirePass(input:RecheckCommand.Input): Unit = recheckIfRequirePassCode(input)
  protected def recheckIfRequirePassCode(input:RecheckCommand.Input): Unit
  def recheck(flowId: ObjectId): Future[RecheckCommand.Output] =
    this.recheck(RecheckCommand.Input(flowId))
  def recheck(input:RecheckCommand.Input): Future[RecheckCommand.Output] =
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? RecheckCommand.QMessage(this, input)).mapTo[RecheckCommand.Output]

  //----------------------------------------------------------------------------------------------------
  // rescue
  //----------------------------------------------------------------------------------------------------
  def rescueNow(flowId: ObjectId, documentJson: String): Try[RescueCommand.Output] =
    // documentJson is passed through as a plain String and not parsed here, so malformed JSON
    // shows up only inside the command itself.
    this.rescueNow(RescueCommand.Input(flowId, documentJson))
  def rescueNow(input:RescueCommand.Input): Try[RescueCommand.Output] = Try {
    rescueCode(input)
  }
  protected def rescueCode(input:RescueCommand.Input): RescueCommand.Output
  def rescueIfRequirePass(input:RescueCommand.Input): Unit = rescueIfRequirePassCode(input)
  protected def rescueIfRequirePassCode(input:RescueCommand.Input): Unit
  def rescue(flowId: ObjectId, documentJson: String): Future[RescueCommand.Output] =
    this.rescue(RescueCommand.Input(flowId, documentJson))
  def rescue(input:RescueCommand.Input): Future[RescueCommand.Output] =
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? RescueCommand.QMessage(this, input)).mapTo[RescueCommand.Output]

  //----------------------------------------------------------------------------------------------------
  // changePriority
  //----------------------------------------------------------------------------------------------------
  def changePriorityNow(flowId: ObjectId, priority: Int): Try[ChangePriorityCommand.Output] =
    // The Int priority is passed on unchanged, with no range check at this level; create uses 1
    // when no priority is given.
    this.changePriorityNow(ChangePriorityCommand.Input(flowId, priority))
  def changePriorityNow(input:ChangePriorityCommand.Input): Try[ChangePriorityCommand.Output] = Try {
    changePriorityCode(input)
  }
  protected def changePriorityCode(input:ChangePriorityCommand.Input): ChangePriorityCommand.Output
  def changePriorityIfRequirePass(input:ChangePriorityCommand.Input): Unit = changePriorityIfRequirePassCode(input)
  protected def changePriorityIfRequirePassCode(input:ChangePriorityCommand.Input): Unit
  def changePriority(flowId: ObjectId, priority: Int): Future[ChangePriorityCommand.Output] =
    this.changePriority(ChangePriorityCommand.Input(flowId, priority))
  def changePriority(input:ChangePriorityCommand.Input): Future[ChangePriorityCommand.Output] =
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? ChangePriorityCommand.QMessage(this, input)).mapTo[ChangePriorityCommand.Output]

  //----------------------------------------------------------------------------------------------------
  // fireConnectorIfPossible
  //----------------------------------------------------------------------------------------------------
  def fireConnectorIfPossibleNow(flowId: ObjectId, connectorName: String): Try[FireConnectorIfPossibleCommand.Output] =
    // connectorName is passed through unchanged alongside the flow id.
    this.fireConnectorIfPossibleNow(FireConnectorIfPossibleCommand.Input(flowId, connectorName))
  def fireConnectorIfPossibleNow(input:FireConnectorIfPossibleCommand.Input): Try[FireConnectorIfPossibleCommand.Output] = Try {
    fireConnectorIfPossibleCode(input)
  }
  protected def fireConnectorIfPossibleCode(input:FireConnectorIfPossibleCommand.Input): FireConnectorIfPossibleCommand.Output
  def fireConnectorIfPossibleIfRequirePass(input:FireConnectorIfPossibleCommand.Input): Unit = fireConnectorIfPossibleIfRequirePassCode(input)
  protected def fireConnectorIfPossibleIfRequirePassCode(input:FireConnectorIfPossibleCommand.Input): Unit
  def fireConnectorIfPossible(flowId: ObjectId, connectorName: String): Future[FireConnectorIfPossibleCommand.Output] =
    this.fireConnectorIfPossible(FireConnectorIfPossibleCommand.Input(flowId, connectorName))
  def fireConnectorIfPossible(input:FireConnectorIfPossibleCommand.Input): Future[FireConnectorIfPossibleCommand.Output] =
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? FireConnectorIfPossibleCommand.QMessage(this, input)).mapTo[FireConnectorIfPossibleCommand.Output]

  //----------------------------------------------------------------------------------------------------
  // cancelIfPossible
  //----------------------------------------------------------------------------------------------------
  def cancelIfPossibleNow(flowId: ObjectId): Try[CancelIfPossibleCommand.Output] =
    // Differs from cancel by taking no reason; the Input holds only the flow id.
    this.cancelIfPossibleNow(CancelIfPossibleCommand.Input(flowId))
  def cancelIfPossibleNow(input:CancelIfPossibleCommand.Input): Try[CancelIfPossibleCommand.Output] = Try {
    cancelIfPossibleCode(input)
  }
  protected def cancelIfPossibleCode(input:CancelIfPossibleCommand.Input): CancelIfPossibleCommand.Output
  def cancelIfPossibleIfRequirePass(input:CancelIfPossibleCommand.Input): Unit = cancelIfPossibleIfRequirePassCode(input)
  protected def cancelIfPossibleIfRequirePassCode(input:CancelIfPossibleCommand.Input): Unit
  def cancelIfPossible(flowId: ObjectId): Future[CancelIfPossibleCommand.Output] =
    this.cancelIfPossible(CancelIfPossibleCommand.Input(flowId))
  /**
   * This is the last of the Future variants; each sends its own QMessage type and maps the reply
   * to its own Output.
   */
  def cancelIfPossible(input:CancelIfPossibleCommand.Input): Future[CancelIfPossibleCommand.Output] =
    (Smile.actorSystem.grabRootActor("ValeyDomain::BigBoss-command-actor").getOrElse(sys.error("ValeyDomain::BigBoss-command-actor not started!")) ? CancelIfPossibleCommand.QMessage(this, input)).mapTo[CancelIfPossibleCommand.Output]

}

/**
 * Each lazy val is resolved through Smile.grab on first access, so building a DomainRef does not
 * need either domain service yet. Once resolved, the instance is kept for later reads.
 */
class DomainRef {
  lazy val flowDomain: FlowDomain = Smile.grab[FlowDomain]
  lazy val flowConnector: FlowConnectorDomain = Smile.grab[FlowConnectorDomain]

}

/**
 * Fills every hook by delegating to a command object, always passing the same domainRef.
 */
class FlowAggregateImpl extends FlowAggregate {

  /**
   * Resolved eagerly when FlowAggregateImpl is constructed, unlike the lazy fields inside
   * DomainRef.
   */
  val domainRef: DomainRef = Smile.grab[DomainRef]

  /**
   * Runs the full create with the shared domainRef. Any exception propagates to the Try in
   * createNow.
   */
  protected override def createCode(input: CreateCommand.Input): CreateCommand.Output = CreateCommand.executeAllTheWay(input, domainRef)
  /**
   * Delegates to CreateCommand.executeIfRequirePass and returns nothing, matching
   * createIfRequirePass's Unit result.
   */
  protected override def createIfRequirePassCode(input: CreateCommand.Input): Unit = {
     CreateCommand.executeIfRequirePass(input, domainRef)
  }
  /**
   * Follows the same split as create: executeAllTheWay yields the Output, and executeIfRequirePass
   * yields nothing.
   */
  protected override def stallCode(input: StallCommand.Input): StallCommand.Output = StallCommand.executeAllTheWay(input, domainRef)
  protected override def stallIfRequirePassCode(input: StallCommand.Input): Unit = {
     StallCommand.executeIfRequirePass(input, domainRef)
  }
  protected override def releaseCode(input: ReleaseCommand.Input): ReleaseCommand.Output = ReleaseCommand.executeAllTheWay(input, domainRef)
  protected override def releaseIfRequirePassCode(input: ReleaseCommand.Input): Unit = {
     ReleaseCommand.executeIfRequirePass(input, domainRef)
  }
  protected override def releaseOneCode(input: ReleaseOneCommand.Input): ReleaseOneCommand.Output = ReleaseOneCommand.executeAllTheWay(input, domainRef)
  protected override def releaseOneIfRequirePassCode(input: ReleaseOneCommand.Input): Unit = {
     ReleaseOneCommand.executeIfRequirePass(input, domainRef)
  }
  /**
   * Resets the flow named by the Input's id, using the same shared domainRef as every other hook.
   */
  protected override def resetCode(input: ResetCommand.Input): ResetCommand.Output = ResetCommand.executeAllTheWay(input, domainRef)
  protected override def resetIfRequirePassCode(input: ResetCommand.Input): Unit = {
     ResetCommand.executeIfRequirePass(input, domainRef)
  }
  protected override def addTagCode(input: AddTagCommand.Input): AddTagCommand.Output = AddTagCommand.executeAllTheWay(input, domainRef)
  protected override def addTagIfRequirePassCode(input: AddTagCommand.Input): Unit = {
     AddTagCommand.executeIfRequirePass(input, domainRef)
  }
  protected override def removeTagCode(input: RemoveTagCommand.Input): RemoveTagCommand.Output = RemoveTagCommand.executeAllTheWay(input, domainRef)
  protected override def removeTagIfRequirePassCode(input: RemoveTagCommand.Input): Unit = {
     RemoveTagCommand.executeIfRequirePass(input, domainRef)
  }
  protected override def removeTagValueCode(input: RemoveTagValueCommand.Input): RemoveTagValueCommand.Output = RemoveTagValueCommand.executeAllTheWay(input, domainRef)
  protected override def removeTagValueIfRequirePassCode(input: RemoveTagValueCommand.Input): Unit = {
     RemoveTagValueCommand.executeIfRequirePass(input, domainRef)
  }
  /**
   * The reason inside the Input goes straight on to CancelCommand along with the shared domainRef.
   */
  protected override def cancelCode(input: CancelCommand.Input): CancelCommand.Output = CancelCommand.executeAllTheWay(input, domainRef)
  protected override def cancelIfRequirePassCode(input: CancelCommand.Input): Unit = {
     CancelCommand.executeIfRequirePass(input, domainRef)
  }
  protected override def forceCompleteCode(input: ForceCompleteCommand.Input): ForceCompleteCommand.Output = ForceCompleteCommand.executeAllTheWay(input, domainRef)
  protected override def forceCompleteIfRequirePassCode(input: ForceCompleteCommand.Input): Unit = {
     ForceCompleteCommand.executeIfRequirePass(input, domainRef)
  }
  protected override def addCommentCode(input: AddCommentCommand.Input): AddCommentCommand.Output = AddCommentCommand.executeAllTheWay(input, domainRef)
  protected override def addCommentIfRequirePassCode(input: AddCommentCommand.Input): Unit = {
     AddCommentCommand.executeIfRequirePass(input, domainRef)
  }
  protected override def addCommentToTaskCode(input: AddCommentToTaskCommand.Input): AddCommentToTaskCommand.Output = AddCommentToTaskCommand.executeAllTheWay(input, domainRef)
  protected override def addCommentToTaskIfRequirePassCode(input: AddCommentToTaskCommand.Input): Unit = {
     AddCommentToTaskCommand.executeIfRequirePass(input, domainRef)
  }
  protected override def recheckCode(input: RecheckCommand.Input): RecheckCommand.Output = RecheckCommand.executeAllTheWay(input, domainRef)
  protected override def recheckIfRequirePassCode(input: RecheckCommand.Input): Unit = {
     RecheckCommand.executeIfRequirePass(input, domainRef)
  }
  /**
   * The document string is handed to RescueCommand unchanged.
   */
  protected override def rescueCode(input: RescueCommand.Input): RescueCommand.Output = RescueCommand.executeAllTheWay(input, domainRef)
  protected override def rescueIfRequirePassCode(input: RescueCommand.Input): Unit = {
     RescueCommand.executeIfRequirePass(input, domainRef)
  }
  protected override def changePriorityCode(input: ChangePriorityCommand.Input): ChangePriorityCommand.Output = ChangePriorityCommand.executeAllTheWay(input, domainRef)
  protected override def changePriorityIfRequirePassCode(input: ChangePriorityCommand.Input): Unit = {
     ChangePriorityCommand.executeIfRequirePass(input, domainRef)
  }
  protected override def fireConnectorIfPossibleCode(input: FireConnectorIfPossibleCommand.Input): FireConnectorIfPossibleCommand.Output = FireConnectorIfPossibleCommand.executeAllTheWay(input, domainRef)
  protected override def fireConnectorIfPossibleIfRequirePassCode(input: FireConnectorIfPossibleCommand.Input): Unit = {
     FireConnectorIfPossibleCommand.executeIfRequirePass(input, domainRef)
  }
  /**
   * The final pair follows the same pattern and completes the hooks FlowAggregate leaves to this
   * class.
   */
  protected override def cancelIfPossibleCode(input: CancelIfPossibleCommand.Input): CancelIfPossibleCommand.Output = CancelIfPossibleCommand.executeAllTheWay(input, domainRef)
  protected override def cancelIfPossibleIfRequirePassCode(input: CancelIfPossibleCommand.Input): Unit = {
     CancelIfPossibleCommand.executeIfRequirePass(input, domainRef)
  }
}
