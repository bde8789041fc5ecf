/*
 * Holds one game response record, read from JSON through Gson field names, that can also be passed
 * between Android components as a Parcelable. writeToParcel writes the fields in a fixed order,
 * and Creator.createFromParcel reads them back in exactly that order, so any field added, removed
 * or reordered must be changed in both places. Strings are written directly because Parcel strings
 * can carry null. The nested Game and User objects are parceled by their own writeToParcel and
 * CREATOR.
 */
package gacha.common.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GameResponse(

	@field:SerializedName("type")
	@Expose
	val type: String? = null,

	@field:SerializedName("output")
	@Expose
	val output: Int? = null,

	@field:SerializedName("createdAt")
	@Expose
	val createdAt: String? = null,

	@field:SerializedName("input")
	@Expose
	val input: Int? = null,

	@field:SerializedName("unlockedGames")
	@Expose
	val unlockedGames: List<Game?> = emptyList(),

	@field:SerializedName("customerId")
	@Expose
	val customerId: String? = null,

	@field:SerializedName("id")
	@Expose
	val id: Int? = null,

	@field:SerializedName("user")
	@Expose
	val user: User? = null


) : Parcelable {

	override fun describeContents(): Int {
        return 0
    }

	// Nullable values are preceded by a 1/0 presence flag
	override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        if (output != null) {
            parcel.writeInt(1)
            parcel.writeInt(output)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(createdAt)
        if (input != null) {
            parcel.writeInt(1)
            parcel.writeInt(input)
        } else {
            parcel.writeInt(0)
        }
        // The count goes first so the reader knows how many entries to read, and null entries are
        // kept as a 0 flag: three games with the middle one null write 3, then 1 and game, 0, then
        // 1 and game.
        parcel.writeInt(unlockedGames.size)
        for (game in unlockedGames) {
            if (game != null) {
                parcel.writeInt(1)
                game.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }
        parcel.writeString(customerId)
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        if (user != null) {
            parcel.writeInt(1)
            user.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

	class Creator : Parcelable.Creator<GameResponse> {
        override fun createFromParcel(parcel: Parcel): GameResponse {
            val type = parcel.readString()
            val output = if (parcel.readInt() != 0) parcel.readInt() else null
            val createdAt = parcel.readString()
            val input = if (parcel.readInt() != 0) parcel.readInt() else null
            // The loop counts size down to zero, reading one flag and an optional Game per pass,
            // so the list comes back the same length as the one written.
            var size = parcel.readInt()
            val unlockedGames = ArrayList<Game?>(size)
            while (size != 0) {
                unlockedGames.add(if (parcel.readInt() != 0) Game.CREATOR.createFromParcel(parcel) else null)
                size--
            }
            val customerId = parcel.readString()
            val id = if (parcel.readInt() != 0) parcel.readInt() else null
            // User is the last item written, so its flag is read last; reading it earlier would
            // shift every later value.
            val user = if (parcel.readInt() != 0) User.CREATOR.createFromParcel(parcel) else null
            return GameResponse(type, output, createdAt, input, unlockedGames, customerId, id, user)
        }

        override fun newArray(size: Int): Array<GameResponse?> {
            return arrayOfNulls(size)
        }
    }

	companion object {
		@JvmField
        val CREATOR: Parcelable.Creator<GameResponse> = Creator()
    }

}
