/*
 * Builds a CartLocalDataSrc whose db and pref arguments are resolved by type from the Koin scope
 * each time the factory runs, so both need registered bindings.
 */
package gacha.common.data.di

import gacha.common.data.domain.shopify.cart.CartLocalDataSrc
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CartLocalDataSrcDefinition : Function2<Scope, DefinitionParameters, CartLocalDataSrc> {
    override fun invoke(
        scope: Scope,
        parameterSet: DefinitionParameters,
    ): CartLocalDataSrc = CartLocalDataSrc(
        db = scope.get(), // Provides CartDatabase instance from CartDatabaseDefinition
        pref = scope.get(),
    )
}
