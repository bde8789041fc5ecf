/*
 * Builds the collections API client from a fixed base address, the OkHttpClient resolved from the
 * Koin scope and the CollectionsApi interface, via RetrofitHelper.createService.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.collections.CollectionsApi
import gacha.common.data.util.RetrofitHelper
import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Collections API instance
 */
internal object CollectionsApiDefinition : (Scope, DefinitionParameters) -> CollectionsApi {
    /**
     * Resolution fails here if no loaded module provides an OkHttpClient.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): CollectionsApi =
        RetrofitHelper.createService(
            "https://api.gacha.example/v1/",
            scope.get<OkHttpClient>(),
            CollectionsApi::class.java
        )
}
