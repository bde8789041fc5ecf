/*
 * Retrofit service for customer data: the customers/me profile, favorite products, app metadata,
 * rewarded-video ad settings and phone number verification through a request endpoint and a verify
 * endpoint. Every method suspends and maps one HTTP call to its decoded model. For favorites, the
 * product id is substituted into the URL path instead of being sent in a body.
 */
package gacha.common.data.domain.be.customer

import gacha.common.data.model.FavoriteProductDto
import gacha.common.data.model.MetadataResponse
import gacha.common.data.model.RewardedVideoAdsResponse
import gacha.common.data.model.UserDto
import gacha.common.data.model.VerifyPhoneNumberForUserRequest
import gacha.common.data.model.VerifyPhoneNumberForUserResponse
import gacha.common.data.model.VerifyPhoneNumberRequest
import gacha.common.data.model.VerifyPhoneNumberResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface CustomerApi {
    @GET("customers/me")
    suspend fun customer(): UserDto

    @GET("customers/favorites")
    suspend fun allFavoriteProducts(): List<FavoriteProductDto>

    /**
     * Unlike the add and delete calls, this lookup by a single id is typed as returning a list of
     * favorites.
     */
    @GET("customers/favorites/{id}")
    suspend fun favoriteProduct(@Path("id") id: String): List<FavoriteProductDto>

    @POST("customers/favorites/{id}")
    suspend fun addFavoriteProduct(
        @Path("id") id: String
    ): FavoriteProductDto

    /**
     * Deleting also expects a FavoriteProductDto body, so the response must decode to that type.
     */
    @DELETE("customers/favorites/{id}")
    suspend fun deleteFavoriteProduct(
        @Path("id") id: String
    ): FavoriteProductDto

    @GET("metadata")
    suspend fun metadata(): MetadataResponse

    @GET("customers/rewarded-video-ads")
    suspend fun rewardedAdsSettings(): RewardedVideoAdsResponse

    /**
     * Posts a VerifyPhoneNumberRequest to customers/verify/request, while the call below posts a
     * VerifyPhoneNumberForUserRequest to customers/verify; each has its own response type.
     */
    @POST("customers/verify/request")
    suspend fun verifyPhoneNumberIsValid(
        @Body verifyPhoneNumberRequest: VerifyPhoneNumberRequest
    ): VerifyPhoneNumberResponse

    @POST("customers/verify")
    suspend fun verifyPhoneNumberForUser(
        @Body verifyPhoneNumberRequest: VerifyPhoneNumberForUserRequest
    ): VerifyPhoneNumberForUserResponse

}
