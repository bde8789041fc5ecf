/*
 * Builds the Retrofit payment service against the fixed v1 base URL, using the OkHttpClient
 * resolved from the Koin scope; payModule registers it as a single, so it is created once and
 * shared.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.pay.PayApi
import gacha.common.data.util.RetrofitHelper
import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PayApiDefinition : (Scope, DefinitionParameters) -> PayApi {

    override fun invoke(scope: Scope, parameter: DefinitionParameters): PayApi {
        return RetrofitHelper.createService(
            baseUrl = "https://api.backend.example/v1/",
            client = scope.get<OkHttpClient>(),
            clazz = PayApi::class.java
        )
    }

}
