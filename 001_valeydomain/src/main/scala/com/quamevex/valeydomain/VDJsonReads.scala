package com.quamevex.valeydomain

/** The domain's own JSON readers; it has none beyond smile's. It must hold no Writes of ObjectId. */
object VDJsonReads
