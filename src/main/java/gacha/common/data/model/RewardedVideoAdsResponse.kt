/*
 * Holds a list of video ad settings plus a type string, both mapped by Gson.
 */
package gacha.common.data.model

import com.google.gson.annotations.SerializedName

data class RewardedVideoAdsResponse(
    @SerializedName("ads")
    val ads: List<VideoAdSettings>,
    @SerializedName("type")
    val type: String
)
