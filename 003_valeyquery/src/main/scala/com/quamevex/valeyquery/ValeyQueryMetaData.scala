/*
 * Maps the view name Valey to its projector and, under the same name, maps Flow and Task to their
 * group projectors. The projectors are fetched when this object is first used.
 */
package com.quamevex.valeyquery

import com.iteration3.Smile
import com.iteration3.smile.query.{Projector, QueryMetaData}
import com.quamevex.valeyquery.projector.valey.{FlowGroupValeyProjector, TaskGroupValeyProjector, ValeyProjector}

object ValeyQueryMetaData extends QueryMetaData {
  val viewObjectMap: Map[String, Projector] = Map(
    "Valey" -> Smile.grab[ValeyProjector]
  )

  val subViewObjectMap: Map[String, Map[String, Projector]] = Map(
    "Valey" -> Map(
      "Flow" -> Smile.grab[FlowGroupValeyProjector],
      "Task" -> Smile.grab[TaskGroupValeyProjector]
    )
  )
}
