/*
 * Builds a CheckoutDataSrc, resolving its api argument by type from the Koin scope each time the
 * factory runs.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.checkout.CheckoutDataSrc
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CheckoutDataSrcDefinition : Function2<Scope, DefinitionParameters, CheckoutDataSrc> {
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): CheckoutDataSrc = CheckoutDataSrc(
        api = scope.get(),
    )
}
