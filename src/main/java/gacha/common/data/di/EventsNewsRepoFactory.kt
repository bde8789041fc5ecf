/*
 * Koin definition that creates a new EventsNewsRepo on each call, wired to an EventsNewsDataSrc
 * resolved from the same scope, which the module declaration also makes new each time.
 */
package gacha.common.data.di

import gacha.common.data.domain.shopify.events.EventsNewsDataSrc
import gacha.common.data.domain.shopify.events.EventsNewsRepo
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EventsNewsRepoFactory : Function2<Scope, DefinitionParameters, EventsNewsRepo> {
  override operator fun invoke(scope: Scope, parameters: DefinitionParameters): EventsNewsRepo =
      EventsNewsRepo(scope.get<EventsNewsDataSrc>())
}
