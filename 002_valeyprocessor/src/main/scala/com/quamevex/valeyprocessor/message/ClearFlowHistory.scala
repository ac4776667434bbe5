/*
 * Singleton message that triggers purging of old terminated flow history.
 */
package com.quamevex.valeyprocessor.message

import com.iteration3.smile._

case object ClearFlowHistory extends IMessage
