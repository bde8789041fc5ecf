/*
 * Forwards each backend sign-in and referral call to the Retrofit API unchanged, with no mapping
 * or error handling.
 */
package gacha.common.data.domain.be.auth

import gacha.common.data.model.ReferralRequest
import gacha.common.data.model.ShopifyAuthRequest
import gacha.common.data.model.SocialRequest

class AuthDataSrc(private val authApi: AuthApi) {

    suspend fun shopifyAuth(request: ShopifyAuthRequest) = authApi.shopifyAuth(request)

    suspend fun socialAuth(request: SocialRequest) = authApi.socialAuth(request)

    /**
     * Returns the raw Retrofit Response, so a non-2xx status arrives as a value rather than an
     * exception.
     */
    suspend fun referral(request: ReferralRequest) = authApi.referral(request)
}
