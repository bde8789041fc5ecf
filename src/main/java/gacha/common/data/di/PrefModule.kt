package gacha.common.data.di

import org.koin.dsl.module

/**
 * Registers SharedPreferences and its SharedPref wrapper as Koin singletons, each created on first
 * request.
 */
internal val prefModule = module {
    single { SharedPrefDefinition.invoke(scope = this, parameter = it) }
    single { SharedPreferencesDefinition.invoke(scope = this, parameter = it) }
}
