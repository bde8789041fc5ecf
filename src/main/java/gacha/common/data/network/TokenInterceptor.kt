/*
 * Stamps each outgoing OkHttp request with a bearer token from SharedPref and the platform
 * user-agent.
 */
package gacha.common.data.network

import gacha.common.data.pref.SharedPref
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class TokenInterceptor constructor(private val pref: SharedPref) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Read on every request, so a changed or cleared token applies to the next call.
        val authToken = pref.shopifyToken

        val request: Request =
                chain.request()
                        .newBuilder()
                        .addHeader("Authorization", "Bearer $authToken")
                        .addHeader("user-agent", System.getProperty("http.agent") ?: "")
                        .build()

        return chain.proceed(request)
    }
}
