/*
 * Gives the browser client typed calls to task endpoints of a backend API, together with the
 * request and response shapes each call carries. Each method in TaskReaderBackend pairs a fixed
 * URL path with an Input type and hands both to BackendService.get or getMany. The result is a
 * Future holding the XMLHttpRequest and either an ErrorResponse or the decoded Output, which is a
 * single value or a List. Each endpoint object holds an Input and Output case class: toJson builds
 * a plain JavaScript object field by field, and the companion's fromJson rebuilds the case class
 * from one. JSExport annotations and getters expose the values to JavaScript code, with Option
 * turned into js.UndefOr and List into js.Array.
 */
package com.quamevex.valeyvue.service.taskreader

import com.iteration3.smilejs._
import org.scalajs.dom.raw._
import smilejs.com.quamevex.valeyreaddata.data._

import scala.annotation.meta.field
import scala.concurrent.Future
import scala.scalajs.js
import scala.scalajs.js.annotation._

/**
 * Every method here is a one-line delegation: the path string picks the endpoint, and the type
 * parameters pick which ToJs and FromJs instances apply. All eight pass the same trailing false,
 * so a new endpoint written in this style should pass it too.
 */
object TaskReaderBackend {
    /**
     * Uses get, so the response decodes into exactly one Output; the Either is Left with an
     * ErrorResponse and Right with the list of task names.
     */
    def getTaskNameList(input : GetTaskNameList.Input) : Future[(XMLHttpRequest, Either[ErrorResponse, GetTaskNameList.Output])] =
            BackendService.get[GetTaskNameList.Input, GetTaskNameList.Output]("/valey-api/task/get-task-name-list", input, false)

    /**
     * Uses getMany, so the second type parameter is the element type and the Right side is a List
     * of Search.Output rows, one per matching task.
     */
    def search(input : Search.Input) : Future[(XMLHttpRequest, Either[ErrorResponse, List[Search.Output]])] =
            BackendService.getMany[Search.Input, Search.Output]("/valey-api/task/search", input, false)

    /**
     * Sends only a taskId and decodes one GetWorkableTaskSummary.Output, which carries the task's
     * flows, error entries, input and output data, and timings.
     */
    def getWorkableTaskSummary(input : GetWorkableTaskSummary.Input) : Future[(XMLHttpRequest, Either[ErrorResponse, GetWorkableTaskSummary.Output])] =
            BackendService.get[GetWorkableTaskSummary.Input, GetWorkableTaskSummary.Output]("/valey-api/task/get-workable-task-summary", input, false)

    /**
     * Same request shape as getWorkableTaskSummary, but the Output also carries childTaskList,
     * decoded row by row through Level1TaskRow.fromJson.
     */
    def getMiTaskSummary(input : GetMiTaskSummary.Input) : Future[(XMLHttpRequest, Either[ErrorResponse, GetMiTaskSummary.Output])] =
            BackendService.get[GetMiTaskSummary.Input, GetMiTaskSummary.Output]("/valey-api/task/get-mi-task-summary", input, false)

    /**
     * Same request shape as the other summaries, but the Output also carries a single childFlow,
     * decoded through FlowDetails.fromJson.
     */
    def getFlowTaskSummary(input : GetFlowTaskSummary.Input) : Future[(XMLHttpRequest, Either[ErrorResponse, GetFlowTaskSummary.Output])] =
            BackendService.get[GetFlowTaskSummary.Input, GetFlowTaskSummary.Output]("/valey-api/task/get-flow-task-summary", input, false)

    /**
     * Needs both the task name and the flow name; the Right side wraps the schema as one opaque
     * String that this code never parses.
     */
    def getTaskOutputSchema(input : GetTaskOutputSchema.Input) : Future[(XMLHttpRequest, Either[ErrorResponse, GetTaskOutputSchema.Output])] =
            BackendService.get[GetTaskOutputSchema.Input, GetTaskOutputSchema.Output]("/valey-api/task/get-task-output-schema", input, false)

    /**
     * Uses getMany, so an empty List on the Right side is a successful answer carrying no
     * code/desc entries.
     */
    def exitCheck(input : ExitCheck.Input) : Future[(XMLHttpRequest, Either[ErrorResponse, List[ExitCheck.Output]])] =
            BackendService.getMany[ExitCheck.Input, ExitCheck.Output]("/valey-api/task/exit-check", input, false)

    /**
     * Differs from exitCheck only in also sending an outputJson string with the taskId; the result
     * is the same list of code/desc pairs.
     */
    def exitCheckWithOutput(input : ExitCheckWithOutput.Input) : Future[(XMLHttpRequest, Either[ErrorResponse, List[ExitCheckWithOutput.Output]])] =
            BackendService.getMany[ExitCheckWithOutput.Input, ExitCheckWithOutput.Output]("/valey-api/task/exit-check-with-output", input, false)

}
/**
 * Request and response for listing task names: the request names one flow, and the response is a
 * list of plain strings.
 */
object GetTaskNameList {
    /**
     * The single field is required and exported under its own name through the field annotation,
     * so no getter is needed.
     */
    case class Input(
        @(JSExport @field) fqFlowName : String
    ) {
        
        /**
         * Always writes fqFlowName, with no presence check, so a null value goes into the object
         * as null rather than being left out.
         */
        def toJson : js.Dynamic = {
            val ret = js.Dynamic.literal()
            ret.updateDynamic("fqFlowName")(fqFlowName)
            ret
        }
    }
    object Input {
    
