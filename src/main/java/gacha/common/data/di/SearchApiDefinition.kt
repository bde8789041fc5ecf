/*
 * Builds the Retrofit search service on the same v1 base URL as the payment API, with the
 * OkHttpClient from the Koin scope; searchesModule registers it as a single, so it is built once.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.search.SearchApi
import gacha.common.data.util.RetrofitHelper
import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SearchApiDefinition : (Scope, DefinitionParameters) -> SearchApi {

    override fun invoke(scope: Scope, parameter: DefinitionParameters): SearchApi {
        return RetrofitHelper.createService(
            baseUrl = "https://api.backend.example/v1/",
            client = scope.get<OkHttpClient>(),
            clazz = SearchApi::class.java
        )
    }

}
