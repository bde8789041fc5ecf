/*
 * Wraps the Koin-resolved SearchApi in a remote data source; the API is a singleton, so every new
 * remote source reuses one Retrofit service.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.search.SearchApi
import gacha.common.data.domain.be.search.SearchRemoteSrc
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SearchRemoteSrcDefinition : (Scope, DefinitionParameters) -> SearchRemoteSrc {

    override fun invoke(scope: Scope, parameter: DefinitionParameters): SearchRemoteSrc {
        return SearchRemoteSrc(
            api = scope.get<SearchApi>()
        )
    }

}
