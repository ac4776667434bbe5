/*
 * Serves read-only web views over flows and their tasks. Each override takes a Play request, reads
 * its body as the view's Input, and builds the matching Output from Mongo queries (FlowQuery,
 * TaskQuery), the flow catalogue (ClientApi, SmileApi) or a FlowContext. getDetails and the two
 * task lists work on one flow id. search filters flows by state and optional criteria, and
 * allFlowStateCount builds per-module statistics. ALL_FLOW_NAME_LIST is fetched once and shared by
 * getFlowNameList and allFlowStateCount.
 */
package solridor.reader.flow

import com.iteration3.smile.{CalendarDate, ClientApi, JsonConverter, RichString, SmileApi}
import com.quamevex.valey.enums.FlowState
import com.quamevex.valeydomain.custom.FlowContext
import com.quamevex.valeyreaddata.data.{ErrorData, FlowStats, Level1TaskRow, StateCount, WorkerTaskRow}
import com.quamevex.valeyreadmongo.ValeyReadMongoObject._
import com.quamevex.valeyreadmongo.flow.{FlowQuery, FlowRow}
import com.quamevex.valeyreadmongo.flowerror.FlowErrorRow
import com.quamevex.valeyreadmongo.task.TaskQuery
import play.api.libs.json.{JsObject, Json}
import play.api.mvc.Request

object FlowWebReaderCode extends FlowWebReaderTrait {
	
	override def getDetails: Request[GetDetailsView.Input]=>GetDetailsView.Output = { request : Request[GetDetailsView.Input] =>
		
		val input = request.body
		
		// Calling get on the lookup throws when no flow has this id, so an unknown id fails the
		// request instead of returning an empty Output.
		val flow: FlowRow = FlowQuery.findById(input.flowId).get
		
		GetDetailsView.Output(
			flowId = flow._id.toString,
			displayId = flow.displayId,
			flowName = flow.flowName,
			fqFlowName = flow.fqFlowName,
			flowState = flow.state.id,
			errorData = flow.errorList.map{errRow=>getErrorData(errRow)},
			isStuck = flow.isStuck,
			isSubFlow = flow.parentTask_oid.isDefined,
			sourceFlow = flow.sourceFlow.map{ getFlowBasicData },
			parentFlow = flow.parentTask.map{ task => getFlowBasicData(task) },
			parentTask = flow.parentTask.map{ getTaskBasicData },
			documentData = flow.documentData.toString,
			initDoc = flow.initDoc,
			createdTime = flow.createdTime,
			updatedTime = flow.updatedTime,
			timeTakenInSecs = flow.updatedTime.afterInSeconds(flow.createdTime),
			cancelReason = flow.cancelReason
		)
	}
	
	/**
	 * Copies one stored error row into the view type, turning documentData into its string form
	 * when present.
	 */
	private def getErrorData(errRow: FlowErrorRow): ErrorData = {
		ErrorData(
			errorType = errRow.errorType,
			summary = errRow.summary,
			details = errRow.details,
			constraintList = errRow.constraintList,
			createdTime = errRow.createdTime,
			isHistory = errRow.isHistory,
			outputData = errRow.documentData.map{_.toString}
		)
	}
	
	override def getLevel1TaskList: Request[GetLevel1TaskListView.Input]=>GetLevel1TaskListView.Output = { request : Request[GetLevel1TaskListView.Input] =>
		
		val input = request.body
		
		// Level 1 tasks are this flow's tasks that have no parent task, with the most recently
		// updated first.
		val taskList = TaskQuery()
				.flow_oid.is(input.flowId.toObjectId)
				.parentTask_oid.notExists
				.updatedTime.desc
				.find
		
		val res = taskList.map{row=>
			Level1TaskRow(
				taskId = row._id.toString,
				displayId = row.displayId,
				taskType = row.taskType.id,
				taskName = row.taskName,
				taskState = row.state.id,
				isStuck = row.isStuck,
				createdTime = row.createdTime,
				updatedTime = row.updatedTime,
				executionTimeTakenInSecs = row.startedTime.map{startedTime=>startedTime.beforeInSeconds(row.updatedTime)},
				timeTakenInSecs = row.updatedTime.afterInSeconds(row.createdTime)
			)
		}
		
		GetLevel1TaskListView.Output(
			flowId = input.flowId,
			taskList = res
		)
	}
	