        /**
         * These are companion-scope instances, so Scala finds them without an import wherever a
         * ToJs[Input] or FromJs[Input] is needed.
         */
        implicit val toJs : ToJs[Input] = new ToJs[Input] { def toJs(t: Input) = t.toJson }
        /**
         * Delegates to the companion's fromJson, so any change to decoding belongs there and both
         * paths stay in step.
         */
        implicit val fromJs : FromJs[Input] = new FromJs[Input] { def fromJs(json: js.Dynamic) = Input.fromJson(json) }
    
        /**
         * Reads fqFlowName with a bare cast and no null or undefined test, unlike the optional
         * fields elsewhere in this file.
         */
        def fromJson(json: js.Dynamic) : Input = {
            Input(
                fqFlowName = json.selectDynamic("fqFlowName").asInstanceOf[String]
            )
        }
    }
    /**
     * taskNameList defaults to Nil, so Output() with no arguments stands for a flow with no task
     * names.
     */
    case class Output(
        taskNameList : List[String] = Nil
    ) {
        import scala.scalajs.js.JSConverters._
        
        /**
         * Each read builds a fresh js.Array through toJSArray, so JavaScript code that changes the
         * array leaves taskNameList itself untouched.
         */
        @JSExport("taskNameList") def taskNameListJS : js.Array[String] = taskNameList.toJSArray
        
        /**
         * The list is always written, even when empty, so an empty Output serialises as an object
         * whose taskNameList is an empty array.
         */
        def toJson : js.Dynamic = {
            val ret = js.Dynamic.literal()
            ret.updateDynamic("taskNameList")(taskNameList.toJSArray)
            ret
        }
    }
    object Output {
    
        implicit val toJs : ToJs[Output] = new ToJs[Output] { def toJs(t: Output) = t.toJson }
        implicit val fromJs : FromJs[Output] = new FromJs[Output] { def fromJs(json: js.Dynamic) = Output.fromJson(json) }
    
        def fromJson(json: js.Dynamic) : Output = {
            // A missing, null or undefined taskNameList becomes Nil; for example, an array holding
            // "a" and "b" decodes to List("a", "b"), while null decodes to List().
            Output(
                taskNameList = if((json.selectDynamic("taskNameList")) != null && !(js.isUndefined(json.selectDynamic("taskNameList")))) json.selectDynamic("taskNameList").asInstanceOf[js.Array[String]].toList else List()
            )
        }
    }
}
/**
 * Request and row types for the task search: the request holds filters plus a row limit, and
 * getMany returns one Output per task.
 */
object Search {
    /**
     * Only onlyWorker, includeCompleted, includeSuspended and limit have no default, so they are
     * the fields a caller must always give; every filter is optional or may be empty.
     */
    case class Input(
        displayIdStr : Option[String] = None,
        flowId : Option[String] = None,
        taskId : Option[String] = None,
        fqFlowName : Option[String] = None,
        taskNameList : List[String] = Nil,
        taskStateList : List[String] = Nil,
        @(JSExport @field) onlyWorker : Boolean,
        @(JSExport @field) includeCompleted : Boolean,
        @(JSExport @field) includeSuspended : Boolean,
        fromDate : Option[js.Date] = None,
        toDate : Option[js.Date] = None,
        @(JSExport @field) limit : Int,
        inputStr : Option[String] = None,
        outputStr : Option[String] = None
    ) {
        import scala.scalajs.js.JSConverters._
        
        /**
         * Option fields are exported through getters because JavaScript has no Option: None
         * reaches JavaScript as undefined and Some(x) reaches it as x.
         */
        @JSExport("displayIdStr") def displayIdStrJS : js.UndefOr[String] = displayIdStr.orUndefined
        @JSExport("flowId") def flowIdJS : js.UndefOr[String] = flowId.orUndefined
        @JSExport("taskId") def taskIdJS : js.UndefOr[String] = taskId.orUndefined
        @JSExport("fqFlowName") def fqFlowNameJS : js.UndefOr[String] = fqFlowName.orUndefined
        /**
         * List filters reach JavaScript as arrays, and an empty list becomes an empty array rather
         * than undefined.
         */
        @JSExport("taskNameList") def taskNameListJS : js.Array[String] = taskNameList.toJSArray
        @JSExport("taskStateList") def taskStateListJS : js.Array[String] = taskStateList.toJSArray
        @JSExport("fromDate") def fromDateJS : js.UndefOr[js.Date] = fromDate.orUndefined
        @JSExport("toDate") def toDateJS : js.UndefOr[js.Date] = toDate.orUndefined
        @JSExport("inputStr") def inputStrJS : js.UndefOr[String] = inputStr.orUndefined
        @JSExport("outputStr") def outputStrJS : js.UndefOr[String] = outputStr.orUndefined
        
        /**
         * Omits each None optional rather than writing null, but always writes both lists, the
         * three flags and limit. For example, flags true/false/false with limit 50 and nothing
         * else set gives taskNameList [], taskStateList [], onlyWorker true, includeCompleted
         * false, includeSuspended false and limit 50, with no other keys.
         */
        def toJson : js.Dynamic = {
            val ret = js.Dynamic.literal()
            if(displayIdStr.isDefined) { ret.updateDynamic("displayIdStr")(displayIdStr.get) }
            if(flowId.isDefined) { ret.updateDynamic("flowId")(flowId.get) }
            if(taskId.isDefined) { ret.updateDynamic("taskId")(taskId.get) }
            if(fqFlowName.isDefined) { ret.updateDynamic("fqFlowName")(fqFlowName.get) }
            ret.updateDynamic("taskNameList")(taskNameList.toJSArray)
            ret.updateDynamic("taskStateList")(taskStateList.toJSArray)
            ret.updateDynamic("onlyWorker")(onlyWorker)
            ret.updateDynamic("includeCompleted")(includeCompleted)
            ret.updateDynamic("includeSuspended")(includeSuspended)
            // Dates go out as ISO strings from toISOString; an invalid js.Date makes toISOString
            // throw a RangeError, which escapes from toJson.
            if(fromDate.isDefined) { ret.updateDynamic("fromDate")(fromDate.get.toISOString) }
            if(toDate.isDefined) { ret.updateDynamic("toDate")(toDate.get.toISOString) }
            // limit is written as given, with no range check here, so zero or a negative value
            // reaches the request unchanged.
            ret.updateDynamic("limit")(limit)
            if(inputStr.isDefined) { ret.updateDynamic("inputStr")(inputStr.get) }
            if(outputStr.isDefined) { ret.updateDynamic("outputStr")(outputStr.get) }
            ret
        }
    }
    object Input {
    
