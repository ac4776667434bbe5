/*
 * Rejects empty strings first, then defers to the BSON ObjectId validator.
 */
package com.quamevex.valeyquery.query

class BaseCtxQueryCode extends BaseCtxQuery {
  override def isValidObjectId(objectIdStr: String) : Boolean = {
    !objectIdStr.isEmpty() && org.bson.types.ObjectId.isValid(objectIdStr)
  }
}
