/*
 * Wires auth: one AuthApi shared as a single, with fresh data sources and repositories created on
 * every injection.
 */
package gacha.common.data.di

import org.koin.dsl.module

val authModule = module {
    single { AuthApiDefinition.invoke(this, it) }
    factory { AuthDataSrcDefinition.invoke(this, it) }
    factory { AuthRepoDefinition.invoke(this, it) }
}
