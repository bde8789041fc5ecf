/*
 * Creates a CustomerRepo around a CustomerDataSrc resolved from the Koin scope. customerModule
 * declares the data source as a factory, so a new one is built for each repository.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.customer.CustomerDataSrc
import gacha.common.data.domain.be.customer.CustomerRepo
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Customer repo instance
 */
internal object CustomerRepoDefinition : (Scope, DefinitionParameters) -> CustomerRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): CustomerRepo {
        val dataSrc: CustomerDataSrc = scope.get()
        return CustomerRepo(dataSrc)
    }
}
