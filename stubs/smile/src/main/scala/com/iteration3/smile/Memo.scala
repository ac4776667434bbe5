// Stand-in for the missing framework's Memo: a per-instance cache of a function's results.
package com.iteration3.smile

class Memo[K, V](f: K => V) {
  private val cache = new java.util.concurrent.ConcurrentHashMap[K, V]()
  def apply(k: K): V = {
    val hit = cache.get(k)
    if (hit != null) hit else { val v = f(k); if (v != null) cache.putIfAbsent(k, v); v }
  }
}
