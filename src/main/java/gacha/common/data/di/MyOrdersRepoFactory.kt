/*
 * Koin definition that resolves MyOrdersDataSrc, itself a factory, and wraps it in a new
 * MyOrdersRepo; the definition parameters are unused.
 */
package gacha.common.data.di

import gacha.common.data.domain.shopify.orders.MyOrdersDataSrc
import gacha.common.data.domain.shopify.orders.MyOrdersRepo
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MyOrdersRepoFactory : Function2<Scope, DefinitionParameters, MyOrdersRepo> {
  override operator fun invoke(scope: Scope, parameters: DefinitionParameters): MyOrdersRepo =
      MyOrdersRepo(scope.get<MyOrdersDataSrc>())
}
