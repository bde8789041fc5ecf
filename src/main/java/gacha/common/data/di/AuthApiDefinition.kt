/*
 * A Koin definition function that builds AuthApi through RetrofitHelper.createService, using the
 * OkHttpClient resolved from the scope; the definition parameters are not used.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.auth.AuthApi
import gacha.common.data.util.RetrofitHelper
import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AuthApiDefinition : (Scope, DefinitionParameters) -> AuthApi {
    override fun invoke(scope: Scope, params: DefinitionParameters): AuthApi =
        RetrofitHelper.createService("https://api.service.example/v1/", scope.get<OkHttpClient>(), AuthApi::class.java)
}
