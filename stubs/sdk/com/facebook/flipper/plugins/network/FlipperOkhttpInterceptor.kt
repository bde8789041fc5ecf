/*
 * Flipper network plugin stand-in: FlipperOkhttpInterceptor, an OkHttp interceptor that passes each request on
 * unchanged (Kotlin, for the caller's named argument `plugin =`).
 */
package com.facebook.flipper.plugins.network

import okhttp3.Interceptor
import okhttp3.Response

class FlipperOkhttpInterceptor(private val plugin: NetworkFlipperPlugin) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
