/*
 * Koin definition that returns a new SchedulerProviderImpl, exposed only as the SchedulerProvider
 * interface; it needs nothing from the scope and ignores its parameters.
 */
package gacha.common.data.di

import gacha.common.core.util.rx.SchedulerProvider
import gacha.common.core.util.rx.SchedulerProviderImpl
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SchedulerProviderFactory : Function2<Scope, DefinitionParameters, SchedulerProvider
    > {
  override operator fun invoke(scope: Scope, parameters: DefinitionParameters): SchedulerProvider =
      SchedulerProviderImpl()
}