	override def getWorkerTaskList: Request[GetWorkerTaskListView.Input]=>GetWorkerTaskListView.Output = { request : Request[GetWorkerTaskListView.Input] =>
		
		val input = request.body
		
		// Matches on sourceFlow_oid, not flow_oid, and only checks that the isWorkable field is
		// present, whatever its value.
		val workerTaskList = TaskQuery()
				.sourceFlow_oid.is(input.flowId.toObjectId)
				.isWorkable.exists
				.updatedTime.desc
				.find
		
		val res = workerTaskList.map{row=>
			WorkerTaskRow(
				taskId = row._id.toString,
				displayId = row.displayId,
				taskType = row.taskType.id,
				taskName = row.taskName,
				taskState = row.state.id,
				createdTime = row.createdTime,
				updatedTime = row.updatedTime,
				executionTimeTakenInSecs = row.startedTime.map{startedTime=>startedTime.beforeInSeconds(row.updatedTime)},
				timeTakenInSecs = row.updatedTime.afterInSeconds(row.createdTime)
			)
		}
		
		GetWorkerTaskListView.Output(
			flowId = input.flowId,
			taskList = res
		)
	}
	
	override def search: Request[SearchView.Input]=>List[SearchView.Output] = { request : Request[SearchView.Input] =>
		
		val input = request.body
		
		val searchQuery = input
		
		val activeStateList = List(FlowState.CREATED, FlowState.EXCEPTION_Q, FlowState.EXIT_Q, FlowState.PENDING_CANCELLED)
		
		val terminatedStateList = List( FlowState.COMPLETED, FlowState.CANCELLED, FlowState.FORCE_COMPLETED  )
		
		// With no requested states, only the four active states are searched; with
		// includeCompleted set as well, the filter grows to those four plus the three terminal
		// states, seven in total.
		val stateFilter = if (searchQuery.flowStateList.isEmpty) activeStateList else searchQuery.flowStateList.map{FlowState.withId}
		val sf = if (searchQuery.includeCompleted) stateFilter ++ terminatedStateList else stateFilter
		
		// The conditional calls below discard their results and rely on q collecting each added
		// filter before the final find.
		val q = FlowQuery()
				.state.in(sf)
		
		// An empty flowId string counts as absent, so it adds no id filter.
		if(searchQuery.flowId.isDefined && !searchQuery.flowId.get.isEmpty) {
			q._id.is(searchQuery.flowId.get.toObjectId)
		}
		
		// Unlike flowId, an empty displayIdStr is still applied as a contains filter.
		if(searchQuery.displayIdStr.isDefined) {
			q.displayId.contains(searchQuery.displayIdStr.get)
		}
		
		if(searchQuery.flowNameList.nonEmpty){
			q.fqFlowName.in(searchQuery.flowNameList)
		}
		
		if(!searchQuery.includeSubFlow) {
			q.parentTask_oid.notExists
		}
		
		// Both date bounds apply to createdDate and are inclusive.
		if(searchQuery.fromDate.isDefined){
			q.createdDate.greaterOrEqual(searchQuery.fromDate.get)
		}
		
		if(searchQuery.toDate.isDefined){
			q.createdDate.lessOrEqual(searchQuery.toDate.get)
		}
		
		if(searchQuery.documentDataStr.isDefined && ! searchQuery.documentDataStr.get.isEmpty){
			// The string must parse as a JSON object; malformed JSON or any other JSON value
			// throws and fails the search.
			val documentDataDBObject = JsonConverter.toDbObject(Json.parse(searchQuery.documentDataStr.get).asInstanceOf[JsObject])
			q.documentData.matches(documentDataDBObject)
		}
		
		// The limit is applied in the query, before the isStuck filter below, so a stuck-only
		// search can return fewer than limit rows even when more stuck flows exist.
		val rowList = q.updatedTime.desc.limit(searchQuery.limit).find
		
		val resultList = if(searchQuery.isStuck){
			rowList.filter{_.isStuck}
		} else {
			rowList
		}
		
		resultList.map{ flow =>
			SearchView.Output(
				flowId = flow._id.toString,
				displayId = flow.displayId,
				flowName = flow.flowName,
				fqFlowName = flow.fqFlowName,
				flowState = flow.state.id,
				isStuck = flow.isStuck,
				isSubFlow = flow.parentTask_oid.isDefined,
				createdTime = flow.createdTime,
				updatedTime = flow.updatedTime,
				timeTakenInSecs = flow.updatedTime.afterInSeconds(flow.createdTime)
			)
		}
	}
	
