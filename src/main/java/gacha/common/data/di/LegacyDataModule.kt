/*
 * Declares the data layer's Koin modules, each a top-level value built once when this file's class
 * loads. Each definition resolves its dependencies with get() only when it is first requested. The
 * lookup uses type, plus a qualifier where named() is used, so every module a definition reaches
 * must be loaded by then, in any order. Single definitions are kept for the whole Koin context,
 * and factory ones are built anew on each request. The OkHttpClient of okHttpModule is the client
 * that authModule's AuthApi runs over.
 */
package gacha.common.data.di

import android.app.Application
import com.facebook.flipper.plugins.network.FlipperOkhttpInterceptor
import com.facebook.flipper.plugins.network.NetworkFlipperPlugin
import gacha.common.data.domain.be.ads.AdsRewardApi
import gacha.common.data.domain.be.ads.AdsRewardDataSrc
import gacha.common.data.domain.be.ads.AdsRewardRepo
import gacha.common.data.domain.be.auth.AuthApi
import gacha.common.data.domain.be.notifications.NotificationsApi
import gacha.common.data.domain.be.notifications.NotificationsDataSrc
import gacha.common.data.domain.be.notifications.NotificationsRepo
import gacha.common.data.util.RetrofitHelper
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * One DataManager for the whole context, built at its first request from the preferences and
 * credentials wrapper that get() finds by type.
 */
val dataManagerModule = module {
    single<DataManager> { DataManagerImpl(preferences = get(), customerCredentialsDataWrapper = get()) }
}
/**
 * Each wrapper is built from get(), resolved by its constructor's parameter type, and is kept as a
 * single, so every holder shares one instance.
 */
val prefModule = module {
    single {
        provideSharedPreferences(androidApplication() as Application)
    }
    single {
        CustomerCredentialsDataWrapper(get())
    }
    single {
        GameConfigurationDataWrapper(get())
    }
}
/**
 * One remote data source and one repo for the context; the diamonds, tickets, auth, product and
 * address definitions below take this remote data source through get().
 */
val shopifyModule = module {
    single { provideShopifyRemoteDataSrc(retrofit = get()) }
    single { provideShopifyRepo(shopifyRemoteDataSrc = get(), gson = get()) }
}
/**
 * Factories: each injection gets a new data source and repo, while the remote data source under
 * them stays the single one.
 */
val shopifyDiamondsModule = module {
    factory { provideShopifyDiamondsDataSrc(shopifyRemoteDataSrc = get()) }
    factory { provideShopifyDiamondsRepo(shopifyDiamondsDataSrc = get()) }
}
val shopifyTicketsModule = module {
    factory { provideShopifyTicketsDataSrc(shopifyRemoteDataSrc = get()) }
    factory { provideShopifyTicketRepo(shopifyTicketsDataSrc = get()) }
}
/**
 * Public and private auth are separate factories, and only the private data source also takes the
 * preferences.
 */
val shopifyAuthModule = module {
    factory { providePublicShopifyAuthDataSrc(shopifyRemoteDataSrc = get(), gson = get()) }
    factory { providePublicShopifyAuthRepo(publicShopifyAuthDataSrc = get()) }
    factory { providePrivateShopifyAuthDataSrc(shopifyRemoteDataSrc = get(), preferences = get(), gson = get()) }
    factory { providePrivateShopifyAuthRepo(privateShopifyAuthDataSrc = get()) }
}
val shopifyProductModule = module {
    single { provideShopifyProductDataSrc(shopifyRemoteDataSrc = get()) }
    single { provideShopifyProductRepo(shopifyProductDataSrc = get()) }
}
val shopifyAddressModule = module {
    factory { provideShopifyAddressDataSrc(shopifyRemoteDataSrc = get()) }
    factory { provideShopifyAddressRepo(shopifyAddressDataSrc = get()) }
}
/**
 * Both definitions carry the eventNews qualifier; Koin keys them by type and qualifier together,
 * so they do not clash. The repo finds its data source only through get(named("eventNews")), since
 * a get() without the qualifier does not match a named definition.
 */
val eventsNewsModule = module {
    factory(named("eventNews")) { provideEventsNewsRepo(eventsNewsRemoteDataSrc = get(named("eventNews")), preferences = get()) }

    factory(named("eventNews")) { provideEventsTopicsRemoteDataSrc(retrofit = get()) }
}
/**
 * Flipper is added as a network interceptor, so it sees each request as sent on the wire. Logging
 * and HeaderInterceptor are application interceptors and are called in the order added.
 */
val okHttpModule = module {
    factory {
        FlipperOkhttpInterceptor(
            plugin = NetworkFlipperPlugin()
        )
    }
    factory {
        HeaderInterceptor()
    }
    // Level BODY logs the headers and bodies of every request and response.
    single {
        HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }
    }
    // This is a single, so the factory interceptors are built once, together with the client.
    // Logging runs before HeaderInterceptor, so it logs each request before HeaderInterceptor
    // handles it.
    single {
        OkHttpClient().newBuilder()
            .addNetworkInterceptor(interceptor = get<FlipperOkhttpInterceptor>())
            .addInterceptor(interceptor = get<HttpLoggingInterceptor>())
            .addInterceptor(interceptor = get<HeaderInterceptor>())
            .build()
    }
}
/**
 * AuthApi is built over the shared OkHttpClient, so its calls pass through all three interceptors;
 * Retrofit needs the base URL to end with a slash.
 */
val authModule = module {
    single { RetrofitHelper.createService("https://api.service.example/v1/", get<OkHttpClient>(), AuthApi::class.java) }
    single { provideAuthRemoteDataSrc(retrofit = get()) }
    // A factory, so every injection builds a new data source with the application context from
    // androidContext().
    factory { provideAuthDataSrc(authRemoteDataSrc = get(), authApi = get(), preferences = get(), context = androidContext()) }
    factory { provideAuthRepo(authDataSrc = get()) }
}
/**
 * As in eventsNewsModule, the repo reaches its data source only through the customers qualifier.
 */
val customerModule = module {
    factory(named("customers")) { provideCustomerRepo(customerRemoteDataSrc = get(named("customers"))) }
    factory(named("customers")) { provideCustomerRemoteDataSrc(retrofit = get(), gson = get()) }
}
/**
 * Both singles share the status qualifier, and the repo reads the data source with it.
 */
val gameModule = module {
    single(named("status")) { provideGameStatusDataSrc(retrofit = get(), preferences = get()) }
    single(named("status")) { provideGameRepo(gameRemoteDataSrc = get(named("status"))) }
}
val payModule = module {
    single { providePayDataSrc(retrofit = get()) }
    single { providePayRepo(payDataSrc = get()) }
}
val checkoutModule = module {
    single { provideCheckoutDataSrc(retrofit = get()) }
    single { providecheckoutRepo(checkoutDataSrc = get()) }
}
val collectionsOrderModule = module {
    factory { provideCollectionsOrderRemoteDataSrc(retrofit = get()) }
    factory { provideCollectionsOrderRepo(checkoutDataSrc = get()) }
}
val cartModule = module {
    factory(named("cart")) { provideCartRemoteDataSrc(retrofit = get()) }
    factory { provideCartRepo(cartDataSrc = get()) }
}
val myOrdersModule = module {
    factory(named("myOrders")) { provideMyOrdersRemoteDataSrc(retrofit = get()) }
    factory { provideMyOrdersRepo(checkoutDataSrc = get()) }
}
val searchesModule = module {
    factory(named("searches")) { provideSearchesRemoteDataSrc(retrofit = get()) }
    factory { provideSearchesRepo(cartDataSrc = get()) }
}
