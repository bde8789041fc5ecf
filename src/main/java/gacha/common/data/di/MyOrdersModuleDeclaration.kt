/*
 * Declares MyOrdersDataSrc and MyOrdersRepo as Koin factories, so each MyOrdersRepo request
 * creates a new repository over a new data source.
 */
package gacha.common.data.di

import gacha.common.data.domain.shopify.orders.MyOrdersDataSrc
import gacha.common.data.domain.shopify.orders.MyOrdersRepo
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module

internal object MyOrdersModuleDeclaration : Function1<Module, Unit> {
  override operator fun invoke(module: Module): Unit {
    val factory = BeanDefinition<MyOrdersDataSrc>(null, null, MyOrdersDataSrc::class)
    factory.definition = MyOrdersDataSrcFactory
    factory.kind = Kind.Factory
    // Options(false, false) means the definition is not created at start and cannot be overridden,
    // so a second MyOrdersDataSrc definition in the context is rejected.
    module.declareDefinition(factory, Options(false, false))

    val factory_2 = BeanDefinition<MyOrdersRepo>(null, null, MyOrdersRepo::class)
    factory_2.definition = MyOrdersRepoFactory
    factory_2.kind = Kind.Factory
    module.declareDefinition(factory_2, Options(false, false))
  }
}
