/*
 * Gives the last ::-separated part of a qualified flow name, so a::b::c gives c.
 */
package com.quamevex.valeyquery

object ValeyQueryObject extends ValeyQueryTrait {

  def getFlowName(fqFlowName: String): String = fqFlowName.split("::").last

}
