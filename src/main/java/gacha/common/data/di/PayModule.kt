package gacha.common.data.di

import org.koin.dsl.module

/**
 * Wires the payment chain in Koin: one shared API, with the data source and repository rebuilt on
 * every lookup.
 */
internal val payModule = module {
    single { PayApiDefinition.invoke(scope = this, parameter = it) }
    factory { PayDataSrcDefinition.invoke(scope = this, parameter = it) }
    factory { PayRepoDefinition.invoke(scope = this, parameter = it) }
}
