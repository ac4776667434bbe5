/*
 * Wraps the flow read endpoints for client code. Each FlowReaderBackend method passes a request
 * object to BackendService.get or BackendService.getMany with a fixed /valey-api/flow path. It
 * returns a Future that pairs the XMLHttpRequest with either an ErrorResponse or the decoded
 * result. Each endpoint object holds an Input and an Output case class that convert to and from
 * plain js.Dynamic objects, and their companions expose these conversions as implicit ToJs and
 * FromJs instances. Fields marked with JSExport, plus extra exported getters for lists and
 * options, let JavaScript read these case classes as JS arrays and undefined-or-value properties.
 */
package com.quamevex.valeyvue.service.flowreader

import smilejs.com.quamevex.valeyreaddata.data.{ErrorData, _}

import scala.annotation.meta.field
import scala.concurrent.Future
import scala.scalajs.js
import scala.scalajs.js.annotation.JSExport
import org.scalajs.dom.XMLHttpRequest
import com.iteration3.smilejs.{
  BackendService,
  ErrorResponse,
  FromJs,
  ToJs
}
import js.JSConverters._

/**
 * Holds no fields, so its methods share no state and need no call order. Each call is one
 * independent forward to BackendService.
 */
object FlowReaderBackend {

  /**
   * Takes no arguments and sends a fresh GetFlowNameList.Input(), which encodes to an empty
   * object. The single result decodes as GetFlowNameList.Output.
   */
  def getFlowNameList(): Future[
    (XMLHttpRequest, Either[ErrorResponse, GetFlowNameList.Output])
  ] = {
    // The type argument chooses the decoded result type. isEncodeURI is passed as false here, as
    // in every method of this object.
    BackendService.get[GetFlowNameList.Output](
      s"/valey-api/flow/get-flow-name-list",
      GetFlowNameList.Input(),
      isEncodeURI = false
    )
  }

  /**
   * Looks up one flow by the flowId in the input. The XMLHttpRequest is returned next to the
   * Either, so callers can inspect the raw request as well as the ErrorResponse or the decoded
   * GetDetails.Output.
   */
  def getDetails(input: GetDetails.Input): Future[
    (XMLHttpRequest, Either[ErrorResponse, GetDetails.Output])
  ] = {
    BackendService.get[GetDetails.Output](
      s"/valey-api/flow/get-details",
      input,
      isEncodeURI = false
    )
  }

  /**
   * Same shape as getDetails and also keyed by flowId, but the result holds Level1TaskRow rows.
   */
  def getLevel1TaskList(input: GetLevel1TaskList.Input): Future[
    (XMLHttpRequest, Either[ErrorResponse, GetLevel1TaskList.Output])
  ] = {
    BackendService.get[GetLevel1TaskList.Output](
      s"/valey-api/flow/get-level-1-task-list",
      input,
      isEncodeURI = false
    )
  }

  /**
   * Same shape as getLevel1TaskList, but the rows decode as WorkerTaskRow values.
   */
  def getWorkerTaskList(input: GetWorkerTaskList.Input): Future[
    (XMLHttpRequest, Either[ErrorResponse, GetWorkerTaskList.Output])
  ] = {
    BackendService.get[GetWorkerTaskList.Output](
      s"/valey-api/flow/get-worker-task-list",
      input,
      isEncodeURI = false
    )
  }

  /**
   * Uses getMany rather than get, so the Right side is a List of Search.Output instead of one
   * object.
   */
  def search(input: Search.Input): Future[
    (XMLHttpRequest, Either[ErrorResponse, List[Search.Output]])
  ] = {
    BackendService.getMany[Search.Output](
      s"/valey-api/flow/search",
      input,
      isEncodeURI = false
    )
  }

  /**
   * Sends an empty input like getFlowNameList, but decodes a List. Each element pairs a moduleName
   * with its FlowStats entries.
   */
  def allFlowStateCount(): Future[
    (XMLHttpRequest, Either[ErrorResponse, List[AllFlowStateCount.Output]])
  ] = {
    BackendService.getMany[AllFlowStateCount.Output](
      s"/valey-api/flow/all-flow-state-count",
      AllFlowStateCount.Input(),
      isEncodeURI = false
    )
  }

  /**
   * Sends both fqFlowName and netName. The schema in the result is a plain String, left unparsed
   * here.
   */
  def getInitDocumentSchema(input: GetInitDocumentSchema.Input): Future[
    (XMLHttpRequest, Either[ErrorResponse, GetInitDocumentSchema.Output])
  ] = {
    BackendService.get[GetInitDocumentSchema.Output](
      s"/valey-api/flow/get-init-document-schema",
      input,
      isEncodeURI = false
    )
  }

