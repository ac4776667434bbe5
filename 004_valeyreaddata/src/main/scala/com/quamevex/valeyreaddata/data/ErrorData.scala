/*
 * Holds one error record and converts it to and from JSON with Play JSON. The companion's implicit
 * writer and reader are used by toJson, fromJson and any Play call that needs a format for this
 * type. The reader requires errorType and createdTime, and lets every other field be absent.
 */
package com.quamevex.valeyreaddata.data

 

import play.api.libs.json._
import play.api.libs.json.Reads._
import play.api.libs.functional.syntax._
import com.iteration3.smile._

 
case class ErrorData(
	errorType: String,
	summary: Option[String] = None,
	details: Option[String] = None,
	constraintList: List[String] = Nil,
	createdTime: DateTime,
	isHistory: Option[Boolean] = None,
	outputData: Option[String] = None)
 	
	 extends PropertyCollection  with Jsonable {

	/**
	 * The cast succeeds because jsonWrites always builds its value with Json.obj.
	 */
	def toJson: JsObject = {
		Json.toJson(this).asInstanceOf[JsObject]
	}

	/**
	 * A null field prints as "name=null" instead of being dereferenced.
	 */
	override def toString(): String = {
		"ErrorData(" +
		 (if(errorType == null) "errorType=null" else "errorType="+errorType.toString) + "," + 
		 (if(summary == null) "summary=null" else "summary="+summary.toString) + "," + 
		 (if(details == null) "details=null" else "details="+details.toString) + "," + 
		 (if(constraintList == null) "constraintList=null" else "constraintList="+constraintList.toString) + "," + 
		 (if(createdTime == null) "createdTime=null" else "createdTime="+createdTime.toString) + "," + 
		 "isHistory="+isHistory.toString + "," + 
		 (if(outputData == null) "outputData=null" else "outputData="+outputData.toString) + ")"
	}
} 

object ErrorData extends JsonReader[ErrorData]  {

	implicit val jsonWrites: Writes[ErrorData] = new Writes[ErrorData] {
		def writes(me: ErrorData): JsObject = Json.obj(
			"errorType" -> Json.toJson(me.errorType),
			"summary" -> Json.toJson(me.summary),
			"details" -> Json.toJson(me.details),
			"constraintList" -> Json.toJson(me.constraintList),
			"createdTime" -> Json.toJson(me.createdTime),
			"isHistory" -> Json.toJson(me.isHistory),
			"outputData" -> Json.toJson(me.outputData)
		)
	}

	/**
	 * Failures come back as a JsError listing the failing paths; nothing is thrown.
	 */
	def fromJson(json: JsValue): JsResult[ErrorData] = {
		json.validate[ErrorData]
	}

	/**
	 * A missing or null constraintList becomes Nil, so {"errorType":"x","createdTime":…} yields
	 * constraintList = Nil. A missing errorType or createdTime fails validation.
	 */
	implicit val jsonReads: Reads[ErrorData] = {
		(
			(JsPath \ "errorType").read[String] and
			(JsPath \ "summary").readNullable[String] and
			(JsPath \ "details").readNullable[String] and
			(JsPath \ "constraintList").readNullable[List[String]].map(_.getOrElse(Nil)) and
			(JsPath \ "createdTime").read[DateTime] and
			(JsPath \ "isHistory").readNullable[Boolean] and
			(JsPath \ "outputData").readNullable[String]
		)(ErrorData.apply(_, _, _, _, _, _, _))
	}
}
