/*
 * Builds a CartRemoteDataSrc whose client and pref arguments are resolved by type from Koin, so
 * both bindings must exist in a loaded module.
 */
package gacha.common.data.di

import gacha.common.data.domain.shopify.cart.CartRemoteDataSrc
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CartRemoteDataSrcDefinition : Function2<Scope, DefinitionParameters, CartRemoteDataSrc> {
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): CartRemoteDataSrc = CartRemoteDataSrc(
        client = scope.get(),
        pref = scope.get(),
    )
}
