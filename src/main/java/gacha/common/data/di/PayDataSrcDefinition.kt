/*
 * Creates a payment data source around the Koin-resolved PayApi; payModule registers it as a
 * factory, so each lookup returns a new instance.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.pay.PayApi
import gacha.common.data.domain.be.pay.PayDataSrc
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PayDataSrcDefinition : (Scope, DefinitionParameters) -> PayDataSrc {

    override fun invoke(scope: Scope, parameter: DefinitionParameters): PayDataSrc {
        return PayDataSrc(api = scope.get<PayApi>())
    }

}
