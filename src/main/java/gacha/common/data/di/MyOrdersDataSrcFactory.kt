/*
 * Koin definition that builds MyOrdersDataSrc from the AppShopifyClient and SharedPref in the same
 * scope; both must be declared in loaded modules, or resolution throws.
 */
package gacha.common.data.di

import gacha.common.data.domain.shopify.AppShopifyClient
import gacha.common.data.domain.shopify.orders.MyOrdersDataSrc
import gacha.common.data.pref.SharedPref
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MyOrdersDataSrcFactory : Function2<Scope, DefinitionParameters, MyOrdersDataSrc> {
  override operator fun invoke(scope: Scope, parameters: DefinitionParameters): MyOrdersDataSrc =
      MyOrdersDataSrc(scope.get<AppShopifyClient>(), scope.get<SharedPref>())
}
