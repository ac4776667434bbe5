/*
 * Declares the checks the task layer answers about tasks: definition-level questions keyed by flow
 * name and task name, and instance-level ones keyed by task id. Only the kind and state predicates
 * have bodies here, built from the abstract isManualTask, isWorkerTask, isAutoTask and state, so
 * an implementer supplies those and the predicates follow.
 */
package com.quamevex.valeydomain.domain

import com.iteration3.smile._
import com.quamevex.valey.enums.TaskState
import com.quamevex.valeydomain.ValeyDomainObject._
import com.quamevex.valeydomain.custom.TaskContext

trait TaskDomain {

  def taskNameExists(fqFlowName: String, taskName: String) : Boolean

  def taskDistributionPulled(fqFlowName: String, taskName: String) : Boolean

  def taskDistributionSystemPushed(fqFlowName: String, taskName: String) : Boolean

  def taskIdExists(taskId: ObjectId) : Boolean

  def getTaskContext(taskId: ObjectId): TaskContext

  def isNopTask(taskId: ObjectId): Boolean

  def isBeingDeferred(taskId: ObjectId): Boolean

  def isAutoTask(taskId: ObjectId): Boolean

  def isWorkerTask(taskId: ObjectId): Boolean

  def isMiTask(taskId: ObjectId): Boolean

  def isManualTask(taskId: ObjectId): Boolean

  def isFlowTask(taskId: ObjectId): Boolean

  /**
   * True for manual, worker or auto tasks; evaluation stops at the first true check, so later kind
   * lookups are skipped, and isNopTask, isMiTask and isFlowTask play no part.
   */
  def isAllocatableTask(taskId: ObjectId): Boolean = (
    this.isManualTask(taskId) || this.isWorkerTask(taskId) || this.isAutoTask(taskId)
  )

  def state(taskId: ObjectId): TaskState

  def isInCreated(taskId: ObjectId) = state(taskId) among TaskState.CREATED

  def isInToBeAllocatedBySuper(taskId: ObjectId) = state(taskId) among TaskState.TO_BE_ALLOCATED

  def isInToBePulled(taskId: ObjectId) = state(taskId) among TaskState.TO_BE_PULLED

  def isInRU(taskId: ObjectId) = state(taskId) among TaskState.RESOURCE_UNAVAILABLE

  def isInAllocated(taskId: ObjectId) = state(taskId) among TaskState.ALLOCATED

  def isInStarted(taskId: ObjectId) = state(taskId) among TaskState.STARTED

  def isInPartiallyCompleted(taskId: ObjectId) = state(taskId) among TaskState.PARTIALLY_COMPLETED

  def isInExceptionQ(taskId: ObjectId) = state(taskId) among TaskState.EXCEPTION_Q

  def isInExitQ(taskId: ObjectId) = state(taskId) among TaskState.EXIT_Q

  def isInPendingCancelled(taskId: ObjectId) = state(taskId) among TaskState.PENDING_CANCELLED

  /**
   * Nine states count as active, including EXCEPTION_Q and EXIT_Q, so a task in either queue is
   * not terminated.
   */
  def isActive(taskId: ObjectId) = state(taskId) among(
    TaskState.CREATED, TaskState.TO_BE_ALLOCATED, TaskState.TO_BE_PULLED,
    TaskState.RESOURCE_UNAVAILABLE, TaskState.ALLOCATED, TaskState.STARTED,
    TaskState.PARTIALLY_COMPLETED, TaskState.EXCEPTION_Q, TaskState.EXIT_Q
  )

  /**
   * Calls state twice, once through isActive and once through isInPendingCancelled; any state
   * outside the nine active ones and PENDING_CANCELLED counts as terminated.
   */
  def isTerminated(taskId: ObjectId) = !isActive(taskId) && !isInPendingCancelled(taskId)

  def isAssigned(taskId: ObjectId) : Boolean

  def notSuspended(taskId: ObjectId) : Boolean

  def canMergeOutput(taskId: ObjectId, jsonString: String) : Boolean

  def allChildrenTasksTerminated(taskId: ObjectId) : Boolean

  def childFlowTerminated(taskId: ObjectId) : Boolean

  def isChildFlowCompleted(taskId: ObjectId) : Boolean

  def isAssignedTo(taskId: ObjectId, userName: String) : Boolean

}
