/*
 * Holds video ad reward settings; Gson maps wait_since_last onto waitSinceLast.
 */
package gacha.common.data.model

import com.google.gson.annotations.SerializedName

data class VideoAdSettings(
    @SerializedName("reward") val reward: Int,
    @SerializedName("wait_since_last") val waitSinceLast: Int
)
