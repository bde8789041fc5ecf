package gacha.common.data.domain.be.auth

import gacha.common.data.model.ReferralRequest
import gacha.common.data.model.ShopifyAuthRequest
import gacha.common.data.model.SocialRequest
import gacha.common.data.model.UserDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {

    /**
     * Signs in to the backend with the Shopify customer token that the Authorization header carries.
     */
    @POST("auth/shopify")
    suspend fun shopifyAuth(@Body request: ShopifyAuthRequest): UserDto

    @POST("auth/social")
    suspend fun socialAuth(@Body request: SocialRequest): UserDto

    @POST("customers/referral")
    suspend fun referral(@Body request: ReferralRequest): Response<Unit>
}
