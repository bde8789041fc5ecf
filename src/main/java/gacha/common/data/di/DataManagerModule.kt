/*
 * Registers DataManager as a Koin single. It is built on first request and then shared.
 */
package gacha.common.data.di

import org.koin.dsl.module

val dataManagerModule = module {

    single {
        DataManagerDefinition.invoke(this, it)
    }
}
