/*
 * Koin modules that wire the Shopify side of the data layer. Three modules each hold one singleton
 * client, a GraphClient built from the Android context for one shop's domain and token and wrapped
 * in its own type. The auth, product and address modules declare data-source and repo factories;
 * each repo takes its data source through get(). androidContext() must be set on Koin before any
 * client singleton is first resolved.
 */
package gacha.common.data.di

import com.shopify.buy3.GraphClient
import gacha.common.data.domain.shopify.AppShopifyTicketsClient
import gacha.common.data.domain.shopify.AppShopifyClient
import gacha.common.data.domain.shopify.AppShopifyDiamondsClient
import gacha.common.data.domain.shopify.address.ShopifyAddressDataSrc
import gacha.common.data.domain.shopify.address.ShopifyAddressRepo
import gacha.common.data.domain.shopify.auth.ShopifyAuthDataSrc
import gacha.common.data.domain.shopify.auth.ShopifyAuthRepo
import gacha.common.data.domain.shopify.product.ProductsRemoteDataSrc
import gacha.common.data.domain.shopify.product.ProductsRepo
import gacha.common.data.util.ShopifySettings
import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * A storefront client of [shopDomain] that sends its storefront [accessToken].
 */
private fun Scope.graphClient(shopDomain: String, accessToken: String) =
    GraphClient.build(androidContext(), shopDomain, accessToken)

/**
 * single keeps one client per Koin container, built on first request, so every consumer shares the
 * same GraphClient.
 */
val shopifyModule = module {
    single { AppShopifyClient(graphClient(ShopifySettings.MAIN_SHOP_DOMAIN, ShopifySettings.MAIN_SHOP_TOKEN)) }
}
val shopifyDiamondsModule = module {
    single { AppShopifyDiamondsClient(graphClient(ShopifySettings.DIAMONDS_SHOP_DOMAIN, ShopifySettings.DIAMONDS_SHOP_TOKEN)) }
}
val shopifyTicketsModule = module {
    single { AppShopifyTicketsClient(graphClient(ShopifySettings.TICKETS_SHOP_DOMAIN, ShopifySettings.TICKETS_SHOP_TOKEN)) }
}
val shopifyAuthModule = module {
    // factory builds a new instance on each request; get() is matched by type, so the module that
    // provides that type must be loaded too.
    factory { ShopifyAuthDataSrc(get()) }
    factory { ShopifyAuthRepo(get()) }
}
val shopifyProductModule = module {
    // All three get() calls are matched by type against the loaded modules.
    factory { ProductsRemoteDataSrc(get(), get(), get()) }
    factory { ProductsRepo(get()) }
}
val shopifyAddressModule = module {
    factory { ShopifyAddressDataSrc(get()) }
    factory { ShopifyAddressRepo(get()) }
}