        implicit val toJs : ToJs[Input] = new ToJs[Input] { def toJs(t: Input) = t.toJson }
        implicit val fromJs : FromJs[Input] = new FromJs[Input] { def fromJs(json: js.Dynamic) = Input.fromJson(json) }
    
        /**
         * Each optional key that is null or undefined becomes None or an empty list, while the
         * three flags and limit are cast without a check. A date key holding a string is parsed by
         * new js.Date, so a string toISOString wrote parses back to the same instant.
         */
        def fromJson(json: js.Dynamic) : Input = {
            Input(
                displayIdStr = if((json.selectDynamic("displayIdStr")) != null && !(js.isUndefined(json.selectDynamic("displayIdStr")))) json.selectDynamic("displayIdStr").asInstanceOf[js.UndefOr[String]].toOption else None,
                flowId = if((json.selectDynamic("flowId")) != null && !(js.isUndefined(json.selectDynamic("flowId")))) json.selectDynamic("flowId").asInstanceOf[js.UndefOr[String]].toOption else None,
                taskId = if((json.selectDynamic("taskId")) != null && !(js.isUndefined(json.selectDynamic("taskId")))) json.selectDynamic("taskId").asInstanceOf[js.UndefOr[String]].toOption else None,
                fqFlowName = if((json.selectDynamic("fqFlowName")) != null && !(js.isUndefined(json.selectDynamic("fqFlowName")))) json.selectDynamic("fqFlowName").asInstanceOf[js.UndefOr[String]].toOption else None,
                taskNameList = if((json.selectDynamic("taskNameList")) != null && !(js.isUndefined(json.selectDynamic("taskNameList")))) json.selectDynamic("taskNameList").asInstanceOf[js.Array[String]].toList else List(),
                taskStateList = if((json.selectDynamic("taskStateList")) != null && !(js.isUndefined(json.selectDynamic("taskStateList")))) json.selectDynamic("taskStateList").asInstanceOf[js.Array[String]].toList else List(),
                onlyWorker = json.selectDynamic("onlyWorker").asInstanceOf[Boolean],
                includeCompleted = json.selectDynamic("includeCompleted").asInstanceOf[Boolean],
                includeSuspended = json.selectDynamic("includeSuspended").asInstanceOf[Boolean],
                fromDate = if((json.selectDynamic("fromDate")) != null && !(js.isUndefined(json.selectDynamic("fromDate")))) Some(new js.Date(json.selectDynamic("fromDate").asInstanceOf[String])) else None,
                toDate = if((json.selectDynamic("toDate")) != null && !(js.isUndefined(json.selectDynamic("toDate")))) Some(new js.Date(json.selectDynamic("toDate").asInstanceOf[String])) else None,
                limit = json.selectDynamic("limit").asInstanceOf[Int],
                inputStr = if((json.selectDynamic("inputStr")) != null && !(js.isUndefined(json.selectDynamic("inputStr")))) json.selectDynamic("inputStr").asInstanceOf[js.UndefOr[String]].toOption else None,
                outputStr = if((json.selectDynamic("outputStr")) != null && !(js.isUndefined(json.selectDynamic("outputStr")))) json.selectDynamic("outputStr").asInstanceOf[js.UndefOr[String]].toOption else None
            )
        }
    }
    /**
     * One search result row; every field but executionTimeTakenInSecs is required and exported
     * directly, and both times are js.Date values.
     */
    case class Output(
        @(JSExport @field) displayId : String,
        @(JSExport @field) flowId : String,
        @(JSExport @field) taskId : String,
        @(JSExport @field) taskType : String,
        @(JSExport @field) fqFlowName : String,
        @(JSExport @field) taskName : String,
        @(JSExport @field) taskState : String,
        @(JSExport @field) isWorker : Boolean,
        @(JSExport @field) isStuck : Boolean,
        @(JSExport @field) isSuspended : Boolean,
        @(JSExport @field) createdTime : js.Date,
        @(JSExport @field) updatedTime : js.Date,
        executionTimeTakenInSecs : Option[Int] = None,
        @(JSExport @field) timeTakenInSecs : Int
    ) {
        import scala.scalajs.js.JSConverters._
        
        /**
         * None reaches JavaScript as undefined, which lets callers tell a missing execution time
         * apart from a recorded zero.
         */
        @JSExport("executionTimeTakenInSecs") def executionTimeTakenInSecsJS : js.UndefOr[Int] = executionTimeTakenInSecs.orUndefined
        
        /**
         * Writes every required field and leaves out executionTimeTakenInSecs when it is None, so
         * a round trip through fromJson gives None back.
         */
        def toJson : js.Dynamic = {
            val ret = js.Dynamic.literal()
            ret.updateDynamic("displayId")(displayId)
            ret.updateDynamic("flowId")(flowId)
            ret.updateDynamic("taskId")(taskId)
            ret.updateDynamic("taskType")(taskType)
            ret.updateDynamic("fqFlowName")(fqFlowName)
            ret.updateDynamic("taskName")(taskName)
            ret.updateDynamic("taskState")(taskState)
            ret.updateDynamic("isWorker")(isWorker)
            ret.updateDynamic("isStuck")(isStuck)
            ret.updateDynamic("isSuspended")(isSuspended)
            // Both timestamps are written as ISO strings, which fromJson turns back into js.Date
            // values through the Date constructor.
            ret.updateDynamic("createdTime")(createdTime.toISOString)
            ret.updateDynamic("updatedTime")(updatedTime.toISOString)
            if(executionTimeTakenInSecs.isDefined) { ret.updateDynamic("executionTimeTakenInSecs")(executionTimeTakenInSecs.get) }
            ret.updateDynamic("timeTakenInSecs")(timeTakenInSecs)
            ret
        }
    }
    object Output {
    
