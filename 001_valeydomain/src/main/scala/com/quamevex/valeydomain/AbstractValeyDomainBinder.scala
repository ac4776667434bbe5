package com.quamevex.valeydomain

import com.google.inject.{AbstractModule, Singleton}
import com.google.inject.name.Names
import com.iteration3.smile.domain.command.DomainStreamHandler
import com.quamevex.resourceconnector.domain.{FlowConnectorDomain, FlowConnectorDomainCode}
import com.quamevex.valeydomain.aggregate.flow.{FlowAggregate, FlowAggregateImpl}
import com.quamevex.valeydomain.aggregate.flowinternal.{FlowInternalAggregate, FlowInternalAggregateImpl}
import com.quamevex.valeydomain.aggregate.task.{TaskAggregate, TaskAggregateImpl}
import com.quamevex.valeydomain.aggregate.taskinternal.{TaskInternalAggregate, TaskInternalAggregateImpl}
import com.quamevex.valeydomain.domain._
import com.quamevex.valeydomain.handler.valeystream.ValeyStreamHandlers
import com.quamevex.valeydomain.spi.{FlowRepo, FlowRepoCode}
import com.quamevex.valeymongo.connector.ValeyConnectorStateReader
import com.iteration3.smile.flow.ConnectorStateReader

/**
 * Aggregates and domains stay unscoped: each instance caches the state it has read, so every grab must
 * give a fresh one. The directory is read once per injector.
 */
class AbstractValeyDomainBinder extends AbstractModule {

  override def configure(): Unit = {
    bind(classOf[FlowAggregate]).to(classOf[FlowAggregateImpl])
    bind(classOf[TaskAggregate]).to(classOf[TaskAggregateImpl])
    bind(classOf[FlowInternalAggregate]).to(classOf[FlowInternalAggregateImpl])
    bind(classOf[TaskInternalAggregate]).to(classOf[TaskInternalAggregateImpl])

    bind(classOf[FlowDomain]).to(classOf[FlowDomainCode])
    bind(classOf[TaskDomain]).to(classOf[TaskDomainCode])
    bind(classOf[UserDomain]).to(classOf[UserDomainCode])

    bind(classOf[FlowConnectorDomain])
      .to(classOf[FlowConnectorDomainCode])
      .in(classOf[Singleton])

    // Every command finds the handler of its stream under the stream's event class name.
    bind(classOf[DomainStreamHandler])
      .annotatedWith(Names.named("com.quamevex.valeystream.stream.ValeyStreamEvent"))
      .toInstance(ValeyStreamHandlers)

    // spi.FlowRepo and smile.flow.ConnectorStateReader: bound here to their write-model implementations.
    bind(classOf[FlowRepo])
      .to(classOf[FlowRepoCode])
      .in(classOf[Singleton])

    bind(classOf[ConnectorStateReader])
      .to(classOf[ValeyConnectorStateReader])
      .in(classOf[Singleton])

    bind(classOf[ValeyDomainLifeCycle])
      .in(classOf[Singleton])
  }

}
