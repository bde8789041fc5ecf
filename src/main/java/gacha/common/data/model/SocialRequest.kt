/*
 * Request body serialized by Gson under the listed JSON keys; only type must be non-null.
 */
package gacha.common.data.model

import com.google.gson.annotations.SerializedName

data class SocialRequest(
    @SerializedName("authCode") val authCode: String?,
    @SerializedName("accessToken") val accessToken: String?,
    @SerializedName("type") val type: String,
    @SerializedName("destinationId") val destinationId: String?,
)
