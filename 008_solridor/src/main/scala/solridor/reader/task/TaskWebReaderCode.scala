/*
 * Answers the task screens of a web reader. Each handler takes the body of a Play request and
 * builds a view output from task and flow rows fetched through TaskQuery and FlowQuery, plus task
 * definitions from SmileApi. search builds one TaskQuery from optional filters, then sorts and
 * limits it. The three summary handlers load one task by id and add its errors, child tasks or
 * child flow. The exit-check handlers hand the task id to TaskContext and turn its key/value
 * result into output rows.
 */
package solridor.reader.task

import com.iteration3.smile.{JsonConverter, RichString, SmileApi}
import com.quamevex.valey.enums.TaskState
import com.quamevex.valey.enums.TaskState._
import com.quamevex.valeydomain.custom.TaskContext
import com.quamevex.valeyreaddata.data.{ErrorData, FlowDetails, Level1TaskRow}
import com.quamevex.valeyreadmongo.ValeyReadMongoObject
import com.quamevex.valeyreadmongo.flow.FlowQuery
import com.quamevex.valeyreadmongo.task.TaskQuery
import com.quamevex.valeyreadmongo.taskerror.TaskErrorRow
import com.mongodb.BasicDBObject
import play.api.libs.json.{JsObject, Json}
import play.api.mvc.Request

object TaskWebReaderCode extends TaskWebReaderTrait {

  /**
   * Lists the name of every task definition SmileApi returns for the given flow, in the order
   * SmileApi gives them.
   */
  override def getTaskNameList = { request: Request[GetTaskNameListView.Input] =>
    val input = request.body
    val taskNameList = SmileApi.getAllTasks(input.fqFlowName).map(x=>x.name).toList
    GetTaskNameListView.Output(taskNameList)
  }

  override def search = { request: Request[SearchView.Input] =>
    val input = request.body
    val searchQuery = input

    val activeStateList: List[TaskState] = List(TaskState.CREATED, TO_BE_ALLOCATED, RESOURCE_UNAVAILABLE,
      ALLOCATED, STARTED, EXCEPTION_Q, EXIT_Q, PENDING_CANCELLED, PARTIALLY_COMPLETED)
    val terminatedStateList: List[TaskState] = List(COMPLETED, CANCELLED, FORCE_COMPLETED)

    // An empty taskStateList means the active states. Otherwise only the requested ids are used,
    // converted by TaskState.withId.
    val stateFilter: List[TaskState] = if(searchQuery.taskStateList.isEmpty) {
      activeStateList
    } else searchQuery.taskStateList.map(TaskState.withId(_))

    // includeCompleted adds the terminated states to whichever list was chosen. With no requested
    // states this gives all twelve listed states. A requested COMPLETED state would then appear
    // twice in the in list.
    val sf = if(searchQuery.includeCompleted) {
      stateFilter ++ terminatedStateList
    } else stateFilter

    // The optional conditions below are added through calls on q itself, and their results are not
    // kept. The final find on q therefore sees every filter that applied.
    val q = TaskQuery().state.in(sf)

    // Uses contains rather than is, so this is a partial display-id match, not an exact one.
    if(searchQuery.displayIdStr.isDefined) {
      q.displayId.contains(searchQuery.displayIdStr.get)
    }

    // Flow and task ids arrive as strings and are turned into ObjectIds before matching.
    if (searchQuery.flowId.isDefined) {
      q.flow_oid.is(searchQuery.flowId.get.toObjectId)
    }

    if (searchQuery.fqFlowName.isDefined) {
      q.fqFlowName.is(searchQuery.fqFlowName.get)
    }

    if (searchQuery.taskId.isDefined) {
      q._id.is(searchQuery.taskId.get.toObjectId)
    }

    if(searchQuery.taskNameList.nonEmpty) {
      q.taskName.in(searchQuery.taskNameList)
    }

    // Filters on whether the suspended field exists, not on its value, so non-suspended rows are
    // those with no suspended field.
    if(!searchQuery.includeSuspended) {
      q.suspended.notExists()
    }

    if(searchQuery.onlyWorker) {
      q.isWorkable.exists()
    }

    // fromDate and toDate are inclusive bounds on createdDate. Either one may be given alone.
    if (searchQuery.fromDate.isDefined) {
      q.createdDate.greaterOrEqual(searchQuery.fromDate.get)
    }

    if (searchQuery.toDate.isDefined) {
      q.createdDate.lessOrEqual(searchQuery.toDate.get)
    }

    // Skipped when the string is absent or empty. Otherwise it must parse as a JSON object:
    // invalid JSON makes Json.parse throw, and an array or scalar fails the JsObject cast.
    if (searchQuery.inputStr.isDefined && !searchQuery.inputStr.get.isEmpty()) {
      val inputDataDBObject: BasicDBObject = JsonConverter.toDbObject(Json.parse(searchQuery.inputStr.get).asInstanceOf[JsObject])
      q.inputData.matches(inputDataDBObject)
    }

    if (searchQuery.outputStr.isDefined && !searchQuery.outputStr.get.isEmpty()) {
      val outputDataDBObject: BasicDBObject = JsonConverter.toDbObject(Json.parse(searchQuery.outputStr.get).asInstanceOf[JsObject])
      q.outputData.matches(outputDataDBObject)
    }

    // Newest updates come first, and at most limit rows are returned.
    val rowList = q.updatedTime.desc.limit(searchQuery.limit).find

    rowList.map {
      case row => {
        val displayId = row.displayId
        val flowId = row.flow_oid.toString
        val id = row._id.toString
        val fqFlowName = row.fqFlowName
        val taskName = row.taskName
        val state = row.state.id
        val taskType = row.taskType.id
        // A missing isWorkable or suspended field is reported as false.
        val isWorkable:Boolean = row.isWorkable.getOrElse(false)
        val isStuck = row.isStuck
        val suspended:Boolean = row.suspended.getOrElse(false)
        val createdTime = row.createdTime
        val updatedTime = row.updatedTime
        // startedTime becomes a count of seconds measured against updatedTime, and stays None for
        // tasks that never started. ageInSeconds spans createdTime to updatedTime.
        val startedTime = row.startedTime.map(x=>x.beforeInSeconds(row.updatedTime))
        val ageInSeconds = row.updatedTime.afterInSeconds(row.createdTime)
        SearchView.Output(displayId, flowId, id, taskType, fqFlowName, taskName, state, isWorkable, isStuck, suspended,
          createdTime, updatedTime, startedTime, ageInSeconds)
      }
    }
  }

