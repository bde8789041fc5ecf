package gacha.common.data.di

import org.koin.dsl.module

/**
 * Registers three Koin singletons, the last being a token interceptor built over SharedPref.
 */
internal val okHttpModule = module {
    single { OkHttpClientFactory(this, it) }
    single { SchedulerProviderFactory(this, it) }
    single { TokenInterceptorDefinition.invoke(scope = this, parameter = it) }
}
