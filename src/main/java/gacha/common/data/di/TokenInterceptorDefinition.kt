/*
 * Builds the token interceptor over the SharedPref singleton; okHttpModule registers it as a
 * single, so one interceptor instance serves every lookup.
 */
package gacha.common.data.di

import gacha.common.data.network.TokenInterceptor
import gacha.common.data.pref.SharedPref
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object TokenInterceptorDefinition : (Scope, DefinitionParameters) -> TokenInterceptor {
    override fun invoke(scope: Scope, parameter: DefinitionParameters): TokenInterceptor {
        return TokenInterceptor(scope.get<SharedPref>())
    }
}
