/*
 * Guice module that exposes the background processor through a named Processor binding, keeps one
 * BackgroundProcessor per injector, and supplies BackgroundProcessorCode wherever
 * BackgroundProcessor.Consumers is requested.
 */
package com.quamevex.valeyprocessor

import com.google.inject.AbstractModule
import com.quamevex.valeyprocessor.processor.background.BackgroundProcessor
import com.google.inject.Singleton
import com.iteration3.smile.domain._
import com.google.inject.name.Names

class AbstractValeyProcessorBinder extends AbstractModule {
  override def configure(): Unit = {
	    bind(classOf[Processor])
	      .annotatedWith(Names.named("Processor::ValeyProcessor::Background"))
	      .to(classOf[BackgroundProcessor])

	    // The named binding links to this class, so it shares the same singleton instance.
	    bind(classOf[BackgroundProcessor]).in(classOf[Singleton])
	    bind(classOf[BackgroundProcessor.Consumers]).to(classOf[com.quamevex.valeyprocessor.processor.background.BackgroundProcessorCode])
    
  }
}
