/*
 * Holds one client-side snapshot of flow and task search data as a JavaScript object and converts
 * it to and from plain JSON-shaped values. Each field starts with a fresh form or summary object,
 * an empty array, or null for initDocumentSchema, so a new State has no missing branches. toJson
 * walks every field, calling the nested type's own toJson for object values and for each element
 * of object arrays. The companion's fromDynamic reverses this, using the same defaults whenever a
 * key is undefined or null. Data that already went through toJson can therefore be rebuilt with
 * fromDynamic.
 */
package com.quamevex.valeyvue.store

import scala.scalajs.js
import js.annotation._
import js.JSConverters._
import com.quamevex.valeyvue.data._

/**
 * Each constructor parameter is a public var, so other code can reassign fields in place. The
 * defaults are the same values fromDynamic falls back to, so a missing field in input JSON and an
 * omitted constructor argument give the same state.
 */
@ScalaJSDefined
class State(
    var flowSearchQuery: FlowSearchQueryForm = new FlowSearchQueryForm(),
    var taskSearchQuery: TaskSearchQueryForm = new TaskSearchQueryForm(),
    var flowSummary: FlowSummary = new FlowSummary(),
    var flowResultList: js.Array[FlowSearchResult] = js.Array(),
    var flowNameList: js.Array[String] = js.Array(),
    var flowStateList: js.Array[String] = js.Array(),
    var taskStateList: js.Array[String] = js.Array(),
    var taskNameList: js.Array[String] = js.Array(),
    var taskResultList: js.Array[TaskSearchResult] = js.Array(),
    var workableTaskSummary: WorkableTaskSummary = new WorkableTaskSummary(),
    var miTaskSummary: MiTaskSummary = new MiTaskSummary(),
    var flowTaskSummary: FlowTaskSummary = new FlowTaskSummary(),
    var allFlowStatsByModule: js.Array[FlowStatsByModule] = js.Array(),
    var initDocumentSchema: String = null,
    var exitCheckConstraintFailedList: js.Array[ExitCheckConstraint] = js.Array())
        extends js.Object {
    /**
     * A cast of this same instance, not a copy, so fields can be read or set by name without
     * static types; writes through it change this State.
     */
    def asDynamic = this.asInstanceOf[js.Dynamic]
    /**
     * Builds a new literal with all fifteen keys, even when a value is empty or null. Summary and
     * form fields go through their own toJson. Arrays of data objects are mapped element by
     * element into a new array of converted values.
     */
    def toJson: js.Dynamic = {
        val ret = js.Dynamic.literal()
        ret.updateDynamic("flowSearchQuery")(flowSearchQuery.toJson)
        ret.updateDynamic("taskSearchQuery")(taskSearchQuery.toJson)
        ret.updateDynamic("flowSummary")(flowSummary.toJson)
        ret.updateDynamic("flowResultList")(((flowResultList.map { elm => elm.toJson }).toJSArray: js.Any))
        // String arrays need no element conversion, so they are only turned into a JS array and
        // written under the same key.
        ret.updateDynamic("flowNameList")((flowNameList.toJSArray: js.Any))
        ret.updateDynamic("flowStateList")((flowStateList.toJSArray: js.Any))
        ret.updateDynamic("taskStateList")((taskStateList.toJSArray: js.Any))
        ret.updateDynamic("taskNameList")((taskNameList.toJSArray: js.Any))
        ret.updateDynamic("taskResultList")(((taskResultList.map { elm => elm.toJson }).toJSArray: js.Any))
        ret.updateDynamic("workableTaskSummary")(workableTaskSummary.toJson)
        ret.updateDynamic("miTaskSummary")(miTaskSummary.toJson)
        ret.updateDynamic("flowTaskSummary")(flowTaskSummary.toJson)
        ret.updateDynamic("allFlowStatsByModule")(((allFlowStatsByModule.map { elm => elm.toJson }).toJSArray: js.Any))
        // Written as is, so a null schema becomes a null property rather than a missing key;
        // fromDynamic reads null back as null.
        ret.updateDynamic("initDocumentSchema")((initDocumentSchema: js.Any))
        ret.updateDynamic("exitCheckConstraintFailedList")(((exitCheckConstraintFailedList.map { elm => elm.toJson }).toJSArray: js.Any))
        ret
    }
}

