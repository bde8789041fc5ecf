/*
 * Registers the search stack in Koin: one singleton Retrofit API, then factories for the remote
 * source, the local source and the repository.
 */
package gacha.common.data.di

import org.koin.dsl.module

internal val searchesModule = module {
    single { SearchApiDefinition.invoke(scope = this, parameter = it) }
    factory { SearchRemoteSrcDefinition.invoke(scope = this, parameter = it) }
    factory { SearchLocalDataSrcDefinition.invoke(scope = this, parameter = it) }
    factory { SearchRepoDefinition.invoke(scope = this, parameter = it) }
}
