package gacha.common.data.domain.be.ads

import gacha.common.data.model.UserDto
import retrofit2.http.Body
import retrofit2.http.POST

interface AdsRewardApi {

    /**
     * Adds [body]'s "reward" diamonds for a watched video and answers the updated customer.
     */
    @POST("customers/rewarded-video-ads")
    suspend fun claimVideoAdReward(@Body body: Map<String, Int>): UserDto
}
