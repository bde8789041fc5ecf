/*
 * Data source that exposes each CustomerApi endpoint as a suspending method of the same name and
 * forwards arguments and results unchanged. It adds no caching, retries or error handling, so
 * exceptions from the Retrofit calls reach the caller. Favorite operations take the product id as
 * a string, which the API places in the URL path.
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

class CustomerDataSrc(
    private val api: CustomerApi
) {
    suspend fun customer(): UserDto {
        return api.customer()
    }

    suspend fun allFavoriteProducts(): List<FavoriteProductDto> {
        return api.allFavoriteProducts()
    }

    /**
     * Keeps the list return type that the API declares for a single-id favorite lookup.
     */
    suspend fun favoriteProduct(id: String): List<FavoriteProductDto> {
        return api.favoriteProduct(id)
    }

    suspend fun addFavoriteProduct(id: String): FavoriteProductDto {
        return api.addFavoriteProduct(id)
    }

    suspend fun deleteFavoriteProduct(id: String): FavoriteProductDto {
        return api.deleteFavoriteProduct(id)
    }

    suspend fun metadata(): MetadataResponse {
        return api.metadata()
    }

    suspend fun rewardedAdsSettings(): RewardedVideoAdsResponse {
        return api.rewardedAdsSettings()
    }

    /**
     * Phone verification is split into two calls with separate request and response types. This
     * one targets the request endpoint, and verifyPhoneNumberForUser targets customers/verify.
     */
    suspend fun verifyPhoneNumberIsValid(
        verifyPhoneNumberRequest: VerifyPhoneNumberRequest
    ): VerifyPhoneNumberResponse {
        return api.verifyPhoneNumberIsValid(verifyPhoneNumberRequest)
    }

    suspend fun verifyPhoneNumberForUser(
        verifyPhoneNumberForUserRequest: VerifyPhoneNumberForUserRequest
    ): VerifyPhoneNumberForUserResponse {
        return api.verifyPhoneNumberForUser(verifyPhoneNumberForUserRequest)
    }
}