        implicit val toJs : ToJs[Output] = new ToJs[Output] { def toJs(t: Output) = t.toJson }
        implicit val fromJs : FromJs[Output] = new FromJs[Output] { def fromJs(json: js.Dynamic) = Output.fromJson(json) }
    
        /**
         * The required fields are read with bare casts and no presence check; only
         * executionTimeTakenInSecs is guarded, becoming None for a null or undefined key.
         */
        def fromJson(json: js.Dynamic) : Output = {
            Output(
                displayId = json.selectDynamic("displayId").asInstanceOf[String],
                flowId = json.selectDynamic("flowId").asInstanceOf[String],
                taskId = json.selectDynamic("taskId").asInstanceOf[String],
                taskType = json.selectDynamic("taskType").asInstanceOf[String],
                fqFlowName = json.selectDynamic("fqFlowName").asInstanceOf[String],
                taskName = json.selectDynamic("taskName").asInstanceOf[String],
                taskState = json.selectDynamic("taskState").asInstanceOf[String],
                isWorker = json.selectDynamic("isWorker").asInstanceOf[Boolean],
                isStuck = json.selectDynamic("isStuck").asInstanceOf[Boolean],
                isSuspended = json.selectDynamic("isSuspended").asInstanceOf[Boolean],
                createdTime = new js.Date(json.selectDynamic("createdTime").asInstanceOf[String]),
                updatedTime = new js.Date(json.selectDynamic("updatedTime").asInstanceOf[String]),
                executionTimeTakenInSecs = if((json.selectDynamic("executionTimeTakenInSecs")) != null && !(js.isUndefined(json.selectDynamic("executionTimeTakenInSecs")))) json.selectDynamic("executionTimeTakenInSecs").asInstanceOf[js.UndefOr[Int]].toOption else None,
                timeTakenInSecs = json.selectDynamic("timeTakenInSecs").asInstanceOf[Int]
            )
        }
    }
}
/**
 * Request and response for one task's summary looked up by taskId; the response nests two
 * FlowBasicData values and a list of ErrorData.
 */
object GetWorkableTaskSummary {
    case class Input(
        @(JSExport @field) taskId : String
    ) {
        
        def toJson : js.Dynamic = {
            val ret = js.Dynamic.literal()
            ret.updateDynamic("taskId")(taskId)
            ret
        }
    }
    object Input {
    
        implicit val toJs : ToJs[Input] = new ToJs[Input] { def toJs(t: Input) = t.toJson }
        implicit val fromJs : FromJs[Input] = new FromJs[Input] { def fromJs(json: js.Dynamic) = Input.fromJson(json) }
    
        def fromJson(json: js.Dynamic) : Input = {
            Input(
                taskId = json.selectDynamic("taskId").asInstanceOf[String]
            )
        }
    }
    /**
     * sourceFlow and flow are both FlowBasicData; errorData defaults to Nil and
     * executionTimeTakenInSecs to None, and every other field is required.
     */
    case class Output(
        @(JSExport @field) sourceFlow : FlowBasicData,
        @(JSExport @field) flow : FlowBasicData,
        @(JSExport @field) taskId : String,
        @(JSExport @field) displayId : String,
        @(JSExport @field) taskName : String,
        @(JSExport @field) taskType : String,
        @(JSExport @field) taskState : String,
        errorData : List[ErrorData] = Nil,
        @(JSExport @field) inputData : String,
        @(JSExport @field) outputData : String,
        @(JSExport @field) isStuck : Boolean,
        @(JSExport @field) isSuspended : Boolean,
        @(JSExport @field) createdTime : js.Date,
        @(JSExport @field) updatedTime : js.Date,
        executionTimeTakenInSecs : Option[Int] = None,
        @(JSExport @field) timeTakenInSecs : Int
    ) {
        import scala.scalajs.js.JSConverters._
        
        /**
         * Exposes the Scala ErrorData objects themselves in a js.Array, not their JSON form, so
         * JavaScript sees the same instances the case class holds.
         */
        @JSExport("errorData") def errorDataJS : js.Array[ErrorData] = errorData.toJSArray
        @JSExport("executionTimeTakenInSecs") def executionTimeTakenInSecsJS : js.UndefOr[Int] = executionTimeTakenInSecs.orUndefined
        
        /**
         * Nested values are serialised by their own toJson, and errorData is mapped element by
         * element before conversion, so an empty list is written as [].
         */
        def toJson : js.Dynamic = {
            val ret = js.Dynamic.literal()
            ret.updateDynamic("sourceFlow")(sourceFlow.toJson)
            ret.updateDynamic("flow")(flow.toJson)
            ret.updateDynamic("taskId")(taskId)
            ret.updateDynamic("displayId")(displayId)
            ret.updateDynamic("taskName")(taskName)
            ret.updateDynamic("taskType")(taskType)
            ret.updateDynamic("taskState")(taskState)
            ret.updateDynamic("errorData")((errorData.map(_.toJson)).toJSArray)
            ret.updateDynamic("inputData")(inputData)
            ret.updateDynamic("outputData")(outputData)
            ret.updateDynamic("isStuck")(isStuck)
            ret.updateDynamic("isSuspended")(isSuspended)
            ret.updateDynamic("createdTime")(createdTime.toISOString)
            ret.updateDynamic("updatedTime")(updatedTime.toISOString)
            if(executionTimeTakenInSecs.isDefined) { ret.updateDynamic("executionTimeTakenInSecs")(executionTimeTakenInSecs.get) }
            ret.updateDynamic("timeTakenInSecs")(timeTakenInSecs)
            ret
        }
    }
    object Output {
    
