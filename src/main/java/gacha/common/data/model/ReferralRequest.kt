/*
 * Pairs an inviter id with a destination id, each serialized by Gson under its own field name.
 */
package gacha.common.data.model

import com.google.gson.annotations.SerializedName

data class ReferralRequest(
    @SerializedName("inviterId")
    val inviterId: String,
    @SerializedName("destinationId")
    val destinationId: String
)
