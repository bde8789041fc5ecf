/*
 * Creates a CollectionsDataSrc around the CollectionsApi resolved from the Koin scope, linking the
 * API single to the data source factory in collectionsOrderModule.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.collections.CollectionsApi
import gacha.common.data.domain.be.collections.CollectionsDataSrc
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Collections Data Src instance
 */
internal object CollectionsDataSrcDefinition : (Scope, DefinitionParameters) -> CollectionsDataSrc {
    override fun invoke(scope: Scope, params: DefinitionParameters): CollectionsDataSrc {
        // Resolving through the scope rather than constructing directly reuses the one shared API
        // instance.
        val collectionsApi = scope.get<CollectionsApi>()
        return CollectionsDataSrc(collectionsApi)
    }
}
