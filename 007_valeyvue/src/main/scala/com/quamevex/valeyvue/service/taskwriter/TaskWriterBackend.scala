/*
 * Client-side request payloads and wrappers for a set of task actions sent to fixed backend paths
 * under /valey-api/task/. Each action object holds an Input case class, and Pull also has an
 * Output. The Input's toJson builds a plain JS object, its companion's fromJson reads one back,
 * and the implicit ToJs and FromJs values in the companion forward to those two methods.
 * TaskWriterBackend takes a built Input and hands it with its path to BackendService. Only pull
 * asks for a typed Output; every other call asks for the reply as a String.
 */
package com.quamevex.valeyvue.service.taskwriter

import com.iteration3.smilejs.{BackendService, ErrorResponse, FromJs, ToJs}
import org.scalajs.dom.XMLHttpRequest
import scala.annotation.meta.field
import scala.concurrent.Future
import scala.scalajs.js
import scala.scalajs.js.Dynamic
import scala.scalajs.js.JSConverters._
import scala.scalajs.js.annotation.JSExport

/**
 * One method per endpoint, each a single BackendService call with a hard-coded path. The result is
 * a Future of the XMLHttpRequest paired with an Either, so callers can see the raw request as well
 * as the decoded value. No input checks or retries happen here, and each method passes fakeLatency
 * = false. To add an action, write its Input with ToJs/FromJs in a companion, then add a method
 * here with the new path.
 */
