/*
 * Declares the EventsNewsRepo and its EventsNewsDataSrc on a Koin module as factories, so each
 * injection gets a fresh pair built by the two factory objects.
 */
package gacha.common.data.di

import gacha.common.data.domain.shopify.events.EventsNewsDataSrc
import gacha.common.data.domain.shopify.events.EventsNewsRepo
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module

internal object EventsNewsModuleDeclaration : Function1<Module, Unit> {
  override operator fun invoke(module: Module): Unit {
    val factory = BeanDefinition<EventsNewsRepo>(null, null, EventsNewsRepo::class)
    factory.definition = EventsNewsRepoFactory
    factory.kind = Kind.Factory
    // Options(false, false) keeps the definition lazy and forbids overriding, so a second
    // EventsNewsRepo declaration in the same context is rejected.
    module.declareDefinition(factory, Options(false, false))

    val factory_2 = BeanDefinition<EventsNewsDataSrc>(null, null, EventsNewsDataSrc::class)
    factory_2.definition = EventsNewsDataSrcFactory
    factory_2.kind = Kind.Factory
    module.declareDefinition(factory_2, Options(false, false))
  }
}
