/*
 * Registers the collections chain in Koin: one shared API client, and a fresh data source and
 * repository per request.
 */
package gacha.common.data.di

import org.koin.dsl.module

val collectionsOrderModule = module {
    single {
        CollectionsApiDefinition.invoke(this, it)
    }

    factory {
        CollectionsDataSrcDefinition.invoke(this, it)
    }

    factory {
        CollectionsOrderRepoDefinition.invoke(this, it)
    }
}