  /**
   * Unlike getInitDocumentSchema, this needs only fqFlowName.
   */
  def getDocumentSchema(input: GetDocumentSchema.Input): Future[
    (XMLHttpRequest, Either[ErrorResponse, GetDocumentSchema.Output])
  ] = {
    BackendService.get[GetDocumentSchema.Output](
      s"/valey-api/flow/get-document-schema",
      input,
      isEncodeURI = false
    )
  }

  /**
   * Sends flowId together with outputJson, a JSON text carried as a String. It decodes a List of
   * code and desc pairs through getMany.
   */
  def exitCheckWithOutput(input: ExitCheckWithOutput.Input): Future[
    (XMLHttpRequest, Either[ErrorResponse, List[ExitCheckWithOutput.Output]])
  ] = {
    BackendService.getMany[ExitCheckWithOutput.Output](
      s"/valey-api/flow/exit-check-with-output",
      input,
      isEncodeURI = false
    )
  }

}

/**
 * Request and response types for getFlowNameList.
 */
object GetFlowNameList {

  /**
   * Has no fields, so toJson always returns an empty object.
   */
  case class Input() {
    def toJson: js.Dynamic = {
      val __obj = js.Dynamic.literal()
      __obj
    }
  }

  object Input {
    /**
     * Sits in the companion object, so implicit search for ToJs[Input] finds it without an import.
     * It only delegates to toJson. Every later companion in this file follows the same pattern for
     * ToJs and FromJs.
     */
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      override def toJs(t: Input): js.Dynamic = {
        t.toJson
      }
    }

    /**
     * Delegates to fromJson, so decoding rules live in one place.
     */
    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      override def fromJs(json: js.Dynamic): Input = {
        Input.fromJson(json)
      }
    }

    /**
     * Ignores its argument, so any JSON value, even null, decodes to the same Input().
     */
    def fromJson(json: js.Dynamic): Input = {
      Input()
    }
  }

  case class Output(
      fqFlowNameList: List[String] = Nil
  ) {
    /**
     * The List field itself carries no export. This getter shows it to JavaScript as a js.Array
     * under the same name.
     */
    @JSExport("fqFlowNameList")
    def fqFlowNameListJS: js.Array[String] = fqFlowNameList.toJSArray

    def toJson: js.Dynamic = {
      val __obj = js.Dynamic.literal()
      // Strings go into the array unchanged. An empty list is written as [] and is never left out.
      __obj.updateDynamic("fqFlowNameList")(fqFlowNameList.toJSArray)
      __obj
    }
  }

  object Output {
    implicit val toJs: ToJs[Output] = new ToJs[Output] {
      override def toJs(t: Output): js.Dynamic = {
        t.toJson
      }
    }

    implicit val fromJs: FromJs[Output] = new FromJs[Output] {
      override def fromJs(json: js.Dynamic): Output = {
        Output.fromJson(json)
      }
    }

    def fromJson(json: js.Dynamic): Output = {
      // A null or undefined fqFlowNameList decodes to Nil, so a missing key and an empty list look
      // the same after decoding. Elements are cast, not checked.
      Output(
        fqFlowNameList =
          if (
            json.fqFlowNameList != null && !js
              .isUndefined(json.fqFlowNameList)
          )
            json.fqFlowNameList.asInstanceOf[js.Array[String]].toList
          else Nil
      )
    }
  }

}

/**
 * Request and response types for getDetails.
 */
object GetDetails {

  case class Input(
      @(JSExport @field)
      flowId: String
  ) {
    def toJson: js.Dynamic = {
      val __obj = js.Dynamic.literal()
      __obj.updateDynamic("flowId")(flowId)
      __obj
    }
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      override def toJs(t: Input): js.Dynamic = {
        t.toJson
      }
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      override def fromJs(json: js.Dynamic): Input = {
        Input.fromJson(json)
      }
    }

