/*
 * Builds a payment repository over a data source taken from Koin, which, being a factory, is new
 * for every repository.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.pay.PayDataSrc
import gacha.common.data.domain.be.pay.PayRepo
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PayRepoDefinition : (Scope, DefinitionParameters) -> PayRepo {

    override fun invoke(scope: Scope, parameter: DefinitionParameters): PayRepo {
        return PayRepo(src = scope.get<PayDataSrc>())
    }

}
