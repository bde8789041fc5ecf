/*
 * Passes a video-ad reward claim through to the data source and returns the updated customer.
 */
package gacha.common.data.domain.be.ads

import gacha.common.data.model.UserDto

class AdsRewardRepo(private val dataSrc: AdsRewardDataSrc) {

    suspend fun claimVideoAdReward(reward: Int): UserDto = dataSrc.claimVideoAdReward(reward)
}
