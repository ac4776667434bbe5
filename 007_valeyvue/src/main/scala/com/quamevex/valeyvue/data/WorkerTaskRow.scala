/*
 * Holds one task row shown under a worker as a mutable JavaScript object. toJson writes the fields
 * into a plain literal, and fromDynamic reads such a literal back, using the constructor defaults
 * for keys that are missing or null. from runs any value with a ToJs instance through fromDynamic.
 * schemaInfo describes the same fields as a JSON schema, adding display hints such as formatter
 * and sorter names, column titles and a hidden taskId.
 */
package com.quamevex.valeyvue.data


import scala.scalajs.js
import scala.scalajs.js.JSConverters._
import scala.scalajs.js.annotation.{ScalaJSDefined, _}
import scala.scalajs.js.{JSON, UndefOr, Date}
import com.iteration3.smilejs.ToJs

//display of tasks under a worker
@ScalaJSDefined
class WorkerTaskRow(
     var taskId: String = null
    ,var displayId: String = null
    ,var taskName: String = null
    ,var taskType: String = null
    ,var taskState: String = ""
    ,var createdTime: Date = null
    ,var updatedTime: Date = null
    ,var executionTimeTakenInSecs: UndefOr[Int] = None.orUndefined
    ,var timeTakenInSecs: Int = 0
) extends js.Object {
    /**
     * A cast of this same object, so dynamic writes change the row itself.
     */
    def asDynamic = this.asInstanceOf[js.Dynamic]
    /**
     * Keys match the names fromDynamic reads, so a row survives a round trip; a null string field
     * is written as null.
     */
    def toJson: js.Dynamic = {
        //todo: replace this hand-written code with some macro magic
        val ret = js.Dynamic.literal()
        ret.updateDynamic("taskId")(taskId.asInstanceOf[js.Any])
        ret.updateDynamic("displayId")(displayId.asInstanceOf[js.Any])
        ret.updateDynamic("taskName")(taskName.asInstanceOf[js.Any])
        ret.updateDynamic("taskType")(taskType.asInstanceOf[js.Any])
        ret.updateDynamic("taskState")(taskState.asInstanceOf[js.Any])
        // createdTime and updatedTime default to null, written as null; set ones are written as ISO
        // strings, which fromDynamic parses back into Dates.
        ret.updateDynamic("createdTime")((if (createdTime != null) createdTime.toISOString() else null).asInstanceOf[js.Any])
        ret.updateDynamic("updatedTime")((if (updatedTime != null) updatedTime.toISOString() else null).asInstanceOf[js.Any])
        // The key is left out when the value is undefined, and fromDynamic turns a missing key
        // back into undefined. It is the only field handled this way.
        if (executionTimeTakenInSecs.isDefined) ret.updateDynamic("executionTimeTakenInSecs")(executionTimeTakenInSecs.get.asInstanceOf[js.Any])
        ret.updateDynamic("timeTakenInSecs")(timeTakenInSecs.asInstanceOf[js.Any])
        ret
    }
}

object WorkerTaskRow {
    /**
     * Gives a row with every field at its default: null strings and dates, an empty taskState,
     * undefined execution time and a zero interval.
     */
    def createNew(): WorkerTaskRow = new WorkerTaskRow()
    /**
     * Undefined and null are treated alike. For example, {taskState: null, timeTakenInSecs: null}
     * gives taskState "" and timeTakenInSecs 0, and a string date such as one written by toJson
     * becomes a Date.
     */
    def fromDynamic(json: js.Dynamic): WorkerTaskRow = {
        new WorkerTaskRow(
              (if (js.isUndefined(json.taskId) || json.taskId == null) null else json.taskId.asInstanceOf[String])
            , (if (js.isUndefined(json.displayId) || json.displayId == null) null else json.displayId.asInstanceOf[String])
            , (if (js.isUndefined(json.taskName) || json.taskName == null) null else json.taskName.asInstanceOf[String])
            , (if (js.isUndefined(json.taskType) || json.taskType == null) null else json.taskType.asInstanceOf[String])
            , (if (js.isUndefined(json.taskState) || json.taskState == null) "" else json.taskState.asInstanceOf[String])
            , (if (js.isUndefined(json.createdTime) || json.createdTime == null) null else new Date(json.createdTime.asInstanceOf[String]))
            , (if (js.isUndefined(json.updatedTime) || json.updatedTime == null) null else new Date(json.updatedTime.asInstanceOf[String]))
            , (if (js.isUndefined(json.executionTimeTakenInSecs) || json.executionTimeTakenInSecs == null) None.orUndefined else json.executionTimeTakenInSecs.asInstanceOf[UndefOr[Int]])
            , (if (js.isUndefined(json.timeTakenInSecs) || json.timeTakenInSecs == null) 0 else json.timeTakenInSecs.asInstanceOf[Int])
        )
    }
   /**
    * Needs an implicit ToJs[T] in scope, and the converted value gets the same defaults as
    * fromDynamic.
    */
   def from[T: ToJs](t: T): WorkerTaskRow = {
      fromDynamic(implicitly[ToJs[T]].toJs(t))
   }
    // The string is parsed again on every call, so each caller gets a new object. The required
    // list names every field except executionTimeTakenInSecs.
    def schemaInfo() = JSON.parse(s"""  {
 "title" : "WorkerTaskRow",
 "type": "object",
 "properties": {
   
"taskId": {
    "type": "String" 
   
   , "extra": {"visible" : false} 
        }
     ,
"displayId": {
    "type": "String" 
   
   , "extra": {"formatter" : "ValeyUtil.navigateToTask"} 
        }
     ,
"taskName": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"taskType": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"taskState": {
    "type": "String" 
   
   , "extra": {}
        }
     ,
"createdTime": {
    "type": "JsDate" 
   
   , "extra": {"formatter" : "Util.dateTimeFormat", "sorter": "Util.dateSorter"} 
        }
     ,
"updatedTime": {
    "type": "JsDate" 
   
   , "extra": {"formatter" : "Util.dateTimeFormat", "sorter": "Util.dateSorter"} 
        }
     ,
"executionTimeTakenInSecs": {
    "type": "Int" 
   
   , "extra": {"title": "Execution (secs)"} 
        }
     ,
"timeTakenInSecs": {
    "type": "Int" 
   
   , "extra": {"title": "Interval (secs)"} 
        }
     
 },
 "required": [   "taskId" , "displayId" , "taskName" , "taskType" , "taskState" , "createdTime" , "updatedTime" , "timeTakenInSecs" ]
 }
      """).asInstanceOf[js.Object]
}
