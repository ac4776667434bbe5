package com.quamevex.valeyreaddata.data

import play.api.libs.json._

/** How many flows are in one state. */
case class StateCount(state: String, count: Int)

object StateCount {
  implicit val jsonWrites: Writes[StateCount] = Json.writes[StateCount]
  implicit val jsonReads: Reads[StateCount] = Json.reads[StateCount]
}
