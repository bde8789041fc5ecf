/*
 * Repository over CustomerDataSrc that mirrors its methods one for one, so callers reach the
 * profile, favorites, metadata, ad settings and phone verification endpoints through one object.
 * Each method only awaits the matching data source call. It holds no state, caches nothing and
 * does not translate errors.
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

class CustomerRepo(private val src: CustomerDataSrc) {
    suspend fun customer(): UserDto {
        return src.customer()
    }

    suspend fun allFavoriteProducts(): List<FavoriteProductDto> {
        return src.allFavoriteProducts()
    }

    suspend fun favoriteProduct(id: String): List<FavoriteProductDto> {
        return src.favoriteProduct(id)
    }

    /**
     * Adding and deleting a favorite both return a single FavoriteProductDto decoded from the
     * response body.
     */
    suspend fun addFavoriteProduct(id: String): FavoriteProductDto {
        return src.addFavoriteProduct(id)
    }

    suspend fun deleteFavoriteProduct(id: String): FavoriteProductDto {
        return src.deleteFavoriteProduct(id)
    }

    suspend fun metadata(): MetadataResponse {
        return src.metadata()
    }

    suspend fun rewardedAdsSettings(): RewardedVideoAdsResponse {
        return src.rewardedAdsSettings()
    }

    suspend fun verifyPhoneNumberIsValid(
        verifyPhoneNumberRequest: VerifyPhoneNumberRequest
    ): VerifyPhoneNumberResponse {
        return src.verifyPhoneNumberIsValid(verifyPhoneNumberRequest)
    }

    /**
     * Sends a VerifyPhoneNumberForUserRequest to customers/verify and returns its own response
     * type, distinct from the verifyPhoneNumberIsValid pair.
     */
    suspend fun verifyPhoneNumberForUser(
        verifyPhoneNumberForUserRequest: VerifyPhoneNumberForUserRequest
    ): VerifyPhoneNumberForUserResponse {
        return src.verifyPhoneNumberForUser(verifyPhoneNumberForUserRequest)
    }
}
