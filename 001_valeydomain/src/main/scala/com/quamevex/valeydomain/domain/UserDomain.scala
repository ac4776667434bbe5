/*
 * Contract for counting a user's active tasks by user name.
 */
package com.quamevex.valeydomain.domain

trait UserDomain {
  def getNoOfActiveTasks(userName: String): Int
}
