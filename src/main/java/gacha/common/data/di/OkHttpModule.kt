package gacha.common.data.di

import org.koin.dsl.module

/**
 * The client, scheduler provider and interceptor are singletons, one per Koin application.
 */
internal val okHttpModule = module {
    single { OkHttpClientDefinition.invoke(scope = this, parameter = it) }
    single { SchedulerProviderDefinition.invoke(scope = this, parameter = it) }
    single { TokenInterceptorDefinition.invoke(scope = this, parameter = it) }
}