    def fromJson(json: js.Dynamic): Input = {
      // The value is cast without a null or undefined check. A missing key is not replaced by any
      // default.
      Input(flowId = json.flowId.asInstanceOf[String])
    }
  }

  /**
   * Full detail of one flow. Scalar fields are exported directly, while errorData, the three
   * related-record options and cancelReason reach JavaScript through the getters below. Required
   * String, Boolean, Int and Date fields have no defaults. Lists default to Nil and options to
   * None.
   */
  case class Output(
      @(JSExport @field)
      flowId: String,
      @(JSExport @field)
      displayId: String,
      @(JSExport @field)
      flowName: String,
      @(JSExport @field)
      fqFlowName: String,
      @(JSExport @field)
      flowState: String,
      errorData: List[ErrorData] = Nil,
      @(JSExport @field)
      isStuck: Boolean,
      @(JSExport @field)
      isSubFlow: Boolean,
      sourceFlow: Option[FlowBasicData] = None,
      parentFlow: Option[FlowBasicData] = None,
      parentTask: Option[TaskBasicData] = None,
      @(JSExport @field)
      documentData: String,
      @(JSExport @field)
      initDoc: String,
      @(JSExport @field)
      createdTime: js.Date,
      @(JSExport @field)
      updatedTime: js.Date,
      cancelReason: Option[String] = None,
      @(JSExport @field)
      timeTakenInSecs: Int
  ) {
    @JSExport("errorData")
    def errorDataJS: js.Array[ErrorData] = errorData.toJSArray
    /**
     * orUndefined turns None into undefined, so JavaScript reads a missing sourceFlow, parentFlow,
     * parentTask or cancelReason as undefined, never null.
     */
    @JSExport("sourceFlow")
    def sourceFlowJS: js.UndefOr[FlowBasicData] = sourceFlow.orUndefined
    @JSExport("parentFlow")
    def parentFlowJS: js.UndefOr[FlowBasicData] = parentFlow.orUndefined
    @JSExport("parentTask")
    def parentTaskJS: js.UndefOr[TaskBasicData] = parentTask.orUndefined
    @JSExport("cancelReason")
    def cancelReasonJS: js.UndefOr[String] = cancelReason.orUndefined

    /**
     * Writes keys in constructor order. Nested values use their own toJson, options are written
     * only when defined, and both dates are written as ISO strings.
     */
    def toJson: js.Dynamic = {
      val __obj = js.Dynamic.literal()
      __obj.updateDynamic("flowId")(flowId)
      __obj.updateDynamic("displayId")(displayId)
      __obj.updateDynamic("flowName")(flowName)
      __obj.updateDynamic("fqFlowName")(fqFlowName)
      __obj.updateDynamic("flowState")(flowState)
      // Each ErrorData goes through its own toJson, so the array holds plain objects rather than
      // Scala instances. Nil becomes [].
      __obj.updateDynamic("errorData")(errorData.map(_.toJson).toJSArray)
      __obj.updateDynamic("isStuck")(isStuck)
      __obj.updateDynamic("isSubFlow")(isSubFlow)
      // A None leaves the key out rather than setting it to null. fromJson treats a missing key
      // and null the same way, so both come back as None.
      if (sourceFlow.isDefined) {
        __obj.updateDynamic("sourceFlow")(sourceFlow.get.toJson)
      }
      if (parentFlow.isDefined) {
        __obj.updateDynamic("parentFlow")(parentFlow.get.toJson)
      }
      if (parentTask.isDefined) {
        __obj.updateDynamic("parentTask")(parentTask.get.toJson)
      }
      __obj.updateDynamic("documentData")(documentData)
      __obj.updateDynamic("initDoc")(initDoc)
      // toISOString gives a UTC ISO 8601 string, which fromJson passes back to the js.Date
      // constructor. Per the JavaScript standard, toISOString throws a RangeError on an invalid
      // Date, so an unparsable date fails here rather than at decode time.
      __obj.updateDynamic("createdTime")(createdTime.toISOString())
      __obj.updateDynamic("updatedTime")(updatedTime.toISOString())
      if (cancelReason.isDefined) {
        __obj.updateDynamic("cancelReason")(cancelReason.get)
      }
      __obj.updateDynamic("timeTakenInSecs")(timeTakenInSecs)
      __obj
    }
  }

  object Output {
    implicit val toJs: ToJs[Output] = new ToJs[Output] {
      override def toJs(t: Output): js.Dynamic = {
        t.toJson
      }
    }

    implicit val fromJs: FromJs[Output] = new FromJs[Output] {
      override def fromJs(json: js.Dynamic): Output = {
        Output.fromJson(json)
      }
    }

    /**
     * Only the list and option fields are guarded against null and undefined, falling back to Nil
     * or None. Every required field is cast with asInstanceOf as it stands.
     */
    def fromJson(json: js.Dynamic): Output = {
      // Rebuilds createdTime and updatedTime with new js.Date from their string form, the inverse
      // of toJson. cancelReason passes the null and undefined guard before toOption, so any value
      // that gets through becomes Some.
      Output(
        flowId = json.flowId.asInstanceOf[String],
        displayId = json.displayId.asInstanceOf[String],
        flowName = json.flowName.asInstanceOf[String],
        fqFlowName = json.fqFlowName.asInstanceOf[String],
        flowState = json.flowState.asInstanceOf[String],
        errorData =
          if (
            json.errorData != null && !js.isUndefined(json.errorData)
          )
            json.errorData
              .asInstanceOf[js.Array[js.Dynamic]]
              .toList
              .map(ErrorData.fromJson _)
          else Nil,
        isStuck = json.isStuck.asInstanceOf[Boolean],
        isSubFlow = json.isSubFlow.asInstanceOf[Boolean],
        sourceFlow =
          if (
            json.sourceFlow != null && !js.isUndefined(json.sourceFlow)
          )
            Some(FlowBasicData.fromJson(json.sourceFlow))
          else None,
        parentFlow =
          if (
            json.parentFlow != null && !js.isUndefined(json.parentFlow)
          )
            Some(FlowBasicData.fromJson(json.parentFlow))
          else None,
        parentTask =
          if (
            json.parentTask != null && !js.isUndefined(json.parentTask)
          )
            Some(TaskBasicData.fromJson(json.parentTask))
          else None,
        documentData = json.documentData.asInstanceOf[String],
        initDoc = json.initDoc.asInstanceOf[String],
        createdTime = new js.Date(json.createdTime.asInstanceOf[String]),
        updatedTime = new js.Date(json.updatedTime.asInstanceOf[String]),
        cancelReason =
          if (
            json.cancelReason != null && !js.isUndefined(json.cancelReason)
          )
            json.cancelReason.asInstanceOf[js.UndefOr[String]].toOption
          else None,
        timeTakenInSecs = json.timeTakenInSecs.asInstanceOf[Int]
      )
    }
  }

}