/**
 * Companion holding the factory methods and the schema description for State.
 */
@ScalaJSDefined
object State extends js.Object {
    /**
     * Same as the no-argument constructor: every field has its default value.
     */
    def createNew(): State = new State()
    /**
     * For each key the rule is: undefined or null gives the constructor default, otherwise the
     * value is converted. For example, {flowNameList: null, taskResultList: [x]} gives an empty
     * flowNameList and a one-element taskResultList built by TaskSearchResult.fromDynamic(x).
     * String arrays are only cast, so their elements are not checked, and the resulting field is
     * the input array itself. Keys not named here are ignored.
     */
    def fromDynamic(json: js.Dynamic): State =
        new State(flowSearchQuery = (if (!js.isUndefined(json.flowSearchQuery) && json.flowSearchQuery != null) FlowSearchQueryForm.fromDynamic(json.flowSearchQuery.asInstanceOf[js.Dynamic]) else new FlowSearchQueryForm()), taskSearchQuery = (if (!js.isUndefined(json.taskSearchQuery) && json.taskSearchQuery != null) TaskSearchQueryForm.fromDynamic(json.taskSearchQuery.asInstanceOf[js.Dynamic]) else new TaskSearchQueryForm()), flowSummary = (if (!js.isUndefined(json.flowSummary) && json.flowSummary != null) FlowSummary.fromDynamic(json.flowSummary.asInstanceOf[js.Dynamic]) else new FlowSummary()), flowResultList = (if (!js.isUndefined(json.flowResultList) && json.flowResultList != null) ((json.flowResultList.asInstanceOf[js.Array[js.Dynamic]].map { elm => FlowSearchResult.fromDynamic(elm) })).asInstanceOf[js.Array[FlowSearchResult]] else js.Array()), flowNameList = (if (!js.isUndefined(json.flowNameList) && json.flowNameList != null) json.flowNameList.asInstanceOf[js.Array[String]] else js.Array()), flowStateList = (if (!js.isUndefined(json.flowStateList) && json.flowStateList != null) json.flowStateList.asInstanceOf[js.Array[String]] else js.Array()), taskStateList = (if (!js.isUndefined(json.taskStateList) && json.taskStateList != null) json.taskStateList.asInstanceOf[js.Array[String]] else js.Array()), taskNameList = (if (!js.isUndefined(json.taskNameList) && json.taskNameList != null) json.taskNameList.asInstanceOf[js.Array[String]] else js.Array()), taskResultList = (if (!js.isUndefined(json.taskResultList) && json.taskResultList != null) ((json.taskResultList.asInstanceOf[js.Array[js.Dynamic]].map { elm => TaskSearchResult.fromDynamic(elm) })).asInstanceOf[js.Array[TaskSearchResult]] else js.Array()), workableTaskSummary = (if (!js.isUndefined(json.workableTaskSummary) && json.workableTaskSummary != null) WorkableTaskSummary.fromDynamic(json.workableTaskSummary.asInstanceOf[js.Dynamic]) else new WorkableTaskSummary()), miTaskSummary = (if (!js.isUndefined(json.miTaskSummary) && json.miTaskSummary != null) MiTaskSummary.fromDynamic(json.miTaskSummary.asInstanceOf[js.Dynamic]) else new MiTaskSummary()), flowTaskSummary = (if (!js.isUndefined(json.flowTaskSummary) && json.flowTaskSummary != null) FlowTaskSummary.fromDynamic(json.flowTaskSummary.asInstanceOf[js.Dynamic]) else new FlowTaskSummary()), allFlowStatsByModule = (if (!js.isUndefined(json.allFlowStatsByModule) && json.allFlowStatsByModule != null) ((json.allFlowStatsByModule.asInstanceOf[js.Array[js.Dynamic]].map { elm => FlowStatsByModule.fromDynamic(elm) })).asInstanceOf[js.Array[FlowStatsByModule]] else js.Array()), initDocumentSchema = (if (!js.isUndefined(json.initDocumentSchema) && json.initDocumentSchema != null) json.initDocumentSchema.asInstanceOf[String] else null), exitCheckConstraintFailedList = (if (!js.isUndefined(json.exitCheckConstraintFailedList) && json.exitCheckConstraintFailedList != null) ((json.exitCheckConstraintFailedList.asInstanceOf[js.Array[js.Dynamic]].map { elm => ExitCheckConstraint.fromDynamic(elm) })).asInstanceOf[js.Array[ExitCheckConstraint]] else js.Array()))
    /**
     * Uses the ToJs instance for T to produce a dynamic value, then applies the same field rules
     * as fromDynamic, so any T whose JS form has matching keys can seed a State.
     */
    def from[T: com.iteration3.smilejs.ToJs](t: T): State = fromDynamic(implicitly[com.iteration3.smilejs.ToJs[T]].toJs(t))
    /**
     * Parses a fixed JSON text into an object that lists each property with a type tag: a class
     * name, String, or Array_ followed by the element type. The required list names the seven
     * non-array properties, including initDocumentSchema, even though that field may be null.
     */
    def schemaInfo(): js.Object = js.JSON.parse(s"""  {
 "title" : "State",
 "type": "object",
 "properties": {
   
"flowSearchQuery": {
    "type": "com.quamevex.valeyvue.data.FlowSearchQueryForm" 
   
   , "extra": {}
        }
     ,
"taskSearchQuery": {
    "type": "com.quamevex.valeyvue.data.TaskSearchQueryForm" 
   
   , "extra": {}
        }
     ,
"flowSummary": {
    "type": "com.quamevex.valeyvue.data.FlowSummary" 
   
   , "extra": {}
        }
     ,
"flowResultList": {
    "type": "Array_com.quamevex.valeyvue.data.FlowSearchResult" 
   
   , "extra": {}
        }
     ,
"flowNameList": {
    "type": "Array_String" 
   
   , "extra": {}
        }
     ,
"flowStateList": {
    "type": "Array_String" 
   
   , "extra": {}
        }
     ,
"taskStateList": {
    "type": "Array_String" 
   
   , "extra": {}
        }
     ,
"taskNameList": {
    "type": "Array_String" 
   
   , "extra": {}
        }
     ,
"taskResultList": {
    "type": "Array_com.quamevex.valeyvue.data.TaskSearchResult" 
   
   , "extra": {}
        }
     ,
"workableTaskSummary": {
    "type": "com.quamevex.valeyvue.data.WorkableTaskSummary" 
   
   , "extra": {}
        }
     ,
"miTaskSummary": {
    "type": "com.quamevex.valeyvue.data.MiTaskSummary" 
   
   , "extra": {}
        }
     ,
"flowTaskSummary": {
    "type": "com.quamevex.valeyvue.data.FlowTaskSummary" 
   
   , "extra": {}
        }
     ,
"allFlowStatsByModule": {
    "type": "Array_com.quamevex.valeyvue.data.FlowStatsByModule" 
   
   , "extra": {}
        }
     ,
"initDocumentSchema": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"exitCheckConstraintFailedList": {
    "type": "Array_com.quamevex.valeyvue.data.ExitCheckConstraint" 
   
   , "extra": {}
        }
     
 },
 "required": [   "flowSearchQuery" , "taskSearchQuery" , "flowSummary" , "workableTaskSummary" , "miTaskSummary" , "flowTaskSummary" , "initDocumentSchema" ]
 }
      """).asInstanceOf[js.Object]
}
