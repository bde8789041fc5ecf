/*
 * Builds an AuthDataSrc for Koin by resolving its authApi argument by type from the calling scope
 * each time the factory runs.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.auth.AuthDataSrc
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AuthDataSrcDefinition : Function2<Scope, DefinitionParameters, AuthDataSrc> {
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): AuthDataSrc = AuthDataSrc(
        authApi = scope.get(), // Provides AuthApi instance from AuthApiDefinition
    )
}