/**
 * Request and response types for getLevel1TaskList.
 */
object GetLevel1TaskList {

  case class Input(
      @(JSExport @field)
      flowId: String
  ) {
    def toJson: js.Dynamic = {
      val __obj = js.Dynamic.literal()
      __obj.updateDynamic("flowId")(flowId)
      __obj
    }
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      override def toJs(t: Input): js.Dynamic = {
        t.toJson
      }
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      override def fromJs(json: js.Dynamic): Input = {
        Input.fromJson(json)
      }
    }

    def fromJson(json: js.Dynamic): Input = {
      Input(flowId = json.flowId.asInstanceOf[String])
    }
  }

  /**
   * Holds a flowId plus its Level1TaskRow rows. The rows reach JavaScript through taskListJS,
   * since the List field carries no export.
   */
  case class Output(
      @(JSExport @field)
      flowId: String,
      taskList: List[Level1TaskRow] = Nil
  ) {
    @JSExport("taskList")
    def taskListJS: js.Array[Level1TaskRow] = taskList.toJSArray

    def toJson: js.Dynamic = {
      val __obj = js.Dynamic.literal()
      __obj.updateDynamic("flowId")(flowId)
      // Each row goes through its own toJson, so the array holds plain objects. Nil is written as
      // [].
      __obj.updateDynamic("taskList")(taskList.map(_.toJson).toJSArray)
      __obj
    }
  }

  object Output {
    implicit val toJs: ToJs[Output] = new ToJs[Output] {
      override def toJs(t: Output): js.Dynamic = {
        t.toJson
      }
    }

    implicit val fromJs: FromJs[Output] = new FromJs[Output] {
      override def fromJs(json: js.Dynamic): Output = {
        Output.fromJson(json)
      }
    }

    def fromJson(json: js.Dynamic): Output = {
      // A missing or null taskList decodes to Nil. Otherwise each element is passed to
      // Level1TaskRow.fromJson, keeping array order.
      Output(
        flowId = json.flowId.asInstanceOf[String],
        taskList =
          if (
            json.taskList != null && !js.isUndefined(json.taskList)
          )
            json.taskList
              .asInstanceOf[js.Array[js.Dynamic]]
              .toList
              .map(Level1TaskRow.fromJson _)
          else Nil
      )
    }
  }

}

/**
 * Matches GetLevel1TaskList field for field, with WorkerTaskRow in place of Level1TaskRow.
 */
object GetWorkerTaskList {

  case class Input(
      @(JSExport @field)
      flowId: String
  ) {
    def toJson: js.Dynamic = {
      val __obj = js.Dynamic.literal()
      __obj.updateDynamic("flowId")(flowId)
      __obj
    }
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      override def toJs(t: Input): js.Dynamic = {
        t.toJson
      }
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      override def fromJs(json: js.Dynamic): Input = {
        Input.fromJson(json)
      }
    }