        implicit val toJs : ToJs[Output] = new ToJs[Output] { def toJs(t: Output) = t.toJson }
        implicit val fromJs : FromJs[Output] = new FromJs[Output] { def fromJs(json: js.Dynamic) = Output.fromJson(json) }
    
        /**
         * sourceFlow and flow go straight to FlowBasicData.fromJson with no presence check,
         * whereas errorData becomes Nil when its key is null or undefined, and each element is
         * decoded by ErrorData.fromJson.
         */
        def fromJson(json: js.Dynamic) : Output = {
            Output(
                sourceFlow = FlowBasicData.fromJson(json.selectDynamic("sourceFlow")),
                flow = FlowBasicData.fromJson(json.selectDynamic("flow")),
                taskId = json.selectDynamic("taskId").asInstanceOf[String],
                displayId = json.selectDynamic("displayId").asInstanceOf[String],
                taskName = json.selectDynamic("taskName").asInstanceOf[String],
                taskType = json.selectDynamic("taskType").asInstanceOf[String],
                taskState = json.selectDynamic("taskState").asInstanceOf[String],
                errorData = if((json.selectDynamic("errorData")) != null && !(js.isUndefined(json.selectDynamic("errorData")))) (json.selectDynamic("errorData").asInstanceOf[js.Array[js.Dynamic]].toList.map(x => ErrorData.fromJson(x))) else List(),
                inputData = json.selectDynamic("inputData").asInstanceOf[String],
                outputData = json.selectDynamic("outputData").asInstanceOf[String],
                isStuck = json.selectDynamic("isStuck").asInstanceOf[Boolean],
                isSuspended = json.selectDynamic("isSuspended").asInstanceOf[Boolean],
                createdTime = new js.Date(json.selectDynamic("createdTime").asInstanceOf[String]),
                updatedTime = new js.Date(json.selectDynamic("updatedTime").asInstanceOf[String]),
                executionTimeTakenInSecs = if((json.selectDynamic("executionTimeTakenInSecs")) != null && !(js.isUndefined(json.selectDynamic("executionTimeTakenInSecs")))) json.selectDynamic("executionTimeTakenInSecs").asInstanceOf[js.UndefOr[Int]].toOption else None,
                timeTakenInSecs = json.selectDynamic("timeTakenInSecs").asInstanceOf[Int]
            )
        }
    }
}
/**
 * Same request as the workable-task summary, but the response adds childTaskList, a list of
 * Level1TaskRow rows.
 */
object GetMiTaskSummary {
    case class Input(
        @(JSExport @field) taskId : String
    ) {
        
        def toJson : js.Dynamic = {
            val ret = js.Dynamic.literal()
            ret.updateDynamic("taskId")(taskId)
            ret
        }
    }
    object Input {
    
        implicit val toJs : ToJs[Input] = new ToJs[Input] { def toJs(t: Input) = t.toJson }
        implicit val fromJs : FromJs[Input] = new FromJs[Input] { def fromJs(json: js.Dynamic) = Input.fromJson(json) }
    
