/*
 * Registers the customer chain in Koin: one shared API client, and a fresh data source and
 * repository per request.
 */
package gacha.common.data.di

import org.koin.dsl.module

val customerModule = module {
    single {
        CustomerApiDefinition.invoke(this, it)
    }

    factory {
        CustomerDataSrcDefinition.invoke(this, it)
    }

    factory {
        CustomerRepoDefinition.invoke(this, it)
    }
}