  /**
   * Copies a stored error row into the view's ErrorData, rendering its optional outputData as a
   * string.
   */
  private def getErrorData(errRow: TaskErrorRow): ErrorData = ErrorData(errRow.errorType, errRow.summary, errRow.details, errRow.constraintList,
    errRow.createdTime, errRow.isHistory, errRow.outputData.map(_.toString))

  override def getWorkableTaskSummary = { request: Request[GetWorkableTaskSummaryView.Input] =>
    val input = request.body
    // Option.get throws NoSuchElementException when no task has this id.
    val row = TaskQuery.findById(input.taskId).get
    // Each schema falls back to "{}" when SmileApi has no definition for this flow and task name.
    // The definition is looked up once per schema.
    val outputSchema: String = SmileApi.getTask(row.fqFlowName, row.taskName).map(x=>x.outputSchema).getOrElse("{}")
    val inputSchema: String = SmileApi.getTask(row.fqFlowName, row.taskName).map(x=>x.inputSchema).getOrElse("{}")

    GetWorkableTaskSummaryView.Output(ValeyReadMongoObject.getFlowBasicData(row.sourceFlow), ValeyReadMongoObject.getFlowBasicData(row.flow),
      row._id.toString, row.displayId, row.taskName, row.taskType.id, row.state.id,  row.errorList.map(getErrorData),
      row.inputData.toString, row.outputData.toString,
      row.isStuck, row.suspended.getOrElse(false), row.createdTime, row.updatedTime, row.startedTime.map(x=>x.beforeInSeconds(row.updatedTime)),
      row.updatedTime.afterInSeconds(row.createdTime))
  }

