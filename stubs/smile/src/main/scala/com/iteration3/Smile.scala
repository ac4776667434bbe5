// Stand-in for the missing framework's Smile: the program's Guice injector, settings, mode and actor system.
package com.iteration3

import akka.actor.{Actor, ActorRef, ActorSystem, Props}
import com.google.inject.{Guice, Injector, Key, Module}
import com.google.inject.name.Names
import com.typesafe.config.{Config, ConfigFactory}
import scala.collection.concurrent.TrieMap
import scala.reflect.ClassTag

object Smile {
  @volatile private var cfg: Config = ConfigFactory.load()
  @volatile private var modules: Seq[Module] = Nil
  @volatile private var serverMode = false
  @volatile private var injectorOpt: Option[Injector] = None
  @volatile private var systemOpt: Option[SmileActorSystem] = None

  /** Builds Smile from the settings and the module binders; the program's start calls it once. */
  def init(conf: Config, binders: Seq[Module], server: Boolean): Unit = synchronized {
    shutdown()
    cfg = conf; modules = binders; serverMode = server
  }

  /** Stops the actor system and forgets the injector. */
  def shutdown(): Unit = synchronized {
    systemOpt.foreach(_.akkaActorSystem.terminate())
    systemOpt = None; injectorOpt = None
  }

  def rawConfig(): Config = cfg
  def conf: smile.Conf = new smile.Conf("")
  def isServerMode(): Boolean = serverMode

  private def injector: Injector = injectorOpt.getOrElse(synchronized {
    injectorOpt.getOrElse { val i = Guice.createInjector(modules: _*); injectorOpt = Some(i); i }
  })

  def grab[T]()(implicit ct: ClassTag[T]): T = injector.getInstance(ct.runtimeClass).asInstanceOf[T]

  def grabWithNamedAnnotated[T](name: String)(implicit ct: ClassTag[T]): T =
    injector.getInstance(Key.get(ct.runtimeClass, Names.named(name))).asInstanceOf[T]

  def actorSystem: SmileActorSystem = systemOpt.getOrElse(synchronized {
    systemOpt.getOrElse { val s = new SmileActorSystem(ActorSystem("smile", cfg)); systemOpt = Some(s); s }
  })

  class SmileActorSystem(val akkaActorSystem: ActorSystem) {
    private val managed = TrieMap[String, ActorRef]()

    def grabRootActor(name: String): Option[ActorRef] = managed.get(name)

    def createRootActor[T <: Actor : ClassTag](name: String): ActorRef = {
      val ref = akkaActorSystem.actorOf(Props(implicitly[ClassTag[T]].runtimeClass), name)
      managed.put(name, ref)
      ref
    }

    def createRootActorUnmanaged(props: Props, name: String): ActorRef = akkaActorSystem.actorOf(props, name)
  }
}
