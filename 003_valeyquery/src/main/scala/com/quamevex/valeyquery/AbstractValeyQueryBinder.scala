/*
 * Guice module that binds the two query interfaces to their implementations and registers the
 * Valey projectors and their state holders. Every binding uses singleton scope, so each class
 * yields one shared instance per injector.
 */
package com.quamevex.valeyquery

import com.google.inject.{AbstractModule, Singleton}
import com.quamevex.valeyquery.projector.valey._
import com.quamevex.valeyquery.query.{BaseCtxQuery, BaseCtxQueryCode, FlowCtxQuery, FlowCtxQueryCode}

class AbstractValeyQueryBinder extends AbstractModule {

  override def configure(): Unit = {
    // Requests for an interface get the implementation class; the bindings further down bind
    // concrete classes to themselves.
    bind(classOf[BaseCtxQuery])
      .to(classOf[BaseCtxQueryCode])
      .in(classOf[Singleton])

    bind(classOf[FlowCtxQuery])
      .to(classOf[FlowCtxQueryCode])
      .in(classOf[Singleton])

    bind(classOf[ValeyProjector])
      .in(classOf[Singleton])

    bind(classOf[ValeyProjectorStateHolder])
      .in(classOf[Singleton])

    bind(classOf[FlowGroupValeyProjector])
      .in(classOf[Singleton])

    bind(classOf[FlowGroupValeyProjectorStateHolder])
      .in(classOf[Singleton])

    bind(classOf[TaskGroupValeyProjector])
      .in(classOf[Singleton])

    bind(classOf[TaskGroupValeyProjectorStateHolder])
      .in(classOf[Singleton])

  }

}
