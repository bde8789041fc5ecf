/*
 * Holds a game record that Gson fills from the JSON keys named in the annotations, and flattens it
 * to and from an Android Parcel. The Parcel constructor must read fields in the same order that
 * writeToParcel writes them. Each nullable number or boolean is preceded by a 1 or 0 presence
 * flag. Top-level helpers filter games by unlock state and check image count.
 */
package gacha.common.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Game(
    @SerializedName("id")
    @Expose var id: Int?,
    @SerializedName("tknPlayCost")
    @Expose var tknPlayCost: Int?,
    @SerializedName("title")
    @Expose var title: String?,
    @SerializedName("description")
    @Expose var description: String?,
    @SerializedName("playable")
    @Expose var playable: Boolean?,
    @SerializedName("level_id")
    @Expose var levelId: Int?,
    @SerializedName("images")
    @Expose var images: List<String>,
    @SerializedName("odds")
    @Expose var odds: List<Odd?>?,
    @SerializedName("isUnlockedForUser")
    @Expose var isUnlockedForUser: Boolean?,
    @SerializedName("ticketSku")
    @Expose var ticketSku: String? = null,
    @SerializedName("ticketDiamondBonus")
    @Expose var ticketDiamondBonus: String? = null,
    @SerializedName("startDate")
    @Expose var startDate: String? = null,
    @SerializedName("endDate")
    @Expose var endDate: String? = null,
    @SerializedName("diamondsRequired")
    @Expose var diamondsRequired: String? = null,
    @SerializedName("accentColor")
    @Expose var accentColor: String? = null
) : Parcelable {
    /**
     * For each flagged field a flag is read first, and the value only if the flag is nonzero, so a
     * written 0 uses one int and yields null.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.createStringArrayList(),
        if (parcel.readInt() != 0) {
            // Odds layout is the size, then for each element a presence flag and the Odd's own
            // data when present; for example, [odd, null] is written as 2, 1, <odd>, 0.
            val size = parcel.readInt()
            val list = ArrayList<Odd?>(size)
            var i = size
            while (i != 0) {
                list.add(if (parcel.readInt() != 0) Odd.CREATOR.createFromParcel(parcel) else null)
                --i
            }
            list
        } else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun describeContents(): Int = 0
    /**
     * Adding or reordering a field here without the same change in the Parcel constructor shifts
     * every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id!!)
        } else {
            parcel.writeInt(0)
        }
        if (tknPlayCost != null) {
            parcel.writeInt(1)
            parcel.writeInt(tknPlayCost!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(title)
        parcel.writeString(description)
        if (playable != null) {
            parcel.writeInt(1)
            // The boolean is stored as int 1 or 0 after its flag, and the constructor turns any
            // nonzero value back into true.
            parcel.writeInt(if (playable!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (levelId != null) {
            parcel.writeInt(1)
            parcel.writeInt(levelId!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeStringList(images)
        if (odds != null) {
            parcel.writeInt(1)
            parcel.writeInt(odds!!.size)
            odds!!.forEach {
                if (it != null) {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
        if (isUnlockedForUser != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isUnlockedForUser!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        // The remaining strings need no flag, because Parcel.writeString accepts null and
        // readString returns it.
        parcel.writeString(ticketSku)
        parcel.writeString(ticketDiamondBonus)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        parcel.writeString(diamondsRequired)
        parcel.writeString(accentColor)
    }

    /**
     * Android rebuilds Games through this companion, which delegates to the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<Game> {
        override fun createFromParcel(parcel: Parcel): Game = Game(parcel)
        override fun newArray(size: Int): Array<Game?> = arrayOfNulls(size)
    }
}

/**
 * Keeps games whose isUnlockedForUser equals the argument; a game with null there matches neither
 * true nor false, so it is dropped either way.
 */
fun List<Game>.getGamesWithSpecificState(isUnlocked: Boolean = true): MutableList<Game> {
    val lstFiltered = mutableListOf<Game>()
    forEach {
        if (it.isUnlockedForUser == isUnlocked) {
            lstFiltered.add(it)
        }
    }

    return lstFiltered
}

/**
 * True only with five or more images; for example, 5 images gives true and 4 gives false.
 */
fun hasSound(game: Game): Boolean  = game.images.size > 4