        def fromJson(json: js.Dynamic) : Input = {
            Input(
                taskId = json.selectDynamic("taskId").asInstanceOf[String]
            )
        }
    }
    /**
     * Matches GetWorkableTaskSummary.Output field for field, plus childTaskList placed before
     * executionTimeTakenInSecs, which matters to callers who pass arguments by position.
     */
    case class Output(
        @(JSExport @field) sourceFlow : FlowBasicData,
        @(JSExport @field) flow : FlowBasicData,
        @(JSExport @field) taskId : String,
        @(JSExport @field) displayId : String,
        @(JSExport @field) taskName : String,
        @(JSExport @field) taskType : String,
        @(JSExport @field) taskState : String,
        errorData : List[ErrorData] = Nil,
        @(JSExport @field) inputData : String,
        @(JSExport @field) outputData : String,
        @(JSExport @field) isStuck : Boolean,
        @(JSExport @field) isSuspended : Boolean,
        @(JSExport @field) createdTime : js.Date,
        @(JSExport @field) updatedTime : js.Date,
        childTaskList : List[Level1TaskRow] = Nil,
        executionTimeTakenInSecs : Option[Int] = None,
        @(JSExport @field) timeTakenInSecs : Int
    ) {
        import scala.scalajs.js.JSConverters._
        
        @JSExport("errorData") def errorDataJS : js.Array[ErrorData] = errorData.toJSArray
        /**
         * As with errorData, the js.Array holds the Level1TaskRow objects themselves rather than
         * their JSON.
         */
        @JSExport("childTaskList") def childTaskListJS : js.Array[Level1TaskRow] = childTaskList.toJSArray
        @JSExport("executionTimeTakenInSecs") def executionTimeTakenInSecsJS : js.UndefOr[Int] = executionTimeTakenInSecs.orUndefined
        
        /**
         * Write order follows the case class fields; childTaskList is always written, as [] when
         * empty, while executionTimeTakenInSecs is left out when None.
         */
        def toJson : js.Dynamic = {
            val ret = js.Dynamic.literal()
            ret.updateDynamic("sourceFlow")(sourceFlow.toJson)
            ret.updateDynamic("flow")(flow.toJson)
            ret.updateDynamic("taskId")(taskId)
            ret.updateDynamic("displayId")(displayId)
            ret.updateDynamic("taskName")(taskName)
            ret.updateDynamic("taskType")(taskType)
            ret.updateDynamic("taskState")(taskState)
            ret.updateDynamic("errorData")((errorData.map(_.toJson)).toJSArray)
            ret.updateDynamic("inputData")(inputData)
            ret.updateDynamic("outputData")(outputData)
            ret.updateDynamic("isStuck")(isStuck)
            ret.updateDynamic("isSuspended")(isSuspended)
            ret.updateDynamic("createdTime")(createdTime.toISOString)
            ret.updateDynamic("updatedTime")(updatedTime.toISOString)
            // Each child row is serialised by Level1TaskRow's own toJson before the list becomes a
            // js.Array.
            ret.updateDynamic("childTaskList")((childTaskList.map(_.toJson)).toJSArray)
            if(executionTimeTakenInSecs.isDefined) { ret.updateDynamic("executionTimeTakenInSecs")(executionTimeTakenInSecs.get) }
            ret.updateDynamic("timeTakenInSecs")(timeTakenInSecs)
            ret
        }
    }
    object Output {
    
        implicit val toJs : ToJs[Output] = new ToJs[Output] { def toJs(t: Output) = t.toJson }
        implicit val fromJs : FromJs[Output] = new FromJs[Output] { def fromJs(json: js.Dynamic) = Output.fromJson(json) }
    
        /**
         * childTaskList follows the same rule as errorData: a null or undefined key gives Nil,
         * otherwise each element goes through Level1TaskRow.fromJson in order.
         */
        def fromJson(json: js.Dynamic) : Output = {
            Output(
                sourceFlow = FlowBasicData.fromJson(json.selectDynamic("sourceFlow")),
                flow = FlowBasicData.fromJson(json.selectDynamic("flow")),
                taskId = json.selectDynamic("taskId").asInstanceOf[String],
                displayId = json.selectDynamic("displayId").asInstanceOf[String],
                taskName = json.selectDynamic("taskName").asInstanceOf[String],
                taskType = json.selectDynamic("taskType").asInstanceOf[String],
                taskState = json.selectDynamic("taskState").asInstanceOf[String],
                errorData = if((json.selectDynamic("errorData")) != null && !(js.isUndefined(json.selectDynamic("errorData")))) (json.selectDynamic("errorData").asInstanceOf[js.Array[js.Dynamic]].toList.map(x => ErrorData.fromJson(x))) else List(),
                inputData = json.selectDynamic("inputData").asInstanceOf[String],
                outputData = json.selectDynamic("outputData").asInstanceOf[String],
                isStuck = json.selectDynamic("isStuck").asInstanceOf[Boolean],
                isSuspended = json.selectDynamic("isSuspended").asInstanceOf[Boolean],
                createdTime = new js.Date(json.selectDynamic("createdTime").asInstanceOf[String]),
                updatedTime = new js.Date(json.selectDynamic("updatedTime").asInstanceOf[String]),
                childTaskList = if((json.selectDynamic("childTaskList")) != null && !(js.isUndefined(json.selectDynamic("childTaskList")))) (json.selectDynamic("childTaskList").asInstanceOf[js.Array[js.Dynamic]].toList.map(x => Level1TaskRow.fromJson(x))) else List(),
                executionTimeTakenInSecs = if((json.selectDynamic("executionTimeTakenInSecs")) != null && !(js.isUndefined(json.selectDynamic("executionTimeTakenInSecs")))) json.selectDynamic("executionTimeTakenInSecs").asInstanceOf[js.UndefOr[Int]].toOption else None,
                timeTakenInSecs = json.selectDynamic("timeTakenInSecs").asInstanceOf[Int]
            )
        }
    }
}
/**
 * Same request as the other summaries, but the response adds one nested childFlow of type
 * FlowDetails.
 */
object GetFlowTaskSummary {
    case class Input(
        @(JSExport @field) taskId : String
    ) {
        
        def toJson : js.Dynamic = {
            val ret = js.Dynamic.literal()
            ret.updateDynamic("taskId")(taskId)
            ret
        }
    }
    object Input {
    
        implicit val toJs : ToJs[Input] = new ToJs[Input] { def toJs(t: Input) = t.toJson }
        implicit val fromJs : FromJs[Input] = new FromJs[Input] { def fromJs(json: js.Dynamic) = Input.fromJson(json) }
    
