/*
 * Implements UserDomain by passing the active-task count to the FlowRepo grabbed from Smile at
 * construction.
 */
package com.quamevex.valeydomain.domain

import com.iteration3.Smile
import com.quamevex.valeydomain.spi.FlowRepo

class UserDomainCode extends UserDomain {
  val flowRepo = Smile.grab[FlowRepo]

  override def getNoOfActiveTasks(userName: String): Int = flowRepo.getNoOfActiveTasks(userName)
}