  override def getMiTaskSummary = { request: Request[GetMiTaskSummaryView.Input] =>
    val input = request.body
    val row = TaskQuery.findById(input.taskId).get
    // Child tasks are those whose parentTask_oid is this task, newest update first, with no limit.
    // timeTakenInSecs carries each child's createdTime-to-updatedTime age.
    val childTaskList = TaskQuery().parentTask_oid.is(input.taskId.toObjectId).updatedTime.desc.find.map {
      case childTaskRow => {
        val id = childTaskRow._id.toString
        val displayId = childTaskRow.displayId
        val taskType = childTaskRow.taskType.id
        val taskName = childTaskRow.taskName
        val state = childTaskRow.state.id
        val isStuck = childTaskRow.isStuck
        val createdTime = childTaskRow.createdTime
        val updatedTime = childTaskRow.updatedTime
        val ageInSeconds = childTaskRow.updatedTime.afterInSeconds(childTaskRow.createdTime)
        Level1TaskRow(id, displayId, taskType, taskName, state, isStuck, createdTime = createdTime,
          updatedTime = updatedTime, timeTakenInSecs = ageInSeconds)
      }
    }
    val sourceFlowData = ValeyReadMongoObject.getFlowBasicData(row.sourceFlow)
    val flowData = ValeyReadMongoObject.getFlowBasicData(row.flow)
    val id = row._id.toString
    val displayId = row.displayId
    val taskName = row.taskName
    val taskType = row.taskType.id
    val state = row.state.id
    val errorList = row.errorList.map(getErrorData)
    val inputData = row.inputData.toString
    val outputData = row.outputData.toString
    val isStuck = row.isStuck
    val suspended = row.suspended.getOrElse(false)
    val createdTime = row.createdTime
    val updatedTime = row.updatedTime
    val startedTime = row.startedTime.map(x=>x.beforeInSeconds(row.updatedTime))
    val ageInSeconds = row.updatedTime.afterInSeconds(row.createdTime)
    GetMiTaskSummaryView.Output(sourceFlowData, flowData, id, displayId, taskName, taskType, state, errorList,
      inputData, outputData, isStuck, suspended, createdTime, updatedTime, childTaskList, startedTime, ageInSeconds)
  }


  /**
   * Builds the same task fields as the multi-instance summary, but attaches the one child flow
   * this task started instead of child tasks.
   */
  def getFlowTaskSummary = { request: Request[GetFlowTaskSummaryView.Input] =>
    val input = request.body
    val row = TaskQuery.findById(input.taskId).get
    // Inside the map, row is the child flow row and shadows the task row. findOne(...).get throws
    // when no flow has this task as parent.
    val childFlow = FlowQuery().parentTask_oid.is(input.taskId.toObjectId).findOne.map {
      case row => FlowDetails(row._id.toString, row.displayId, row.flowName, row.fqFlowName,
        row.state.id, row.isStuck, row.parentTask_oid.isDefined, row.sourceFlow.map(ValeyReadMongoObject.getFlowBasicData(_)),
        row.parentTask.map(ValeyReadMongoObject.getFlowBasicData(_)),
        row.parentTask.map(ValeyReadMongoObject.getTaskBasicData(_)),
        row.documentData.toString, row.createdTime, row.updatedTime)
    }.get
    // From here on, row again means the task loaded above.
    val sourceFlowData = ValeyReadMongoObject.getFlowBasicData(row.sourceFlow)
    val flowData = ValeyReadMongoObject.getFlowBasicData(row.flow)
    val id = row._id.toString
    val displayId = row.displayId
    val taskName = row.taskName
    val taskType = row.taskType.id
    val state = row.state.id
    val errorList = row.errorList.map(getErrorData)
    val inputData = row.inputData.toString
    val outputData = row.outputData.toString
    val isStuck = row.isStuck
    val suspended = row.suspended.getOrElse(false)
    val createdTime = row.createdTime
    val updatedTime = row.updatedTime
    val startedTime = row.startedTime.map(x => x.beforeInSeconds(row.updatedTime))
    val ageInSeconds = row.updatedTime.afterInSeconds(row.createdTime)

    GetFlowTaskSummaryView.Output(sourceFlowData, flowData, id, displayId, taskName, taskType, state, errorList,
      inputData, outputData, isStuck, suspended, createdTime, updatedTime, childFlow, startedTime, ageInSeconds)
  }

  /**
   * Returns "{}" as the schema when no task definition matches the flow and task name.
   */
  override def getTaskOutputSchema = { request: Request[GetTaskOutputSchemaView.Input] =>
    val input = request.body
    SmileApi.getTask(input.fqFlowName, input.taskName).map { task =>
      GetTaskOutputSchemaView.Output(task.outputSchema)
      }.getOrElse(GetTaskOutputSchemaView.Output("{}"))
  }

  override def exitCheck = { request: Request[ExitCheckView.Input] =>
    val input = request.body
    val taskContext = TaskContext(input.taskId)
    // exitCheck.get throws if the check yields None. Each key/value pair becomes one output row,
    // in the map's iteration order.
    taskContext.exitCheck.get.map {
      case (key, value) => ExitCheckView.Output(key, value)
    }.toList
  }

  override def exitCheckWithOutput = { request: Request[ExitCheckWithOutputView.Input] =>
    val input = request.body
    val taskContext = TaskContext(input.taskId)
    // Same as exitCheck, but the check is run against the caller-supplied outputJson instead of
    // the task as stored.
    taskContext.exitCheck(input.outputJson).get.map {
      case (key, value) => ExitCheckWithOutputView.Output(key, value)
    }.toList
  }
}
