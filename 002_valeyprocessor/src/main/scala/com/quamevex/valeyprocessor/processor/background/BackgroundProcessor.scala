/*
 * Runs a non-durable background processor as one root actor that hands each incoming message to a
 * Consumers instance obtained through grab. start and stop flip an atomic flag, so each acts only
 * on a real state change. start creates the actor and subscribes it to ClearFlowHistory on the
 * Akka event stream. stop unsubscribes it and waits for a graceful stop. consumeGeneric runs
 * process for ClearFlowHistory, ignores other messages, and on failure lets handleException choose
 * to retry, restart, restart and retry, stop or ignore, with retries capped by MAX_RETRY_COUNT.
 */
package com.quamevex.valeyprocessor.processor.background

import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

import akka.actor.{Actor, ActorContext, ActorRef, Props}
import akka.pattern.gracefulStop
import com.iteration3.Smile._
import com.iteration3.smile._
import com.iteration3.smile.actor.ActorDiagnostics
import com.iteration3.smile.domain._
import com.iteration3.smile.flow._
import com.quamevex.valeyprocessor.ValeyProcessorObject
import com.quamevex.valeyprocessor.message._

import scala.concurrent.{Await, Future}
import scala.concurrent.duration._
import scala.language.postfixOps
import scala.util.{Failure, Success, Try}

class BackgroundProcessor extends Processor {

  val fqName = BackgroundProcessor.fqName
  override val isDurable = false
  val subscribeEventClassList: List[Nothing] = Nil

  val shouldRun: Boolean = ValeyProcessorObject.conf.getBoolean("processor.Background.run").getOrElse(true)

  private var _actor: ActorRef = _

  /**
   * Throws while _actor is null, that is before start or after stop has cleared it.
   */
  def actorRef = Option(_actor).getOrElse(error(s"processor $fqName not in STARTED state!"))

  val actorName = BackgroundProcessor.actorName

  private val started = new AtomicBoolean(false)

  def isStarted = started.get

  def restart(): Unit = {
    this.stop()
    this.start()
  }

  def start(): ActorRef = {
    // Only the caller that moves the flag from false to true creates the actor; concurrent or
    // repeated calls just return the existing reference.
    val startedNow = started.compareAndSet(false, true)
    if (startedNow) {

      _actor = actorSystem.createRootActorUnmanaged(BackgroundActorConfig.dressUp(Props[BackgroundProcessorActor]()), actorName)
      appLogger.info("processor ValeyProcessor::Background started ...")

      defaultEventProcessing()

      // Has to come after _actor is assigned, because actorRef throws while it is null;
      // subscribing to the object's class delivers published ClearFlowHistory events.
      actorSystem.akkaActorSystem.eventStream.subscribe(this.actorRef, ClearFlowHistory.getClass)
    }

    this.actorRef
  }

  private def defaultEventProcessing(): Unit = {

  }

  def stop(): Unit = {
    this.stop(30)
  }

  def stop(waitForSec: Int): Unit = {
    // Only the true-to-false transition proceeds, so a second stop does nothing.
    val stoppedNow = started.compareAndSet(true, false)
    if (stoppedNow) {
      actorSystem.akkaActorSystem.eventStream.unsubscribe(this.actorRef)

      try {
        // The same waitForSec bounds both the stop and the wait; on timeout a warning is logged
        // and _actor is still cleared.
        Await.ready(gracefulStop(_actor, waitForSec seconds), waitForSec seconds)
        appLogger.info("processor ValeyProcessor::Background stopped ...")
      } catch {
        case _: TimeoutException => appLogger.warn("processor ValeyProcessor::Background did not have a graceful stop!")
      }
      _actor = null
    }
  }

}


object BackgroundProcessor {
  trait Consumers extends EventConsumers {
    private var _theContext: ActorContext = _
    /**
     * Fails until preStart(context) has stored the actor's context.
     */
    def context: ActorContext = Option(_theContext).getOrElse(sys.error(s"processor ${processor.fqName} is not started or super prestart is not called while overriding prestart"))

    /**
     * Final, so subclasses override the no-argument preStart and the context is always stored
     * before it runs.
     */
    final def preStart(context: ActorContext): Unit = {
      this._theContext = context
      preStart()
    }

    def preStart(): Unit = {
      // override this method to load any resources on start, this is called before consumers consume first message
    }

    def postStop(): Unit = {
      // override this method to unload any resources on stop
    }

    def processor: Processor = grab[BackgroundProcessor]

    def consumeGeneric(message: Message, sender: Option[ActorRef]): Unit = consumeGeneric(message, -1, sender)
    /**
     * A retryCount of -1 marks the first attempt. With MAX_RETRY_COUNT 3, failures give rc 0, 1
     * and 2, which are retried, then rc 3, which is not: at most four attempts.
     */
    def consumeGeneric(message: Message, retryCount: Int, sender: Option[ActorRef]): Unit = {
      val re: Try[Unit] = Try {
        message match {
          
          case ev @ ClearFlowHistory => process(ev)
          
          case _ =>
        }
      }
      re  match {
        case Success(()) => // do nothing
        case Failure(ex) => {
          val rc = retryCount + 1
          handleException(message, ex, rc, sender) match {
            case ProcessorEHStrategy.Retry        => if (rc < MAX_RETRY_COUNT) consumeGeneric(message, rc, sender)
            // Runs on the actor's dispatcher because restart stops this same actor and waits for
            // it, which would block it inside its own message handling.
            case ProcessorEHStrategy.Restart      => Future(processor.restart())(context.dispatcher)
            case ProcessorEHStrategy.RestartRetry => Future { processor.restart(); if (rc < MAX_RETRY_COUNT) consumeGeneric(message, rc, sender); }(context.dispatcher)
            case ProcessorEHStrategy.Stop         => processor.stop()
            case ProcessorEHStrategy.Ignore       => // do nothing, ignore
          }
        }
      }
    }

    def handleException(message: Message, t: Throwable, retryCount: Int, sender: Option[ActorRef]): ProcessorEHStrategy

    def clientException(message: Message, t: Throwable): Throwable = t

    def process(message: ClearFlowHistory.type): Unit
  }

  /**
   * Lazy and read from configuration, defaulting to 3.
   */
  lazy val MAX_RETRY_COUNT = ValeyProcessorObject.conf.getInt("processor.Background.maxRetryCount").getOrElse(3)

  val actorName = "processor-ValeyProcessor-Background"
  val fqName = "ValeyProcessor::Background"

}

class BackgroundProcessorActor extends JustBackgroundProcessorActor with ActorDiagnostics

class JustBackgroundProcessorActor extends Actor {
  import BackgroundProcessor._

  private val consumers:Consumers = grab[Consumers]
  
  /**
   * PrivateMessage and DoTask pass the sender on; any other Message is handled with no sender.
   */
  override def receive = {
    case pm: PrivateMessage => consumers.consumeGeneric(pm, -1, Some(sender))
    case dt: DoTask         => consumers.consumeGeneric(dt, -1, Some(sender))
    case m: Message         => consumers.consumeGeneric(m, -1, None)
  }

  /**
   * Gives Consumers the actor context that context and the retry futures depend on.
   */
  override def preStart(): Unit = consumers.preStart(context)

  override def postStop(): Unit = consumers.postStop()

}
