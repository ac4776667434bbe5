// Stand-in for the missing framework's actor messages.
package com.iteration3.smile

trait Message
/** published to every subscriber through the actor system's event stream */
trait IMessage extends Message
/** messages whose sender is kept */
trait PrivateMessage extends Message
trait DoTask extends Message
