/*
 * Creates a search local data source with no dependencies; it is registered as a factory, so any
 * state it holds is not shared between repositories.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.search.SearchLocalDataSrc
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SearchLocalDataSrcDefinition : (Scope, DefinitionParameters) -> SearchLocalDataSrc {

    override fun invoke(scope: Scope, parameter: DefinitionParameters): SearchLocalDataSrc {
        return SearchLocalDataSrc()
    }
}