    def fromJson(json: js.Dynamic): Input = {
      Input(flowId = json.flowId.asInstanceOf[String])
    }
  }

  case class Output(
      @(JSExport @field)
      flowId: String,
      taskList: List[WorkerTaskRow] = Nil
  ) {
    @JSExport("taskList")
    def taskListJS: js.Array[WorkerTaskRow] = taskList.toJSArray

    def toJson: js.Dynamic = {
      val __obj = js.Dynamic.literal()
      __obj.updateDynamic("flowId")(flowId)
      // Each WorkerTaskRow goes through its own toJson. An empty list is still written as [].
      __obj.updateDynamic("taskList")(taskList.map(_.toJson).toJSArray)
      __obj
    }
  }

  object Output {
    implicit val toJs: ToJs[Output] = new ToJs[Output] {
      override def toJs(t: Output): js.Dynamic = {
        t.toJson
      }
    }

    implicit val fromJs: FromJs[Output] = new FromJs[Output] {
      override def fromJs(json: js.Dynamic): Output = {
        Output.fromJson(json)
      }
    }

    def fromJson(json: js.Dynamic): Output = {
      // A null or undefined taskList gives Nil. Otherwise each element is decoded by
      // WorkerTaskRow.fromJson in order.
      Output(
        flowId = json.flowId.asInstanceOf[String],
        taskList =
          if (
            json.taskList != null && !js.isUndefined(json.taskList)
          )
            json.taskList
              .asInstanceOf[js.Array[js.Dynamic]]
              .toList
              .map(WorkerTaskRow.fromJson _)
          else Nil
      )
    }
  }

}

/**
 * Filter input and result row types for search.
 */
object Search {

  /**
   * Only isStuck, includeSubFlow, includeCompleted and limit must be given. The other filters
   * default to None or Nil. Option filters are left out of the JSON when empty, but both lists are
   * always sent, possibly as [].
   */
  case class Input(
      displayIdStr: Option[String] = None,
      flowId: Option[String] = None,
      flowNameList: List[String] = Nil,
      flowStateList: List[String] = Nil,
      @(JSExport @field)
      isStuck: Boolean,
      @(JSExport @field)
      includeSubFlow: Boolean,
      @(JSExport @field)
      includeCompleted: Boolean,
      fromDate: Option[js.Date] = None,
      toDate: Option[js.Date] = None,
      @(JSExport @field)
      limit: Int,
      documentDataStr: Option[String] = None
  ) {
    /**
     * These getters expose the option, list and date filters to JavaScript under the same key
     * names that toJson writes.
     */
    @JSExport("displayIdStr")
    def displayIdStrJS: js.UndefOr[String] = displayIdStr.orUndefined
    @JSExport("flowId")
    def flowIdJS: js.UndefOr[String] = flowId.orUndefined
    @JSExport("flowNameList")
    def flowNameListJS: js.Array[String] = flowNameList.toJSArray
    @JSExport("flowStateList")
    def flowStateListJS: js.Array[String] = flowStateList.toJSArray
    @JSExport("fromDate")
    def fromDateJS: js.UndefOr[js.Date] = fromDate.orUndefined
    @JSExport("toDate")
    def toDateJS: js.UndefOr[js.Date] = toDate.orUndefined
    @JSExport("documentDataStr")
    def documentDataStrJS: js.UndefOr[String] = documentDataStr.orUndefined

    /**
     * Example: Search.Input(isStuck = false, includeSubFlow = true, includeCompleted = false,
     * limit = 50) encodes to {flowNameList: [], flowStateList: [], isStuck: false, includeSubFlow:
     * true, includeCompleted: false, limit: 50}. It has no displayIdStr, flowId, fromDate, toDate
     * or documentDataStr keys.
     */
    def toJson: js.Dynamic = {
      val __obj = js.Dynamic.literal()
      if (displayIdStr.isDefined) {
        __obj.updateDynamic("displayIdStr")(displayIdStr.get)
      }
      if (flowId.isDefined) {
        __obj.updateDynamic("flowId")(flowId.get)
      }
      __obj.updateDynamic("flowNameList")(flowNameList.toJSArray)
      __obj.updateDynamic("flowStateList")(flowStateList.toJSArray)
      __obj.updateDynamic("isStuck")(isStuck)
      __obj.updateDynamic("includeSubFlow")(includeSubFlow)
      __obj.updateDynamic("includeCompleted")(includeCompleted)
      // Each date bound is sent as an ISO string, and only when set. fromJson parses it back with
      // new js.Date.
      if (fromDate.isDefined) {
        __obj.updateDynamic("fromDate")(fromDate.get.toISOString())
      }
      if (toDate.isDefined) {
        __obj.updateDynamic("toDate")(toDate.get.toISOString())
      }
      // limit is sent exactly as given. Nothing here enforces a range, so zero or negative values
      // go out unchanged.
      __obj.updateDynamic("limit")(limit)
      // documentDataStr, like the other option filters, is written only when defined, so an empty
      // Some("") still produces the key.
      if (documentDataStr.isDefined) {
        __obj.updateDynamic("documentDataStr")(documentDataStr.get)
      }
      __obj
    }
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      override def toJs(t: Input): js.Dynamic = {
        t.toJson
      }
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      override def fromJs(json: js.Dynamic): Input = {
        Input.fromJson(json)
      }
    }

