package gacha.common.data.util

import okhttp3.OkHttpClient

/**
 * The shops the app reads: each storefront's domain and its storefront access token, and the
 * merchant's admin API.
 */
object ShopifySettings {
    const val MAIN_SHOP_DOMAIN = "gacha.myshopify.example"
    const val MAIN_SHOP_TOKEN = "main-storefront-token"
    const val DIAMONDS_SHOP_DOMAIN = "gacha-diamonds.myshopify.example"
    const val DIAMONDS_SHOP_TOKEN = "diamonds-storefront-token"
    const val TICKETS_SHOP_DOMAIN = "gacha-tickets.myshopify.example"
    const val TICKETS_SHOP_TOKEN = "tickets-storefront-token"
    const val MERCHANT_ADMIN_TOKEN = "merchant-admin-token"
}

/**
 * Calls the merchant's admin API with its access token.
 */
val okhttpClientWithAuth: OkHttpClient = OkHttpClient.Builder()
    .addInterceptor { chain ->
        chain.proceed(chain.request().newBuilder().header("X-Shopify-Access-Token", ShopifySettings.MERCHANT_ADMIN_TOKEN).build())
    }
    .build()
