/*
 * Registers Koin bindings for ads rewards and notifications, each a Retrofit API kept as a single
 * instance beneath a data source and repository built anew on each injection.
 */
package gacha.common.data.di

import gacha.common.data.domain.be.ads.AdsRewardApi
import gacha.common.data.domain.be.ads.AdsRewardDataSrc
import gacha.common.data.domain.be.ads.AdsRewardRepo
import gacha.common.data.domain.be.notifications.NotificationsApi
import gacha.common.data.domain.be.notifications.NotificationsDataSrc
import gacha.common.data.domain.be.notifications.NotificationsRepo
import gacha.common.data.util.RetrofitHelper
import okhttp3.OkHttpClient
import org.koin.dsl.module

/**
 * Lazy delegation runs loadDataModule only on first access, so every injectDataModule call returns
 * that same cached value.
 */
private val loadModule by lazy {
    loadDataModule()
}

fun injectDataModule() = loadModule

val adsRewardModule = module {
    // Resolving this needs an OkHttpClient bound in some loaded Koin module.
    single { RetrofitHelper.createService("https://api.service.example/v1/", get<OkHttpClient>(), AdsRewardApi::class.java) }
    factory { AdsRewardDataSrc(get()) }
    factory {AdsRewardRepo(get()) }
}
val notificationModule = module {
    single { RetrofitHelper.createService("https://api.service.example/v1/", get<OkHttpClient>(), NotificationsApi::class.java) }
    factory { NotificationsDataSrc(api = get()) }
    factory { NotificationsRepo(get()) }
}