    def fromJson(json: js.Dynamic): Input = {
      // The inverse of toJson. A null or absent optional key becomes None, an absent list becomes
      // Nil, and the four required fields are cast without a guard.
      Input(
        displayIdStr =
          if (
            json.displayIdStr != null && !js.isUndefined(json.displayIdStr)
          )
            json.displayIdStr.asInstanceOf[js.UndefOr[String]].toOption
          else None,
        flowId =
          if (json.flowId != null && !js.isUndefined(json.flowId))
            json.flowId.asInstanceOf[js.UndefOr[String]].toOption
          else None,
        flowNameList =
          if (
            json.flowNameList != null && !js.isUndefined(json.flowNameList)
          )
            json.flowNameList.asInstanceOf[js.Array[String]].toList
          else Nil,
        flowStateList =
          if (
            json.flowStateList != null && !js.isUndefined(json.flowStateList)
          )
            json.flowStateList.asInstanceOf[js.Array[String]].toList
          else Nil,
        isStuck = json.isStuck.asInstanceOf[Boolean],
        includeSubFlow = json.includeSubFlow.asInstanceOf[Boolean],
        includeCompleted = json.includeCompleted.asInstanceOf[Boolean],
        fromDate =
          if (json.fromDate != null && !js.isUndefined(json.fromDate))
            Some(new js.Date(json.fromDate.asInstanceOf[String]))
          else None,
        toDate =
          if (json.toDate != null && !js.isUndefined(json.toDate))
            Some(new js.Date(json.toDate.asInstanceOf[String]))
          else None,
        limit = json.limit.asInstanceOf[Int],
        documentDataStr =
          if (
            json.documentDataStr != null && !js.isUndefined(json.documentDataStr)
          )
            json.documentDataStr.asInstanceOf[js.UndefOr[String]].toOption
          else None
      )
    }
  }

  /**
   * One summary row per returned element. It has the scalar fields of GetDetails.Output but no
   * document data, error list or related records, so every field is exported directly and toJson
   * needs no conditionals.
   */
  case class Output(
      @(JSExport @field)
      flowId: String,
      @(JSExport @field)
      displayId: String,
      @(JSExport @field)
      flowName: String,
      @(JSExport @field)
      fqFlowName: String,
      @(JSExport @field)
      flowState: String,
      @(JSExport @field)
      isStuck: Boolean,
      @(JSExport @field)
      isSubFlow: Boolean,
      @(JSExport @field)
      createdTime: js.Date,
      @(JSExport @field)
      updatedTime: js.Date,
      @(JSExport @field)
      timeTakenInSecs: Int
  ) {

    def toJson: js.Dynamic = {
      val __obj = js.Dynamic.literal()
      __obj.updateDynamic("flowId")(flowId)
      __obj.updateDynamic("displayId")(displayId)
      __obj.updateDynamic("flowName")(flowName)
      __obj.updateDynamic("fqFlowName")(fqFlowName)
      __obj.updateDynamic("flowState")(flowState)
      __obj.updateDynamic("isStuck")(isStuck)
      __obj.updateDynamic("isSubFlow")(isSubFlow)
      // Dates are written as ISO strings here too, so fromJson can rebuild them with new js.Date.
      __obj.updateDynamic("createdTime")(createdTime.toISOString())
      __obj.updateDynamic("updatedTime")(updatedTime.toISOString())
      __obj.updateDynamic("timeTakenInSecs")(timeTakenInSecs)
      __obj
    }
  }

  object Output {
    implicit val toJs: ToJs[Output] = new ToJs[Output] {
      override def toJs(t: Output): js.Dynamic = {
        t.toJson
      }
    }

    implicit val fromJs: FromJs[Output] = new FromJs[Output] {
      override def fromJs(json: js.Dynamic): Output = {
        Output.fromJson(json)
      }
    }

    def fromJson(json: js.Dynamic): Output = {
      // Every field is required and cast without a null check. createdTime and updatedTime are
      // rebuilt from the ISO strings that toJson writes.
      Output(
        flowId = json.flowId.asInstanceOf[String],
        displayId = json.displayId.asInstanceOf[String],
        flowName = json.flowName.asInstanceOf[String],
        fqFlowName = json.fqFlowName.asInstanceOf[String],
        flowState = json.flowState.asInstanceOf[String],
        isStuck = json.isStuck.asInstanceOf[Boolean],
        isSubFlow = json.isSubFlow.asInstanceOf[Boolean],
        createdTime = new js.Date(json.createdTime.asInstanceOf[String]),
        updatedTime = new js.Date(json.updatedTime.asInstanceOf[String]),
        timeTakenInSecs = json.timeTakenInSecs.asInstanceOf[Int]
      )
    }
  }

}

