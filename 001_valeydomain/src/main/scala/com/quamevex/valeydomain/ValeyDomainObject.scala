package com.quamevex.valeydomain

import com.iteration3.smile.flow.{ManualTask, Task}

object ValeyDomainObject extends ValeyDomainTrait {

  /**
   * The role whose users pull the manual task; None for an unknown task, another kind of task or a
   * distribution without a role.
   */
  def getDistributionRole(fqFlowName: String, taskName: String): Option[String] =
    Task.getTask(fqFlowName, taskName).collect { case t: ManualTask => t }.flatMap(_.distribution).flatMap(_.role)

}
