/*
 * Starts and stops the whole program. start initialises Smile with every module's Guice binders
 * and registers the two flow metadata sets. It then goes through the modules in list order,
 * ensuring each one's Mongo indices and starting its lifecycle, and finally opens the Netty HTTP
 * server on the SolriDor routes. stop undoes this in reverse: server first, then the module
 * lifecycles from last to first, then Smile. The server reference is shared with the tests, which
 * read its port from it.
 */
package com.quamevex.valeyapp

import com.google.inject.Module
import com.iteration3.Smile
import com.iteration3.smile.SmileModuleObject
import com.iteration3.smile.flow.FlowMetaData
import com.iteration3.smile.mongo.MongoMeta
import com.quamevex.valeyapp.flows.{DemoFlows, DemoFlowsBinder}
import com.quamevex.valeydomain.{ValeyDomainBinder, ValeyDomainObject}
import com.quamevex.valeymongo.ValeyMongoMeta
import com.quamevex.valeyprocessor.{ValeyProcessorBinder, ValeyProcessorMetaData, ValeyProcessorObject}
import com.quamevex.valeyquery.{ValeyQueryBinder, ValeyQueryObject}
import com.quamevex.valeyreadmongo.{ValeyReadMongoMeta, ValeyReadMongoObject}
import com.quamevex.valeystream.{ValeyStreamBinder, ValeyStreamObject}
import com.typesafe.config.{Config, ConfigFactory}
import play.core.server.{NettyServer, ServerConfig}
import solridor.{SolriDorMetaData, SolriDorObject}

/**
 * One module of the program: its object (taken only after Smile is built), its Guice binders and the
 * Mongo metadata whose indices are ensured before the module starts.
 */
class AppModule(obj: => SmileModuleObject, val binders: Seq[Module] = Nil, val metas: Seq[MongoMeta] = Nil) {
  lazy val module: SmileModuleObject = obj
}

object Main {
  /** Start order: ValeyReadMongo, ValeyStream, ValeyDomain, ValeyQuery, ValeyProcessor, SolriDor. */
  val modules: List[AppModule] = List(
    new AppModule(ValeyReadMongoObject, metas = List(ValeyReadMongoMeta)),
    new AppModule(ValeyStreamObject, binders = List(new ValeyStreamBinder)),
    new AppModule(ValeyDomainObject, binders = List(new ValeyDomainBinder, new DemoFlowsBinder), metas = List(ValeyMongoMeta)),
    new AppModule(ValeyQueryObject, binders = List(new ValeyQueryBinder)),
    new AppModule(ValeyProcessorObject, binders = List(new ValeyProcessorBinder)),
    new AppModule(SolriDorObject)
  )

  /** The HTTP server of the API, while the program runs. */
  @volatile var server: Option[NettyServer] = None

  def start(conf: Config): Unit = {
    Smile.init(conf, modules.flatMap(_.binders), server = true)
    FlowMetaData.register("ValeyProcessor", ValeyProcessorMetaData)
    FlowMetaData.register("Demo", DemoFlows)
    modules.foreach { m =>
      // A module's indices are ensured right before its own lifecycle starts. Each later module
      // starts only after every earlier one has been started.
      m.metas.foreach(_.ensureAllIndices())
      m.module.lifecycle.start()
    }
    val http = SolriDorObject.conf
    server = Some(NettyServer.fromRouter(ServerConfig(address = http.getString("http.address").getOrElse("127.0.0.1"),
      port = Some(http.getInt("http.port").getOrElse(9000))))(solridor.Routes.withPrefix("/" + SolriDorMetaData.routeFragment).routes))
  }

  def stop(): Unit = {
    server.foreach(_.stop()); server = None
    modules.reverse.foreach(_.module.lifecycle.stop())
    Smile.shutdown()
  }

  def main(args: Array[String]): Unit = {
    start(ConfigFactory.load())
    // The hook runs stop when the JVM shuts down. Joining the current thread blocks main for good,
    // so the process stays up until then.
    sys.addShutdownHook { stop(); println("Valey stopped") }
    println("Valey started")
    Thread.currentThread.join()
  }
}