/**
 * Request and response types for allFlowStateCount.
 */
object AllFlowStateCount {

  /**
   * Has no fields, like GetFlowNameList.Input. Its companion fromJson also ignores its argument.
   */
  case class Input() {
    def toJson: js.Dynamic = {
      val __obj = js.Dynamic.literal()
      __obj
    }
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      override def toJs(t: Input): js.Dynamic = {
        t.toJson
      }
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      override def fromJs(json: js.Dynamic): Input = {
        Input.fromJson(json)
      }
    }

    def fromJson(json: js.Dynamic): Input = {
      Input()
    }
  }

  /**
   * Groups FlowStats entries under a moduleName. The list reaches JavaScript through flowStatsJS.
   */
  case class Output(
      @(JSExport @field)
      moduleName: String,
      flowStats: List[FlowStats] = Nil
  ) {
    @JSExport("flowStats")
    def flowStatsJS: js.Array[FlowStats] = flowStats.toJSArray

    def toJson: js.Dynamic = {
      val __obj = js.Dynamic.literal()
      __obj.updateDynamic("moduleName")(moduleName)
      // Each FlowStats goes through its own toJson. Nil is written as [].
      __obj.updateDynamic("flowStats")(flowStats.map(_.toJson).toJSArray)
      __obj
    }
  }

  object Output {
    implicit val toJs: ToJs[Output] = new ToJs[Output] {
      override def toJs(t: Output): js.Dynamic = {
        t.toJson
      }
    }

    implicit val fromJs: FromJs[Output] = new FromJs[Output] {
      override def fromJs(json: js.Dynamic): Output = {
        Output.fromJson(json)
      }
    }

    def fromJson(json: js.Dynamic): Output = {
      // A null or undefined flowStats becomes Nil, while moduleName is cast without a guard. Each
      // present element is decoded by FlowStats.fromJson.
      Output(
        moduleName = json.moduleName.asInstanceOf[String],
        flowStats =
          if (json.flowStats != null && !js.isUndefined(json.flowStats))
            json.flowStats
              .asInstanceOf[js.Array[js.Dynamic]]
              .toList
              .map(FlowStats.fromJson _)
          else Nil
      )
    }
  }

}

/**
 * Request and response types for getInitDocumentSchema.
 */
object GetInitDocumentSchema {

  /**
   * Both keys are required and always written. fromJson casts them straight back, with no check
   * for missing values.
   */
  case class Input(
      @(JSExport @field)
      fqFlowName: String,
      @(JSExport @field)
      netName: String
  ) {
    def toJson: js.Dynamic = {
      val __obj = js.Dynamic.literal()
      __obj.updateDynamic("fqFlowName")(fqFlowName)
      __obj.updateDynamic("netName")(netName)
      __obj
    }
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      override def toJs(t: Input): js.Dynamic = {
        t.toJson
      }
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      override def fromJs(json: js.Dynamic): Input = {
        Input.fromJson(json)
      }
    }

