/*
 * Builds a CheckoutRepo whose src argument is resolved by type from Koin, so each new repository
 * receives whatever that binding yields.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.checkout.CheckoutRepo
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CheckoutRepoDefinition : Function2<Scope, DefinitionParameters, CheckoutRepo> {
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): CheckoutRepo = CheckoutRepo(
        src = scope.get(), // Provides CheckoutDataSrc instance from CheckoutDataSrcDefinition
    )
}
