/*
 * Handles the listed command messages and the reactor's messages on a single actor. Each command
 * case passes its message to act, which the mixed-in fragments supply. Messages the reactor
 * accepts go to it, and anything else is answered with a failure. The reactor is built with this
 * actor's reference and lives from preStart to postStop.
 */
package com.quamevex.valeydomain

import akka.actor.{Actor, Status}
import com.iteration3.smile.actor.ActorDiagnostics
import com.quamevex.valeydomain.aggregate.{flow => f, flowinternal => fi, task => t}
import com.quamevex.valeydomain.reactor.ValeyDomainReactor

/**
 * The domain's command actor: it runs the command of every Future form of the aggregates, and between them the
 * reactor's reactions to the stream, one message at a time, so no two commands interleave.
 */
class ValeyDomainCommandActor extends Actor with ActorDiagnostics
  with f.AddCommentCommand.ActorFragment
  with f.AddCommentToTaskCommand.ActorFragment
  with f.AddTagCommand.ActorFragment
  with f.CancelCommand.ActorFragment
  with f.CancelIfPossibleCommand.ActorFragment
  with f.ChangePriorityCommand.ActorFragment
  with f.CreateCommand.ActorFragment
  with f.FireConnectorIfPossibleCommand.ActorFragment
  with f.ForceCompleteCommand.ActorFragment
  with f.RecheckCommand.ActorFragment
  with f.ReleaseCommand.ActorFragment
  with f.ReleaseOneCommand.ActorFragment
  with f.RemoveTagCommand.ActorFragment
  with f.RemoveTagValueCommand.ActorFragment
  with f.RescueCommand.ActorFragment
  with f.ResetCommand.ActorFragment
  with f.StallCommand.ActorFragment
  with fi.RecreateCommand.ActorFragment
  with t.AddCommentCommand.ActorFragment
  with t.AddTagCommand.ActorFragment
  with t.AssignCommand.ActorFragment
  with t.CancelCommand.ActorFragment
  with t.CancelIfPossibleCommand.ActorFragment
  with t.ChangePriorityCommand.ActorFragment
  with t.CompleteCommand.ActorFragment
  with t.CompleteIfPossibleCommand.ActorFragment
  with t.DeallocateCommand.ActorFragment
  with t.ForceCompleteCommand.ActorFragment
  with t.ProceedCommand.ActorFragment
  with t.PullAnyCommand.ActorFragment
  with t.PullCommand.ActorFragment
  with t.PullTaskCommand.ActorFragment
  with t.ReassignCommand.ActorFragment
  with t.RecheckCommand.ActorFragment
  with t.RemoveTagCommand.ActorFragment
  with t.RemoveTagValueCommand.ActorFragment
  with t.RescueCommand.ActorFragment
  with t.ResumeCommand.ActorFragment
  with t.RetryCommand.ActorFragment
  with t.SaveAndCompleteCommand.ActorFragment
  with t.SaveCommand.ActorFragment
  with t.StartCommand.ActorFragment
  with t.SuspendCommand.ActorFragment {

  /**
   * Built with self, so the reactor's ticks, append notices and Due messages arrive in this
   * mailbox and run between commands.
   */
  private val reactor = new ValeyDomainReactor(self)

  /**
   * Reads the checkpoint and subscribes to append notices. It then schedules a ReactorRound every
   * reactor.interval seconds (5 when unset), reschedules pending deferred entries and timeouts,
   * and sends a first ReactorRound, which is handled after preStart returns.
   */
  override def preStart(): Unit = reactor.start()

  /**
   * Cancels the periodic ticks and the append-notice subscription.
   */
  override def postStop(): Unit = reactor.stop()

  /**
   * Each case narrows m to one command's QMessage so act is called with that type; the command
   * types differ, so their order among themselves does not matter.
   */
  def receive: Receive = {
    case m: f.AddCommentCommand.QMessage => act(m)
    case m: f.AddCommentToTaskCommand.QMessage => act(m)
    case m: f.AddTagCommand.QMessage => act(m)
    case m: f.CancelCommand.QMessage => act(m)
    case m: f.CancelIfPossibleCommand.QMessage => act(m)
    case m: f.ChangePriorityCommand.QMessage => act(m)
    case m: f.CreateCommand.QMessage => act(m)
    case m: f.FireConnectorIfPossibleCommand.QMessage => act(m)
    case m: f.ForceCompleteCommand.QMessage => act(m)
    case m: f.RecheckCommand.QMessage => act(m)
    case m: f.ReleaseCommand.QMessage => act(m)
    case m: f.ReleaseOneCommand.QMessage => act(m)
    case m: f.RemoveTagCommand.QMessage => act(m)
    case m: f.RemoveTagValueCommand.QMessage => act(m)
    case m: f.RescueCommand.QMessage => act(m)
    case m: f.ResetCommand.QMessage => act(m)
    case m: f.StallCommand.QMessage => act(m)
    case m: fi.RecreateCommand.QMessage => act(m)
    case m: t.AddCommentCommand.QMessage => act(m)
    case m: t.AddTagCommand.QMessage => act(m)
    case m: t.AssignCommand.QMessage => act(m)
    case m: t.CancelCommand.QMessage => act(m)
    case m: t.CancelIfPossibleCommand.QMessage => act(m)
    case m: t.ChangePriorityCommand.QMessage => act(m)
    case m: t.CompleteCommand.QMessage => act(m)
    case m: t.CompleteIfPossibleCommand.QMessage => act(m)
    case m: t.DeallocateCommand.QMessage => act(m)
    case m: t.ForceCompleteCommand.QMessage => act(m)
    case m: t.ProceedCommand.QMessage => act(m)
    case m: t.PullAnyCommand.QMessage => act(m)
    case m: t.PullCommand.QMessage => act(m)
    case m: t.PullTaskCommand.QMessage => act(m)
    case m: t.ReassignCommand.QMessage => act(m)
    case m: t.RecheckCommand.QMessage => act(m)
    case m: t.RemoveTagCommand.QMessage => act(m)
    case m: t.RemoveTagValueCommand.QMessage => act(m)
    case m: t.RescueCommand.QMessage => act(m)
    case m: t.ResumeCommand.QMessage => act(m)
    case m: t.RetryCommand.QMessage => act(m)
    case m: t.SaveAndCompleteCommand.QMessage => act(m)
    case m: t.SaveCommand.QMessage => act(m)
    case m: t.StartCommand.QMessage => act(m)
    case m: t.SuspendCommand.QMessage => act(m)
    // Reached only after no command type matched: ReactorRound, the append indicator and Due
    // messages; isDefinedAt leaves anything else to the last case.
    case m if reactor.receive.isDefinedAt(m) => reactor.receive(m)
    // Must stay last; a Status.Failure reply makes an ask from the sender fail with this exception
    // instead of waiting for its timeout.
    case m => sender ! Status.Failure(new IllegalArgumentException(s"${ValeyDomainCommandActor.name} has no command for $m"))
  }
}

object ValeyDomainCommandActor {
  /**
   * The lifecycle creates the root actor under this name on server start and looks it up by it on
   * server stop.
   */
  val name = "ValeyDomain::BigBoss-command-actor"
}
