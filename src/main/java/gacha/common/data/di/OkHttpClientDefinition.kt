package gacha.common.data.di

import gacha.common.data.network.TokenInterceptor
import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object OkHttpClientDefinition : (Scope, DefinitionParameters) -> OkHttpClient {

    override fun invoke(scope: Scope, parameter: DefinitionParameters): OkHttpClient {
        // Every Retrofit service here receives this same instance, which adds the token to each request.
        return OkHttpClient.Builder().addInterceptor(scope.get<TokenInterceptor>()).build()
    }

}
