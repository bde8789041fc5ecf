/*
 * Creates a CustomerDataSrc around the CustomerApi resolved from the Koin scope. customerModule
 * registers that API as a single, so every data source shares one client.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.customer.CustomerApi
import gacha.common.data.domain.be.customer.CustomerDataSrc
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Customer Data Src instance
 */
internal object CustomerDataSrcDefinition : (Scope, DefinitionParameters) -> CustomerDataSrc {
    override fun invoke(scope: Scope, params: DefinitionParameters): CustomerDataSrc {
        val customerApi = scope.get<CustomerApi>()
        return CustomerDataSrc(customerApi)
    }
}
