/*
 * Exposes task commands as Play controller actions that all follow one shape. Each action is built
 * by its own command action object. Its request body is turned into command input together with
 * the request itself, and that input goes to the same-named method on the TaskAggregate obtained
 * through Smile.grab. The outcome is then mapped to a result with status 200 (OK). The trait keeps
 * no fields, and each action obtains the aggregate inside its own block on every request.
 */
package solridor.writer.task

import play.api.mvc._
import com.iteration3.Smile
import com.iteration3.smile._
import com.quamevex.valeydomain.aggregate.task._

class DomainRef
class QueryRef

/**
 * Extending Controller lets a Play controller mix these actions in. Every action is final, so a
 * class mixing in this trait can route to them but cannot change how a command reaches the
 * aggregate.
 */
trait TaskWebWriterTrait extends Controller {
  /**
   * The object named before asyncRequestToResult builds the action. The request is marked implicit
   * so that calls in the block which take an implicit request receive it without it being passed.
   */
  final def assignAction = AssignAction.asyncRequestToResult { implicit request =>
    // The request is passed explicitly as well, so the conversion has the whole request and not
    // only its body.
    val input = request.body.toCommandInput(request)
    // OK is the status given for the aggregate's outcome. How a failed command becomes a result is
    // left to mapToResultWithStatus, not decided here.
    Smile.grab[TaskAggregate].assign(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  final def pullAction = PullAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].pull(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  final def deallocateAction = DeallocateAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].deallocate(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  /**
   * deallocateAll differs from deallocateAction only in the aggregate method it calls; its input
   * is built in the same way.
   */
  final def deallocateAllAction = DeallocateAllAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].deallocateAll(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  final def reassignAction = ReassignAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].reassign(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  final def startAction = StartAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].start(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  final def proceedAction = ProceedAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].proceed(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  final def saveAction = SaveAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].save(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  /**
   * This is one call to saveAndComplete on the aggregate, not saveAction followed by
   * completeAction chained in this controller.
   */
  final def saveAndCompleteAction = SaveAndCompleteAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].saveAndComplete(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  final def suspendAction = SuspendAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].suspend(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  final def resumeAction = ResumeAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].resume(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  final def rescueAction = RescueAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].rescue(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  final def completeAction = CompleteAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].complete(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  /**
   * forceComplete is a separate aggregate method from complete; this controller applies no extra
   * check before calling it.
   */
  final def forceCompleteAction = ForceCompleteAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].forceComplete(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  final def retryAction = RetryAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].retry(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  final def cancelAction = CancelAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].cancel(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  final def changePriorityAction = ChangePriorityAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].changePriority(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  final def addCommentAction = AddCommentAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].addComment(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  /**
   * Whether completion is possible is decided inside completeIfPossible on the aggregate, not in
   * this controller.
   */
  final def completeIfPossibleAction = CompleteIfPossibleAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].completeIfPossible(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  /**
   * As with completeIfPossibleAction, the possibility check belongs to the aggregate method.
   */
  final def cancelIfPossibleAction = CancelIfPossibleAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].cancelIfPossible(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }

  /**
   * To add a command, copy this shape with its own action object and aggregate method so it gets
   * the same input conversion and OK status.
   */
  final def recheckAction = RecheckAction.asyncRequestToResult { implicit request =>
    val input = request.body.toCommandInput(request)
    Smile.grab[TaskAggregate].recheck(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }
}