object TaskWriterBackend {
  /**
   * This is the only call here that names an output type. It uses post with both type parameters
   * given explicitly, so the reply is decoded into Pull.Output rather than returned as a String.
   */
  def pull(input: Pull.Input): Future[(XMLHttpRequest, Either[ErrorResponse, Pull.Output])] = BackendService.post[Pull.Input, Pull.Output]("/valey-api/task/pull", input, fakeLatency = false)
  /**
   * From here to the end of the object, every call uses postString, so the Right side is the reply
   * body as a String. The request body still goes through the Input type's ToJs instance, found in
   * its companion.
   */
  def assign(input: Assign.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/assign", input, fakeLatency = false)
  def deallocate(input: Deallocate.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/deallocate", input, fakeLatency = false)
  def deallocateAll(input: DeallocateAll.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/deallocate-all", input, fakeLatency = false)
  def reassign(input: Reassign.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/reassign", input, fakeLatency = false)
  def start(input: Start.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/start", input, fakeLatency = false)
  def proceed(input: Proceed.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/proceed", input, fakeLatency = false)
  def save(input: Save.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/save", input, fakeLatency = false)
  def saveAndComplete(input: SaveAndComplete.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/save-and-complete", input, fakeLatency = false)
  def suspend(input: Suspend.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/suspend", input, fakeLatency = false)
  def resume(input: Resume.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/resume", input, fakeLatency = false)
  def rescue(input: Rescue.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/rescue", input, fakeLatency = false)
  def complete(input: Complete.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/complete", input, fakeLatency = false)
  def forceComplete(input: ForceComplete.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/force-complete", input, fakeLatency = false)
  def retry(input: Retry.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/retry", input, fakeLatency = false)
  def cancel(input: Cancel.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/cancel", input, fakeLatency = false)
  def changePriority(input: ChangePriority.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/change-priority", input, fakeLatency = false)
  def addComment(input: AddComment.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/add-comment", input, fakeLatency = false)
  def completeIfPossible(input: CompleteIfPossible.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/complete-if-possible", input, fakeLatency = false)
  def cancelIfPossible(input: CancelIfPossible.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/cancel-if-possible", input, fakeLatency = false)
  def recheck(input: Recheck.Input): Future[(XMLHttpRequest, Either[ErrorResponse, String])] = BackendService.postString("/valey-api/task/recheck", input, fakeLatency = false)
}

/**
 * The request and reply types for the pull endpoint. All four Input fields are required, and the
 * Output carries one optional taskId.
 */
object Pull {

  // Input
  case class Input(
    @(JSExport @field) teamCode: String,
    @(JSExport @field) fqFlowName: String,
    @(JSExport @field) taskName: String,
    @(JSExport @field) userName: String
  ) {

    /**
     * Writes all four fields under the same key names the companion's fromJson reads back. A
     * renamed key must be changed in both places, or a value will not survive the trip through
     * JSON. No field is skipped, so a null String is written as null.
     */
    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("teamCode")(teamCode)
      ret.updateDynamic("fqFlowName")(fqFlowName)
      ret.updateDynamic("taskName")(taskName)
      ret.updateDynamic("userName")(userName)
      ret
    }
  }

  object Input {

    /**
     * Each field is cast straight to String without checking that the key exists. Missing keys are
     * not turned into defaults here, unlike the Option fields in other payloads.
     */
    def fromJson(json: Dynamic): Input = Input(
      teamCode = json.selectDynamic("teamCode").asInstanceOf[String],
      fqFlowName = json.selectDynamic("fqFlowName").asInstanceOf[String],
      taskName = json.selectDynamic("taskName").asInstanceOf[String],
      userName = json.selectDynamic("userName").asInstanceOf[String]
    )
    /**
     * Declared in the companion so implicit search finds it for Pull.Input without an import. It
     * forwards to the case class's toJson.
     */
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    /**
     * Forwards to fromJson above, so both directions share one key list.
     */
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }

  // Output
  case class Output(
    taskId: Option[String] = None
  ) {
    /**
     * An Option cannot be handed to JS directly, so this export shows taskId to JS under its plain
     * name as a js.UndefOr: None becomes undefined, and Some("t9") becomes "t9".
     */
    @JSExport("taskId")
    def taskIdJS: js.UndefOr[String] = taskId.orUndefined

    /**
     * The taskId key is added only when the Option is defined. Output() serialises to {}, not
     * {taskId: null}, and Output(Some("t9")) serialises to {taskId: "t9"}.
     */
    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      if (taskId.isDefined) ret.updateDynamic("taskId")(taskId.get)
      ret
    }
  }

  object Output {

    /**
     * The key is checked both for null and for being undefined, so {} and {taskId: null} both
     * decode to None. Any other value goes through UndefOr.toOption, which gives Some here because
     * undefined has already been ruled out, so {taskId: "t9"} decodes to Some("t9").
     */
    def fromJson(json: Dynamic): Output = Output(
      taskId = if ((json.selectDynamic("taskId") == null) || js.isUndefined(json.selectDynamic("taskId"))) None else json.selectDynamic("taskId").asInstanceOf[js.UndefOr[String]].toOption
    )
    implicit val toJs: ToJs[Output] = new ToJs[Output] {
      def toJs(t: Output): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Output] = new FromJs[Output] {
      def fromJs(json: Dynamic): Output = fromJson(json)
    }
  }
}

/**
 * Payload for the assign endpoint: two required strings plus an optional whoDidItUserName, which
 * is written only when present.
 */
object Assign {

  // Input
  case class Input(
    @(JSExport @field) taskId: String,
    @(JSExport @field) toUserName: String,
    whoDidItUserName: Option[String] = None
  ) {
    /**
     * JS-facing view of the optional field. None is shown as undefined rather than null.
     */
    @JSExport("whoDidItUserName")
    def whoDidItUserNameJS: js.UndefOr[String] = whoDidItUserName.orUndefined

    /**
     * Required keys are always written, and the optional one only when defined. For example,
     * Input("t1", "bob") gives {taskId: "t1", toUserName: "bob"}, while adding Some("amy") also
     * adds whoDidItUserName: "amy".
     */
    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      ret.updateDynamic("toUserName")(toUserName)
      if (whoDidItUserName.isDefined) ret.updateDynamic("whoDidItUserName")(whoDidItUserName.get)
      ret
    }
  }

  object Input {

    /**
     * The optional field uses the same null-or-undefined test as Pull.Output. A JSON null and an
     * absent key both become None, so toJson of the result omits the key, and a null does not come
     * back out as null.
     */
    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String],
      toUserName = json.selectDynamic("toUserName").asInstanceOf[String],
      whoDidItUserName = if ((json.selectDynamic("whoDidItUserName") == null) || js.isUndefined(json.selectDynamic("whoDidItUserName"))) None else json.selectDynamic("whoDidItUserName").asInstanceOf[js.UndefOr[String]].toOption
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

/**
 * Payload for deallocate: the same shape as Assign without toUserName.
 */
object Deallocate {

  // Input
  case class Input(
    @(JSExport @field) taskId: String,
    whoDidItUserName: Option[String] = None
  ) {
    @JSExport("whoDidItUserName")
    def whoDidItUserNameJS: js.UndefOr[String] = whoDidItUserName.orUndefined

    /**
     * The key order here matches fromJson, but a JS object read by key does not depend on that
     * order. Only the key names must agree.
     */
    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      if (whoDidItUserName.isDefined) ret.updateDynamic("whoDidItUserName")(whoDidItUserName.get)
      ret
    }
  }

  object Input {

    /**
     * taskId has no null check, so a missing key gives whatever the cast yields. whoDidItUserName
     * falls back to None.
     */
    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String],
      whoDidItUserName = if ((json.selectDynamic("whoDidItUserName") == null) || js.isUndefined(json.selectDynamic("whoDidItUserName"))) None else json.selectDynamic("whoDidItUserName").asInstanceOf[js.UndefOr[String]].toOption
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

/**
 * Payload for deallocate-all. Unlike the other per-task inputs, it is keyed by userName rather
 * than taskId.
 */
object DeallocateAll {

  // Input
  case class Input(
    @(JSExport @field) userName: String,
    whoDidItUserName: Option[String] = None
  ) {
    @JSExport("whoDidItUserName")
    def whoDidItUserNameJS: js.UndefOr[String] = whoDidItUserName.orUndefined

    /**
     * userName is always written. whoDidItUserName is added only for Some, following the same
     * omit-when-None rule as the other optional fields.
     */
    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("userName")(userName)
      if (whoDidItUserName.isDefined) ret.updateDynamic("whoDidItUserName")(whoDidItUserName.get)
      ret
    }
  }

  object Input {

    /**
     * Reads the same two keys toJson writes, so fromJson(x.toJson) returns an equal Input for any
     * x whose strings are non-null.
     */
    def fromJson(json: Dynamic): Input = Input(
      userName = json.selectDynamic("userName").asInstanceOf[String],
      whoDidItUserName = if ((json.selectDynamic("whoDidItUserName") == null) || js.isUndefined(json.selectDynamic("whoDidItUserName"))) None else json.selectDynamic("whoDidItUserName").asInstanceOf[js.UndefOr[String]].toOption
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

/**
 * Payload for reassign. Its fields, serialisation and parsing match Assign.Input exactly, and only
 * the endpoint path in TaskWriterBackend differs.
 */
object Reassign {

  // Input
  case class Input(
    @(JSExport @field) taskId: String,
    @(JSExport @field) toUserName: String,
    whoDidItUserName: Option[String] = None
  ) {
    @JSExport("whoDidItUserName")
    def whoDidItUserNameJS: js.UndefOr[String] = whoDidItUserName.orUndefined

    /**
     * The same three-key layout as Assign, with whoDidItUserName omitted when None.
     */
    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      ret.updateDynamic("toUserName")(toUserName)
      if (whoDidItUserName.isDefined) ret.updateDynamic("whoDidItUserName")(whoDidItUserName.get)
      ret
    }
  }

  object Input {

    /**
     * A null or missing whoDidItUserName becomes None, and the two required keys are cast without
     * checks.
     */
    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String],
      toUserName = json.selectDynamic("toUserName").asInstanceOf[String],
      whoDidItUserName = if ((json.selectDynamic("whoDidItUserName") == null) || js.isUndefined(json.selectDynamic("whoDidItUserName"))) None else json.selectDynamic("whoDidItUserName").asInstanceOf[js.UndefOr[String]].toOption
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

/**
 * A payload carrying only a taskId. Proceed, Resume, Complete, Retry, CompleteIfPossible,
 * CancelIfPossible and Recheck share this exact shape, each kept as its own type so each endpoint
 * method takes a distinct Input.
 */
object Start {

  // Input
  case class Input(
    @(JSExport @field) taskId: String
  ) {

    /**
     * Produces {taskId: ...} with nothing else.
     */
    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      ret
    }
  }

  object Input {

    /**
     * Reads only taskId, and any other keys in the object are ignored.
     */
    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String]
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

object Proceed {

  // Input
  case class Input(
    @(JSExport @field) taskId: String
  ) {

    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      ret
    }
  }

  object Input {

    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String]
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

/**
 * Payload for save. dataJson is carried as a single string, not as a nested object.
 */
object Save {

  // Input
  case class Input(
    @(JSExport @field) taskId: String,
    @(JSExport @field) dataJson: String
  ) {

    /**
     * dataJson is set as a string value, so any JSON text inside it stays escaped within the outer
     * request body rather than being merged into it.
     */
    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      ret.updateDynamic("dataJson")(dataJson)
      ret
    }
  }

  object Input {

    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String],
      dataJson = json.selectDynamic("dataJson").asInstanceOf[String]
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

/**
 * Payload for save-and-complete. It has the same layout as Save, but under the key outputJson
 * instead of dataJson.
 */
object SaveAndComplete {

  // Input
  case class Input(
    @(JSExport @field) taskId: String,
    @(JSExport @field) outputJson: String
  ) {

    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      ret.updateDynamic("outputJson")(outputJson)
      ret
    }
  }

  object Input {

    /**
     * Both fields are required and cast straight to String, so a JSON null for either one reaches
     * the case class as null.
     */
    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String],
      outputJson = json.selectDynamic("outputJson").asInstanceOf[String]
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

/**
 * Payload for suspend, with an optional reason that is sent only when given.
 */
object Suspend {

  // Input
  case class Input(
    @(JSExport @field) taskId: String,
    reason: Option[String] = None
  ) {
    @JSExport("reason")
    def reasonJS: js.UndefOr[String] = reason.orUndefined

    /**
     * reason = None leaves the key out entirely. Input("t1", Some("wait")) gives {taskId: "t1",
     * reason: "wait"}.
     */
    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      if (reason.isDefined) ret.updateDynamic("reason")(reason.get)
      ret
    }
  }

  object Input {

    /**
     * {taskId: "t1", reason: null} and {taskId: "t1"} both parse to Input("t1", None).
     */
    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String],
      reason = if ((json.selectDynamic("reason") == null) || js.isUndefined(json.selectDynamic("reason"))) None else json.selectDynamic("reason").asInstanceOf[js.UndefOr[String]].toOption
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

/**
 * Payload for resume, holding only a taskId.
 */
object Resume {

  // Input
  case class Input(
    @(JSExport @field) taskId: String
  ) {

    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      ret
    }
  }

  object Input {

    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String]
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

/**
 * Payload for rescue. It has the same two string keys as SaveAndComplete, taskId and outputJson.
 */
object Rescue {

  // Input
  case class Input(
    @(JSExport @field) taskId: String,
    @(JSExport @field) outputJson: String
  ) {

    /**
     * Both keys are always written, and outputJson is passed through as raw text.
     */
    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      ret.updateDynamic("outputJson")(outputJson)
      ret
    }
  }

  object Input {

    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String],
      outputJson = json.selectDynamic("outputJson").asInstanceOf[String]
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

/**
 * Payload for complete, holding only a taskId. The conditional variant, CompleteIfPossible, has
 * the same shape.
 */
object Complete {

  // Input
  case class Input(
    @(JSExport @field) taskId: String
  ) {

    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      ret
    }
  }

  object Input {

    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String]
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

/**
 * Payload for force-complete, with an optional comment added alongside the taskId.
 */
object ForceComplete {

  // Input
  case class Input(
    @(JSExport @field) taskId: String,
    comment: Option[String] = None
  ) {
    /**
     * Exposes comment to JS as undefined when None, which mirrors how toJson omits the key.
     */
    @JSExport("comment")
    def commentJS: js.UndefOr[String] = comment.orUndefined

    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      // Guarded by isDefined so that the .get cannot throw on None.
      if (comment.isDefined) ret.updateDynamic("comment")(comment.get)
      ret
    }
  }

  object Input {

    /**
     * Parses comment with the same null-or-undefined rule as every other Option field in this set.
     */
    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String],
      comment = if ((json.selectDynamic("comment") == null) || js.isUndefined(json.selectDynamic("comment"))) None else json.selectDynamic("comment").asInstanceOf[js.UndefOr[String]].toOption
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

/**
 * Payload for retry, holding only a taskId.
 */
object Retry {

  // Input
  case class Input(
    @(JSExport @field) taskId: String
  ) {

    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      ret
    }
  }

  object Input {

    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String]
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

/**
 * Payload for cancel. Its shape is the same as Suspend: a taskId plus an optional reason.
 */
object Cancel {

  // Input
  case class Input(
    @(JSExport @field) taskId: String,
    reason: Option[String] = None
  ) {
    @JSExport("reason")
    def reasonJS: js.UndefOr[String] = reason.orUndefined

    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      // The reason key is present only when the caller supplied one.
      if (reason.isDefined) ret.updateDynamic("reason")(reason.get)
      ret
    }
  }

  object Input {

    /**
     * A missing reason becomes None, so re-serialising the result also omits the key.
     */
    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String],
      reason = if ((json.selectDynamic("reason") == null) || js.isUndefined(json.selectDynamic("reason"))) None else json.selectDynamic("reason").asInstanceOf[js.UndefOr[String]].toOption
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

/**
 * Payload for change-priority, and the only field that is not a String. priority is an Int.
 */
object ChangePriority {

  // Input
  case class Input(
    @(JSExport @field) taskId: String,
    @(JSExport @field) priority: Int
  ) {

    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      // The Int is stored as a JS number, so ChangePriority.Input("t1", 3) gives {taskId: "t1",
      // priority: 3}.
      ret.updateDynamic("priority")(priority)
      ret
    }
  }

  object Input {

    /**
     * priority is cast to Int with no check that the key exists or holds a number.
     */
    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String],
      priority = json.selectDynamic("priority").asInstanceOf[Int]
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

/**
 * Payload for add-comment. Here comment is a required String, unlike the optional comment in
 * ForceComplete, and userName is sent alongside it.
 */
object AddComment {

  // Input
  case class Input(
    @(JSExport @field) taskId: String,
    @(JSExport @field) comment: String,
    @(JSExport @field) userName: String
  ) {

    /**
     * All three keys are always written. There is no optional field, so none is ever left out.
     */
    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      ret.updateDynamic("comment")(comment)
      ret.updateDynamic("userName")(userName)
      ret
    }
  }

  object Input {

    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String],
      comment = json.selectDynamic("comment").asInstanceOf[String],
      userName = json.selectDynamic("userName").asInstanceOf[String]
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

/**
 * Payload for complete-if-possible, holding only a taskId.
 */
object CompleteIfPossible {

  // Input
  case class Input(
    @(JSExport @field) taskId: String
  ) {

    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      ret
    }
  }

  object Input {

    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String]
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

/**
 * Payload for cancel-if-possible. Unlike Cancel, it carries no reason field.
 */
object CancelIfPossible {

  // Input
  case class Input(
    @(JSExport @field) taskId: String
  ) {

    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      ret
    }
  }

  object Input {

    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String]
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}

/**
 * Payload for recheck, holding only a taskId.
 */
object Recheck {

  // Input
  case class Input(
    @(JSExport @field) taskId: String
  ) {

    def toJson: Dynamic = {
      val ret = Dynamic.literal()
      ret.updateDynamic("taskId")(taskId)
      ret
    }
  }

  object Input {

    /**
     * Like every single-field companion here, it reads taskId alone, so any other key present in
     * the JSON is dropped.
     */
    def fromJson(json: Dynamic): Input = Input(
      taskId = json.selectDynamic("taskId").asInstanceOf[String]
    )
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      def toJs(t: Input): Dynamic = t.toJson
    }
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      def fromJs(json: Dynamic): Input = fromJson(json)
    }
  }
}
