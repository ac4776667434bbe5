package com.quamevex.valey

/** The engine's task types are the read data's TaskType. */
package object enums {
  type TaskType = com.quamevex.valeyreaddata.enums.TaskType
  val TaskType = com.quamevex.valeyreaddata.enums.TaskType
}
