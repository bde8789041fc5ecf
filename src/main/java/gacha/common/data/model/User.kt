/*
 * User data for the app, filled from JSON through Gson's field annotations and passed between
 * Android components as a Parcelable. writeToParcel writes every field in a fixed order, and
 * Creator.createFromParcel reads them back in exactly that order. The two methods form one format,
 * so any added, removed or reordered field must change both in the same position. Otherwise every
 * later read is shifted and returns wrong values.
 */
package gacha.common.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class User (
        @Expose @SerializedName("id") var id: String,
        @Expose @SerializedName("shopifyId") var shopifyId: String?,
        @Expose @SerializedName("tokenBalance") var tokenBalance: Int?,
        @Expose @SerializedName("tokenSpent") var tokenSpent: Int?,
        @Expose @SerializedName("pointsBalance") var pointBalance: Int?,
        @Expose @SerializedName("accessTokens") var accessTokens: List<AccessToken?>?,
        @Expose @SerializedName("name") var name: String?,
        @Expose @SerializedName("lastName") var lastName: String?,
        @Expose @SerializedName("email") var email: String?,
        @Expose @SerializedName("consecutiveDaysPlayed") var consecutiveDaysPlayed: Int? = null,
        @Expose @SerializedName("unclaimedPlayBonuses") var unclaimedPlayBonuses: List<UnclaimedPlayBonusesResponse>? = null,
        @SerializedName("unclaimedNotificationBonuses") var unclaimedNotificationBonuses: List<UnclaimedNotificationBonuses>? = null,
        @SerializedName("purchasedGamesSku") var purchasedGamesSku: List<String>? = null,
        @SerializedName("phoneVerified") var phoneVerified: Boolean = false,
        @SerializedName("phoneNumber") var phoneNumber: String? = null
) : Parcelable {
    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    // Nullable numbers and lists are preceded by a presence flag (1 = present, 0 = null).
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // id is written unflagged, and the reader's !! at its first read relies on it being
        // non-null.
        writeString(id)
        writeString(shopifyId)
        if (tokenBalance != null) {
            writeInt(1)
            writeInt(tokenBalance!!)
        } else {
            writeInt(0)
        }
        if (tokenSpent != null) {
            writeInt(1)
            writeInt(tokenSpent!!)
        } else {
            writeInt(0)
        }
        if (pointBalance != null) {
            writeInt(1)
            writeInt(pointBalance!!)
        } else {
            writeInt(0)
        }
        // The var property is copied to a local so the null check smart-casts it for size and
        // forEach.
        val accessTokens = accessTokens
        if (accessTokens != null) {
            writeInt(1)
            writeInt(accessTokens.size)
            accessTokens.forEach {
                // Elements may be null, so each one gets its own flag. For example, [a, null]
                // writes 1, 2, 1, a's fields, 0.
                if (it != null) {
                    writeInt(1)
                    it.writeToParcel(dest, 0)
                } else {
                    writeInt(0)
                }
            }
        } else {
            writeInt(0)
        }
        writeString(name)
        writeString(lastName)
        writeString(email)
        if (consecutiveDaysPlayed != null) {
            writeInt(1)
            writeInt(consecutiveDaysPlayed!!)
        } else {
            writeInt(0)
        }
        val unclaimedPlayBonuses = unclaimedPlayBonuses
        if (unclaimedPlayBonuses != null) {
            writeInt(1)
            writeInt(unclaimedPlayBonuses.size)
            unclaimedPlayBonuses.forEach {
                // These elements are non-null, so no per-item flag is written, and the reader
                // likewise reads none.
                it.writeToParcel(dest, 0)
            }
        } else {
            writeInt(0)
        }
        val unclaimedNotificationBonuses = unclaimedNotificationBonuses
        if (unclaimedNotificationBonuses != null) {
            writeInt(1)
            writeInt(unclaimedNotificationBonuses.size)
            unclaimedNotificationBonuses.forEach {
                it.writeToParcel(dest, 0)
            }
        } else {
            writeInt(0)
        }
        // writeStringList stores null as a length of -1, which createStringArrayList turns back
        // into null, so no presence flag is needed here.
        writeStringList(purchasedGamesSku)
        // The Boolean is stored as an int because the reader checks it with != 0.
        writeInt(if (phoneVerified) 1 else 0)
        writeString(phoneNumber)
    }

    class Creator : Parcelable.Creator<User> {
        override fun createFromParcel(source: Parcel): User = with(source) {
            // This throws if the parcel's first string is null, which can only happen if the
            // parcel was not produced by writeToParcel.
            val id = readString()!!
            val shopifyId = readString()
            // The flag is read first, and the value is read only when the flag is non-zero. Flag 1
            // followed by 50 gives 50. Flag 0 gives null and leaves the next int for tokenSpent's
            // flag.
            val tokenBalance = if (readInt() != 0) readInt() else null
            val tokenSpent = if (readInt() != 0) readInt() else null
            val pointBalance = if (readInt() != 0) readInt() else null
            val accessTokens = if (readInt() != 0) {
                val size = readInt()
                // The size is only a capacity hint. Elements are added one by one, each preceded
                // by its own flag.
                val list = ArrayList<AccessToken?>(size)
                repeat(size) {
                    list.add(if (readInt() != 0) {
                        AccessToken.CREATOR.createFromParcel(this)
                    } else {
                        null
                    })
                }
                list
            } else null
            val name = readString()
            val lastName = readString()
            val email = readString()
            val consecutiveDaysPlayed = if (readInt() != 0) readInt() else null
            val unclaimedPlayBonuses = if (readInt() != 0) {
                val size = readInt()
                val list = ArrayList<UnclaimedPlayBonusesResponse>(size)
                repeat(size) {
                    // Each element is read unflagged, matching the writer's loop.
                    list.add(UnclaimedPlayBonusesResponse.CREATOR.createFromParcel(this))
                }
                list
            } else null
            val unclaimedNotificationBonuses = if (readInt() != 0) {
                val size = readInt()
                val list = ArrayList<UnclaimedNotificationBonuses>(size)
                repeat(size) {
                    list.add(UnclaimedNotificationBonuses.CREATOR.createFromParcel(this))
                }
                list
            } else null
            // This returns null when the writer stored the -1 length for a null list.
            val purchasedGamesSku = createStringArrayList()
            val phoneVerified = readInt() != 0
            val phoneNumber = readString()
            User(
                    id,
                    shopifyId,
                    tokenBalance,
                    tokenSpent,
                    pointBalance,
                    accessTokens,
                    name,
                    lastName,
                    email,
                    consecutiveDaysPlayed,
                    unclaimedPlayBonuses,
                    unclaimedNotificationBonuses,
                    purchasedGamesSku,
                    phoneVerified,
                    phoneNumber
            )
        }

        /**
         * newArray supplies the array Android fills when it unparcels User arrays.
         */
        override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<User> = Creator()
    }
}