	/**
	 * lazy, so the catalogue is fetched on first use and then kept for the object's lifetime;
	 * names added later are not seen until restart.
	 */
	lazy val ALL_FLOW_NAME_LIST: List[String] = ClientApi.getAllFqFlowNames
	
	override def getFlowNameList: Request[GetFlowNameListView.Input]=>GetFlowNameListView.Output = { _ : Request[GetFlowNameListView.Input] =>
		
		GetFlowNameListView.Output(
			fqFlowNameList = ALL_FLOW_NAME_LIST
		)
	}
	
	override def allFlowStateCount: Request[AllFlowStateCountView.Input]=>List[AllFlowStateCountView.Output] = { _ : Request[AllFlowStateCountView.Input] =>
		ALL_FLOW_NAME_LIST.map{ fqFlowName =>
			
			// Today's counts compare updatedDate with the local calendar date, so they reset at
			// local midnight.
			val completedToday = FlowQuery().fqFlowName.is(fqFlowName).state.is(FlowState.COMPLETED).updatedDate.is(CalendarDate.todayAtLocal).count.toInt
			
			val cancelledToday = FlowQuery().fqFlowName.is(fqFlowName).state.is(FlowState.CANCELLED).updatedDate.is(CalendarDate.todayAtLocal).count.toInt
			
			// Every flow in a state other than COMPLETED or CANCELLED is loaded and counted in
			// memory per state.
			val rowList = FlowQuery().fqFlowName.is(fqFlowName).state.notIn(Seq(FlowState.COMPLETED,FlowState.CANCELLED)).find
			
			FlowStats(
				fqFlowName = fqFlowName,
				moduleName = fqFlowName.split("::").head,
				flowName  = fqFlowName.split("::").last,
				completedToday = completedToday,
				cancelledToday = cancelledToday,
				stateCountMap = rowList
						.groupBy {_.state }
						.map{ state => StateCount(state = state._1.id, count = state._2.size) }
						.toList
						.sortBy(_.state)
			)
		}.groupBy{_.moduleName}
				.map{ flow => AllFlowStateCountView.Output(moduleName = flow._1, flowStats = flow._2) }
				.toList
	}
	
	override def getDocumentSchema: Request[GetDocumentSchemaView.Input]=>GetDocumentSchemaView.Output = { request : Request[GetDocumentSchemaView.Input] =>
		
		val input = request.body
		
		// An unknown flow name yields "{}" as the schema instead of an error.
		SmileApi.getFlow(input.fqFlowName).map { flow =>
			GetDocumentSchemaView.Output(
				documentSchema = flow.documentSchema
			)
		}.getOrElse{
			GetDocumentSchemaView.Output(
				documentSchema = "{}"
			)
		}
	}
	
	override def getInitDocumentSchema: Request[GetInitDocumentSchemaView.Input]=>GetInitDocumentSchemaView.Output = { request : Request[GetInitDocumentSchemaView.Input] =>
		
		val input = request.body
		
		SmileApi.getFlow(input.fqFlowName).map { flow =>
			GetInitDocumentSchemaView.Output(
				initDocumentSchema = flow.initDocumentSchema(input.netName)
			)
		}.getOrElse{
			GetInitDocumentSchemaView.Output(
				initDocumentSchema = "{}"
			)
		}
	}
	
	override def exitCheckWithOutput: Request[ExitCheckWithOutputView.Input]=>List[ExitCheckWithOutputView.Output] = { request : Request[ExitCheckWithOutputView.Input] =>
		
		val input = request.body
		
		val flowContext = FlowContext(input.flowId)
		
		// Calling get on the exit-check result throws if it is empty or failed; otherwise each
		// key/value pair becomes one code/desc Output.
		flowContext.exitCheck(input.outputJson).get.map{ case(key,value) =>
			
			ExitCheckWithOutputView.Output(
				code = key,
				desc = value
			)
		}.toList
	}
	
	
}
