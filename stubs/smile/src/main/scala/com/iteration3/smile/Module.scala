// Stand-in for the missing framework's settings and module base types.
package com.iteration3.smile

import com.iteration3.Smile
import scala.util.Try

/** Settings under a prefix ("<moduleName>." for a module, none for Smile.conf). */
class Conf(prefix: String) {
  private def get[T](k: String)(f: String => T): Option[T] =
    if (Smile.rawConfig().hasPath(prefix + k)) Some(f(prefix + k)) else None
  def getString(k: String): Option[String] = get(k)(Smile.rawConfig().getString)
  def getInt(k: String): Option[Int] = get(k)(Smile.rawConfig().getInt)
  def getLong(k: String): Option[Long] = get(k)(Smile.rawConfig().getLong)
  def getBoolean(k: String): Option[Boolean] = get(k)(Smile.rawConfig().getBoolean)
  def getStringMust(k: String): String = getString(k).getOrElse(error(s"setting $prefix$k is missing"))
  def getIntMust(k: String): Int = getInt(k).getOrElse(error(s"setting $prefix$k is missing"))
}

object Conf {
  def apply(moduleName: String): Conf = new Conf(moduleName + ".")
}

trait SmileModuleObject {
  val moduleName: String
  def conf: Conf
  def lifecycle: SmileModuleLifeCycle
}

trait SmileModuleLifeCycle {
  def start(): Unit
  def stop(): Unit
}