        def fromJson(json: js.Dynamic) : Input = {
            Input(
                taskId = json.selectDynamic("taskId").asInstanceOf[String]
            )
        }
    }
    /**
     * childFlow is a required single value with no default, unlike the list fields, so every
     * Output must carry one.
     */
    case class Output(
        @(JSExport @field) sourceFlow : FlowBasicData,
        @(JSExport @field) flow : FlowBasicData,
        @(JSExport @field) taskId : String,
        @(JSExport @field) displayId : String,
        @(JSExport @field) taskName : String,
        @(JSExport @field) taskType : String,
        @(JSExport @field) taskState : String,
        errorData : List[ErrorData] = Nil,
        @(JSExport @field) inputData : String,
        @(JSExport @field) outputData : String,
        @(JSExport @field) isStuck : Boolean,
        @(JSExport @field) isSuspended : Boolean,
        @(JSExport @field) createdTime : js.Date,
        @(JSExport @field) updatedTime : js.Date,
        @(JSExport @field) childFlow : FlowDetails,
        executionTimeTakenInSecs : Option[Int] = None,
        @(JSExport @field) timeTakenInSecs : Int
    ) {
        import scala.scalajs.js.JSConverters._
        
        @JSExport("errorData") def errorDataJS : js.Array[ErrorData] = errorData.toJSArray
        @JSExport("executionTimeTakenInSecs") def executionTimeTakenInSecsJS : js.UndefOr[Int] = executionTimeTakenInSecs.orUndefined
        
        def toJson : js.Dynamic = {
            val ret = js.Dynamic.literal()
            ret.updateDynamic("sourceFlow")(sourceFlow.toJson)
            ret.updateDynamic("flow")(flow.toJson)
            ret.updateDynamic("taskId")(taskId)
            ret.updateDynamic("displayId")(displayId)
            ret.updateDynamic("taskName")(taskName)
            ret.updateDynamic("taskType")(taskType)
            ret.updateDynamic("taskState")(taskState)
            ret.updateDynamic("errorData")((errorData.map(_.toJson)).toJSArray)
            ret.updateDynamic("inputData")(inputData)
            ret.updateDynamic("outputData")(outputData)
            ret.updateDynamic("isStuck")(isStuck)
            ret.updateDynamic("isSuspended")(isSuspended)
            ret.updateDynamic("createdTime")(createdTime.toISOString)
            ret.updateDynamic("updatedTime")(updatedTime.toISOString)
            // childFlow is always written through FlowDetails' own toJson, with no None branch,
            // because the field is not optional.
            ret.updateDynamic("childFlow")(childFlow.toJson)
            if(executionTimeTakenInSecs.isDefined) { ret.updateDynamic("executionTimeTakenInSecs")(executionTimeTakenInSecs.get) }
            ret.updateDynamic("timeTakenInSecs")(timeTakenInSecs)
            ret
        }
    }
    object Output {
    
        implicit val toJs : ToJs[Output] = new ToJs[Output] { def toJs(t: Output) = t.toJson }
        implicit val fromJs : FromJs[Output] = new FromJs[Output] { def fromJs(json: js.Dynamic) = Output.fromJson(json) }
    
        /**
         * childFlow is passed to FlowDetails.fromJson without a presence check, in the same way as
         * sourceFlow and flow.
         */
        def fromJson(json: js.Dynamic) : Output = {
            Output(
                sourceFlow = FlowBasicData.fromJson(json.selectDynamic("sourceFlow")),
                flow = FlowBasicData.fromJson(json.selectDynamic("flow")),
                taskId = json.selectDynamic("taskId").asInstanceOf[String],
                displayId = json.selectDynamic("displayId").asInstanceOf[String],
                taskName = json.selectDynamic("taskName").asInstanceOf[String],
                taskType = json.selectDynamic("taskType").asInstanceOf[String],
                taskState = json.selectDynamic("taskState").asInstanceOf[String],
                errorData = if((json.selectDynamic("errorData")) != null && !(js.isUndefined(json.selectDynamic("errorData")))) (json.selectDynamic("errorData").asInstanceOf[js.Array[js.Dynamic]].toList.map(x => ErrorData.fromJson(x))) else List(),
                inputData = json.selectDynamic("inputData").asInstanceOf[String],
                outputData = json.selectDynamic("outputData").asInstanceOf[String],
                isStuck = json.selectDynamic("isStuck").asInstanceOf[Boolean],
                isSuspended = json.selectDynamic("isSuspended").asInstanceOf[Boolean],
                createdTime = new js.Date(json.selectDynamic("createdTime").asInstanceOf[String]),
                updatedTime = new js.Date(json.selectDynamic("updatedTime").asInstanceOf[String]),
                childFlow = FlowDetails.fromJson(json.selectDynamic("childFlow")),
                executionTimeTakenInSecs = if((json.selectDynamic("executionTimeTakenInSecs")) != null && !(js.isUndefined(json.selectDynamic("executionTimeTakenInSecs")))) json.selectDynamic("executionTimeTakenInSecs").asInstanceOf[js.UndefOr[Int]].toOption else None,
                timeTakenInSecs = json.selectDynamic("timeTakenInSecs").asInstanceOf[Int]
            )
        }
    }
}
/**
 * Request and response for a task's output schema; the task is named by taskName together with
 * fqFlowName, not by taskId.
 */
object GetTaskOutputSchema {
    case class Input(
        @(JSExport @field) taskName : String,
        @(JSExport @field) fqFlowName : String
    ) {
        
        /**
         * Always writes both names; no field is optional here.
         */
        def toJson : js.Dynamic = {
            val ret = js.Dynamic.literal()
            ret.updateDynamic("taskName")(taskName)
            ret.updateDynamic("fqFlowName")(fqFlowName)
            ret
        }
    }
    object Input {
    
