/*
 * Plugs ValeyStreamWriter into the inherited StreamStableEventActor behaviour by overriding its
 * streamWriter hook.
 */
package com.quamevex.valeystream

import com.iteration3.smile.stream.{ StreamStableEventActor, StreamWriter }

class ValeyStreamStableEventActor extends StreamStableEventActor {

  override protected def streamWriter: StreamWriter = ValeyStreamWriter
}
