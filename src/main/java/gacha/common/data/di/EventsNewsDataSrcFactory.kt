/*
 * Koin definition that builds an EventsNewsDataSrc around the AppShopifyClient resolved from the
 * same scope; it ignores the definition parameters, and resolution fails if no client is declared.
 */
package gacha.common.data.di

import gacha.common.data.domain.shopify.AppShopifyClient
import gacha.common.data.domain.shopify.events.EventsNewsDataSrc
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EventsNewsDataSrcFactory : Function2<Scope, DefinitionParameters,
    EventsNewsDataSrc> {
  override operator fun invoke(scope: Scope, parameters: DefinitionParameters): EventsNewsDataSrc =
      EventsNewsDataSrc(scope.get<AppShopifyClient>())
}
