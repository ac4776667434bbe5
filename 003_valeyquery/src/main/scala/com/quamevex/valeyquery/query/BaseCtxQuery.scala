/*
 * Contract for checking whether a string is a valid ObjectId.
 */
package com.quamevex.valeyquery.query

trait BaseCtxQuery {
  def isValidObjectId(objectIdStr: String): Boolean
}
