/*
 * Wires cart: one shared database, and new local, remote and repository objects created each time
 * one is injected.
 */
package gacha.common.data.di

import org.koin.dsl.module

val cartModule = module {
    single { CartDatabaseDefinition.invoke(this, it) }
    factory { CartLocalDataSrcDefinition.invoke(this, it) }
    factory { CartRemoteDataSrcDefinition.invoke(this, it) }
    factory { CartRepoDefinition.invoke(this, it) }
}
