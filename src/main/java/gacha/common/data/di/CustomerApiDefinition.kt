/*
 * Builds the customer API client from a fixed base address, the OkHttpClient resolved from the
 * Koin scope and the CustomerApi interface, via RetrofitHelper.createService.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.customer.CustomerApi
import gacha.common.data.util.RetrofitHelper
import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Customer API instance
 */
internal object CustomerApiDefinition : (Scope, DefinitionParameters) -> CustomerApi {
    /**
     * Resolution fails here if no loaded module provides an OkHttpClient.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): CustomerApi =
        RetrofitHelper.createService(
            "https://api.gacha.example/v1/",
            scope.get<OkHttpClient>(),
            CustomerApi::class.java
        )
}
