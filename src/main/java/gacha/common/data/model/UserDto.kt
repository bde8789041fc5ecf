/*
 * Holds one user record as read from or written to JSON, with each property bound to its JSON key
 * through SerializedName. Most fields are nullable, so a payload may leave them out.
 */
package gacha.common.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The JSON key pointsBalance fills pointBalance, so the two names differ on purpose. Only id,
 * purchasedGamesSku and phoneVerified are non-null, and the four properties given null defaults
 * can be skipped by callers.
 */
data class UserDto(
    @Expose
    @SerializedName("id")
    var id: String,
    @Expose
    @SerializedName("shopifyId")
    var shopifyId: String?,
    @Expose
    @SerializedName("tokenBalance")
    var tokenBalance: Int?,
    @Expose
    @SerializedName("tokenSpent")
    var tokenSpent: Int?,
    @Expose
    @SerializedName("pointsBalance")
    var pointBalance: Int?,
    @Expose
    @SerializedName("accessTokens")
    var accessTokens: List<AccessToken>?,
    @Expose
    @SerializedName("name")
    var name: String?,
    @Expose
    @SerializedName("lastName")
    var lastName: String?,
    @Expose
    @SerializedName("email")
    var email: String?,
    @Expose
    @SerializedName("consecutiveDaysPlayed")
    var consecutiveDaysPlayed: Int? = null,
    @Expose
    @SerializedName("unclaimedPlayBonuses")
    var unclaimedPlayBonuses: List<UnclaimedPlayBonusesResponse>? = null,
    @Expose
    @SerializedName("unclaimedNotificationBonuses")
    var unclaimedNotificationBonuses: List<UnclaimedNotificationBonuses>? = null,
    @Expose
    @SerializedName("purchasedGamesSku")
    var purchasedGamesSku: List<String>,
    @Expose
    @SerializedName("phoneVerified")
    var phoneVerified: Boolean,
    @Expose
    @SerializedName("phoneNumber")
    var phoneNumber: String? = null,
)
