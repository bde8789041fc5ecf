package gacha.common.data.di

import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object OkHttpClientDefinition : (Scope, DefinitionParameters) -> OkHttpClient {

    override fun invoke(scope: Scope, parameter: DefinitionParameters): OkHttpClient {
        // Default settings only; every Retrofit service here receives this same instance.
        return OkHttpClient.Builder().build()
    }

}
