/*
 * Builds a CartRepo from remote and local arguments resolved by type from Koin, each produced anew
 * when the factory runs.
 */
package gacha.common.data.di

import gacha.common.data.domain.shopify.cart.CartRepo
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CartRepoDefinition : Function2<Scope, DefinitionParameters, CartRepo> {
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): CartRepo = CartRepo(
        remote = scope.get(),
        local = scope.get(),
    )
}