        implicit val toJs : ToJs[Input] = new ToJs[Input] { def toJs(t: Input) = t.toJson }
        implicit val fromJs : FromJs[Input] = new FromJs[Input] { def fromJs(json: js.Dynamic) = Input.fromJson(json) }
    
        def fromJson(json: js.Dynamic) : Input = {
            Input(
                taskName = json.selectDynamic("taskName").asInstanceOf[String],
                fqFlowName = json.selectDynamic("fqFlowName").asInstanceOf[String]
            )
        }
    }
    /**
     * The schema arrives as a single String, and toJson and fromJson carry it through unchanged,
     * without parsing it.
     */
    case class Output(
        @(JSExport @field) outputSchema : String
    ) {
        
        def toJson : js.Dynamic = {
            val ret = js.Dynamic.literal()
            ret.updateDynamic("outputSchema")(outputSchema)
            ret
        }
    }
    object Output {
    
        implicit val toJs : ToJs[Output] = new ToJs[Output] { def toJs(t: Output) = t.toJson }
        implicit val fromJs : FromJs[Output] = new FromJs[Output] { def fromJs(json: js.Dynamic) = Output.fromJson(json) }
    
        /**
         * A missing outputSchema key is not turned into a default; the bare cast passes through
         * whatever the key holds.
         */
        def fromJson(json: js.Dynamic) : Output = {
            Output(
                outputSchema = json.selectDynamic("outputSchema").asInstanceOf[String]
            )
        }
    }
}
/**
 * Request and element types for exitCheck: the request is a taskId, and getMany decodes each
 * response element into one Output.
 */
object ExitCheck {
    case class Input(
        @(JSExport @field) taskId : String
    ) {
        
        def toJson : js.Dynamic = {
            val ret = js.Dynamic.literal()
            ret.updateDynamic("taskId")(taskId)
            ret
        }
    }
    object Input {
    
        implicit val toJs : ToJs[Input] = new ToJs[Input] { def toJs(t: Input) = t.toJson }
        implicit val fromJs : FromJs[Input] = new FromJs[Input] { def fromJs(json: js.Dynamic) = Input.fromJson(json) }
    
        def fromJson(json: js.Dynamic) : Input = {
            Input(
                taskId = json.selectDynamic("taskId").asInstanceOf[String]
            )
        }
    }
    /**
     * Each element holds one code and one description; this code attaches no meaning to either
     * value.
     */
    case class Output(
        @(JSExport @field) code : String,
        @(JSExport @field) desc : String
    ) {
        
        def toJson : js.Dynamic = {
            val ret = js.Dynamic.literal()
            ret.updateDynamic("code")(code)
            ret.updateDynamic("desc")(desc)
            ret
        }
    }
    object Output {
    
        implicit val toJs : ToJs[Output] = new ToJs[Output] { def toJs(t: Output) = t.toJson }
        implicit val fromJs : FromJs[Output] = new FromJs[Output] { def fromJs(json: js.Dynamic) = Output.fromJson(json) }
    
        /**
         * Both fields are required and read with bare casts, so each list element must carry code
         * and desc.
         */
        def fromJson(json: js.Dynamic) : Output = {
            Output(
                code = json.selectDynamic("code").asInstanceOf[String],
                desc = json.selectDynamic("desc").asInstanceOf[String]
            )
        }
    }
}
/**
 * Like ExitCheck, but the request also carries outputJson; the element type is the same code/desc
 * pair.
 */
object ExitCheckWithOutput {
    case class Input(
        @(JSExport @field) taskId : String,
        @(JSExport @field) outputJson : String
    ) {
        
        /**
         * outputJson is written as a string value, not as a nested object, so the request carries
         * the text as the caller supplied it.
         */
        def toJson : js.Dynamic = {
            val ret = js.Dynamic.literal()
            ret.updateDynamic("taskId")(taskId)
            ret.updateDynamic("outputJson")(outputJson)
            ret
        }
    }
    object Input {
    
        implicit val toJs : ToJs[Input] = new ToJs[Input] { def toJs(t: Input) = t.toJson }
        implicit val fromJs : FromJs[Input] = new FromJs[Input] { def fromJs(json: js.Dynamic) = Input.fromJson(json) }
    
        /**
         * Reads both fields with bare casts; outputJson stays a String and is not parsed here.
         */
        def fromJson(json: js.Dynamic) : Input = {
            Input(
                taskId = json.selectDynamic("taskId").asInstanceOf[String],
                outputJson = json.selectDynamic("outputJson").asInstanceOf[String]
            )
        }
    }
    /**
     * Same shape as ExitCheck.Output but a separate type, so the two endpoints' results cannot be
     * mixed without converting between them.
     */
    case class Output(
        @(JSExport @field) code : String,
        @(JSExport @field) desc : String
    ) {
        
        def toJson : js.Dynamic = {
            val ret = js.Dynamic.literal()
            ret.updateDynamic("code")(code)
            ret.updateDynamic("desc")(desc)
            ret
        }
    }
    object Output {
    
        implicit val toJs : ToJs[Output] = new ToJs[Output] { def toJs(t: Output) = t.toJson }
        implicit val fromJs : FromJs[Output] = new FromJs[Output] { def fromJs(json: js.Dynamic) = Output.fromJson(json) }
    
        /**
         * Rebuilds one code/desc pair per response element; an empty response array yields an
         * empty List from getMany without calling this method.
         */
        def fromJson(json: js.Dynamic) : Output = {
            Output(
                code = json.selectDynamic("code").asInstanceOf[String],
                desc = json.selectDynamic("desc").asInstanceOf[String]
            )
        }
    }
}
