/*
 * Wraps the reward amount in the {"reward": n} body the ads API posts.
 */
package gacha.common.data.domain.be.ads

class AdsRewardDataSrc(private val api: AdsRewardApi) {

    suspend fun claimVideoAdReward(reward: Int) = api.claimVideoAdReward(mapOf("reward" to reward))
}
