/*
 * Builds an AuthRepo for Koin, resolving its one constructor argument by type, so a matching
 * binding must be loaded before injection.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.auth.AuthRepo
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AuthRepoDefinition : Function2<Scope, DefinitionParameters, AuthRepo> {
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): AuthRepo = AuthRepo(
        scope.get(), // Provides AuthDataSrc instance from AuthDataSrcDefinition
    )
}
