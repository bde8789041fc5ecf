/*
 * Creates a CollectionsOrderRepo around a CollectionsDataSrc resolved from the Koin scope. Because
 * the data source is a factory, each repository gets its own data source over the shared API.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.collections.CollectionsDataSrc
import gacha.common.data.domain.be.collections.CollectionsOrderRepo
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Collections repo instance
 */
internal object CollectionsOrderRepoDefinition :
    (Scope, DefinitionParameters) -> CollectionsOrderRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): CollectionsOrderRepo {
        val dataSrc: CollectionsDataSrc = scope.get()
        return CollectionsOrderRepo(dataSrc)
    }
}
