/*
 * Repository over the auth data source; the sign-in calls return the backend customer as it comes.
 */
package gacha.common.data.domain.be.auth

import gacha.common.data.model.ReferralRequest
import gacha.common.data.model.ShopifyAuthRequest
import gacha.common.data.model.SocialRequest
import gacha.common.data.model.UserDto

class AuthRepo(private val src: AuthDataSrc) {

    suspend fun shopifyAuth(request: ShopifyAuthRequest): UserDto = src.shopifyAuth(request)

    suspend fun socialAuth(request: SocialRequest): UserDto = src.socialAuth(request)

    /**
     * The Response is dropped, so a referral that gets any HTTP status returns normally; only
     * network or conversion failures throw.
     */
    suspend fun referral(request: ReferralRequest) {
        src.referral(request)
    }
}
