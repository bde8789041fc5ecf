/*
 * Builds a search repository from a remote source and a local source; both are factories, so each
 * repository gets fresh instances of each while the underlying SearchApi stays shared.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.search.SearchLocalDataSrc
import gacha.common.data.domain.be.search.SearchRemoteSrc
import gacha.common.data.domain.be.search.SearchRepo
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SearchRepoDefinition : (Scope, DefinitionParameters) -> SearchRepo {

    override fun invoke(scope: Scope, parameter: DefinitionParameters): SearchRepo {
        return SearchRepo(
            remoteSrc = scope.get<SearchRemoteSrc>(),
            local = scope.get<SearchLocalDataSrc>()
        )
    }

}
