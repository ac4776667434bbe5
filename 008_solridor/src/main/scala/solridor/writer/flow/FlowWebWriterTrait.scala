/*
 * Exposes flow operations as Play controller actions. Two actions, recreate and canCreateDocument,
 * hand the request to abstract functions that a mixing class must supply, and canCreateDocument's
 * Boolean becomes a JSON body. The other ten actions share one pattern: toCommandInput turns the
 * request body into the matching command's input, the FlowAggregate obtained through grab runs the
 * operation of the same name, and mapToResultWithStatus turns its outcome into a result with
 * status OK. Every action is final, so a subclass can change behaviour only through the two
 * abstract functions.
 */
package solridor.writer.flow

import play.api.libs.json._

import com.iteration3.Smile.grab
import com.iteration3.smile._
import com.quamevex.valeydomain.aggregate.flow.{AddCommentCommand, CancelCommand, CancelIfPossibleCommand, ChangePriorityCommand, CreateCommand, FireConnectorIfPossibleCommand, ForceCompleteCommand, RecheckCommand, RescueCommand, ResetCommand}
import play.api.mvc.{Controller, Results}

/**
 * A mixing class must implement recreate and canCreateDocument, and every other action is fixed
 * here.
 */
trait FlowWebWriterTrait extends Controller {

  /**
   * The Result returned by recreate is passed back as it is, with no status or body added here.
   */
  final def recreateAction = RecreateAction requestToResult {
    request => recreate(request)
  }
  /**
   * This is implemented by the mixing class and receives a request whose body is
   * RecreateAction.Input.
   */
  def recreate: play.api.mvc.Request[RecreateAction.Input] => play.api.mvc.Result

  final def canCreateDocumentAction = CanCreateDocumentAction requestToResult
  { request =>

    // Json.toJson renders the Boolean as a JSON true or false, which Ok sends with status 200.
    Ok(Json.toJson(canCreateDocument(request)))
  }
  def canCreateDocument: play.api.mvc.Request[CanCreateDocumentAction.Input] => Boolean

  final def createAction = CreateAction asyncRequestToResult { implicit request => {
    // The whole request goes to toCommandInput along with its body, so the conversion can read
    // more than the body.
    val input: CreateCommand.Input = request.body.toCommandInput(request)
    // grab is called on each request rather than kept in a field, and OK is the status handed to
    // mapToResultWithStatus.
    grab[com.quamevex.valeydomain.aggregate.flow.FlowAggregate].create(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }}

  /**
   * This has the same shape as createAction, and the actions through resetAction differ only in
   * command type and aggregate method.
   */
  final def recheckAction = RecheckAction asyncRequestToResult { implicit request => {
    val input: RecheckCommand.Input = request.body.toCommandInput(request)
    grab[com.quamevex.valeydomain.aggregate.flow.FlowAggregate].recheck(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }}
  final def rescueAction = RescueAction asyncRequestToResult { implicit request => {
    val input: RescueCommand.Input = request.body.toCommandInput(request)
    grab[com.quamevex.valeydomain.aggregate.flow.FlowAggregate].rescue(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }}
  final def forceCompleteAction = ForceCompleteAction asyncRequestToResult { implicit request => {
    val input: ForceCompleteCommand.Input = request.body.toCommandInput(request)
    grab[com.quamevex.valeydomain.aggregate.flow.FlowAggregate].forceComplete(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }}
  final def cancelAction = CancelAction asyncRequestToResult { implicit request => {
    val input: CancelCommand.Input = request.body.toCommandInput(request)
    grab[com.quamevex.valeydomain.aggregate.flow.FlowAggregate].cancel(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }}
  final def addCommentAction = AddCommentAction asyncRequestToResult { implicit request => {
    val input: AddCommentCommand.Input = request.body.toCommandInput(request)
    grab[com.quamevex.valeydomain.aggregate.flow.FlowAggregate].addComment(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }}
  final def changePriorityAction = ChangePriorityAction asyncRequestToResult { implicit request => {
    val input: ChangePriorityCommand.Input = request.body.toCommandInput(request)
    grab[com.quamevex.valeydomain.aggregate.flow.FlowAggregate].changePriority(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }}
  final def fireConnectorIfPossibleAction = FireConnectorIfPossibleAction asyncRequestToResult { implicit request => {
    val input: FireConnectorIfPossibleCommand.Input = request.body.toCommandInput(request)
    grab[com.quamevex.valeydomain.aggregate.flow.FlowAggregate].fireConnectorIfPossible(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }}
  final def cancelIfPossibleAction = CancelIfPossibleAction asyncRequestToResult { implicit request => {
    val input: CancelIfPossibleCommand.Input = request.body.toCommandInput(request)
    grab[com.quamevex.valeydomain.aggregate.flow.FlowAggregate].cancelIfPossible(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }}
  final def resetAction = ResetAction asyncRequestToResult { implicit request => {
    val input: ResetCommand.Input = request.body.toCommandInput(request)
    grab[com.quamevex.valeydomain.aggregate.flow.FlowAggregate].reset(input).mapToResultWithStatus(new Results.Status(play.api.http.Status.OK))
  }}
}

/**
 * This class has no members, constructor parameters or body.
 */
class DomainRef

class QueryRef
