/*
 * Koin definition for the OkHttpClient that GameApiFactory builds on, adding body-level logging
 * and the TokenInterceptor resolved from Koin.
 */
package gacha.common.data.di

import gacha.common.data.network.TokenInterceptor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

internal object OkHttpClientFactory : Function2<Scope, DefinitionParameters, OkHttpClient> {
  override operator fun invoke(scope: Scope, parameters: DefinitionParameters): OkHttpClient {
    val loggingInterceptor = HttpLoggingInterceptor()
    loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
    // Interceptors run in the order they are added, so logging sees each request before
    // TokenInterceptor handles it, and sees each response after.
    return OkHttpClient.Builder().addInterceptor(loggingInterceptor).addInterceptor(scope.get<TokenInterceptor>()).build()
  }
}