    def fromJson(json: js.Dynamic): Input = {
      Input(
        fqFlowName = json.fqFlowName.asInstanceOf[String],
        netName = json.netName.asInstanceOf[String]
      )
    }
  }

  /**
   * The schema arrives as a single String and is not parsed anywhere in this object.
   */
  case class Output(
      @(JSExport @field)
      initDocumentSchema: String
  ) {
    def toJson: js.Dynamic = {
      val __obj = js.Dynamic.literal()
      __obj.updateDynamic("initDocumentSchema")(initDocumentSchema)
      __obj
    }
  }

  object Output {
    implicit val toJs: ToJs[Output] = new ToJs[Output] {
      override def toJs(t: Output): js.Dynamic = {
        t.toJson
      }
    }

    implicit val fromJs: FromJs[Output] = new FromJs[Output] {
      override def fromJs(json: js.Dynamic): Output = {
        Output.fromJson(json)
      }
    }

    def fromJson(json: js.Dynamic): Output = {
      Output(initDocumentSchema =
        json.initDocumentSchema.asInstanceOf[String]
      )
    }
  }

}

/**
 * Request and response types for getDocumentSchema.
 */
object GetDocumentSchema {

  /**
   * A single-key request that, unlike GetInitDocumentSchema.Input, has no netName.
   */
  case class Input(
      @(JSExport @field)
      fqFlowName: String
  ) {
    def toJson: js.Dynamic = {
      val __obj = js.Dynamic.literal()
      __obj.updateDynamic("fqFlowName")(fqFlowName)
      __obj
    }
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      override def toJs(t: Input): js.Dynamic = {
        t.toJson
      }
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      override def fromJs(json: js.Dynamic): Input = {
        Input.fromJson(json)
      }
    }

    def fromJson(json: js.Dynamic): Input = {
      Input(fqFlowName = json.fqFlowName.asInstanceOf[String])
    }
  }

  /**
   * The schema is a plain String, copied as is in both directions.
   */
  case class Output(
      @(JSExport @field)
      documentSchema: String
  ) {
    def toJson: js.Dynamic = {
      val __obj = js.Dynamic.literal()
      __obj.updateDynamic("documentSchema")(documentSchema)
      __obj
    }
  }

  object Output {
    implicit val toJs: ToJs[Output] = new ToJs[Output] {
      override def toJs(t: Output): js.Dynamic = {
        t.toJson
      }
    }

    implicit val fromJs: FromJs[Output] = new FromJs[Output] {
      override def fromJs(json: js.Dynamic): Output = {
        Output.fromJson(json)
      }
    }

    def fromJson(json: js.Dynamic): Output = {
      Output(documentSchema = json.documentSchema.asInstanceOf[String])
    }
  }

}

/**
 * Request and response types for exitCheckWithOutput.
 */
object ExitCheckWithOutput {

  /**
   * outputJson is JSON text held as a String. toJson writes it as a string value, not as a nested
   * object, and never parses or validates it.
   */
  case class Input(
      @(JSExport @field)
      flowId: String,
      @(JSExport @field)
      outputJson: String
  ) {
    def toJson: js.Dynamic = {
      val __obj = js.Dynamic.literal()
      __obj.updateDynamic("flowId")(flowId)
      __obj.updateDynamic("outputJson")(outputJson)
      __obj
    }
  }

  object Input {
    implicit val toJs: ToJs[Input] = new ToJs[Input] {
      override def toJs(t: Input): js.Dynamic = {
        t.toJson
      }
    }

    implicit val fromJs: FromJs[Input] = new FromJs[Input] {
      override def fromJs(json: js.Dynamic): Input = {
        Input.fromJson(json)
      }
    }

    def fromJson(json: js.Dynamic): Input = {
      Input(
        flowId = json.flowId.asInstanceOf[String],
        outputJson = json.outputJson.asInstanceOf[String]
      )
    }
  }

  /**
   * One code and desc pair. exitCheckWithOutput decodes a List of these through getMany.
   */
  case class Output(
      @(JSExport @field)
      code: String,
      @(JSExport @field)
      desc: String
  ) {
    def toJson: js.Dynamic = {
      val __obj = js.Dynamic.literal()
      __obj.updateDynamic("code")(code)
      __obj.updateDynamic("desc")(desc)
      __obj
    }
  }

  object Output {
    implicit val toJs: ToJs[Output] = new ToJs[Output] {
      override def toJs(t: Output): js.Dynamic = {
        t.toJson
      }
    }

    implicit val fromJs: FromJs[Output] = new FromJs[Output] {
      override def fromJs(json: js.Dynamic): Output = {
        Output.fromJson(json)
      }
    }

    def fromJson(json: js.Dynamic): Output = {
      // Both fields are cast without a null or undefined check, so a row missing either key is not
      // rejected here.
      Output(
        code = json.code.asInstanceOf[String],
        desc = json.desc.asInstanceOf[String]
      )
    }
  }

}
