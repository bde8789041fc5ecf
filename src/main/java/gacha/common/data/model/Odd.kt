/*
 * Gson-mapped, Parcelable record of one weighted multiplier for a game, with helpers that turn its
 * share, payout and multiplier into strings. On a Parcel, each nullable field is written as an int
 * presence flag (1 or 0) and then, if present, its value. createFromParcel reads them back in the
 * same id, gameId, weight, multiplier order, so both methods must change together.
 */
package gacha.common.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlin.math.roundToInt

data class Odd(
    @Expose
    @SerializedName("id")
    var id: Int?,
    @Expose
    @SerializedName("game_id")
    var gameId: Int?,
    @Expose
    @SerializedName("weight")
    var weight: Double?,
    @Expose
    @SerializedName("multiplier")
    var multiplier: Double?
) : Parcelable {

    /**
     * Gives weight as a rounded percentage of sum: weight 25 with sum 200 is 12.5, which rounds to
     * "13". A null weight yields "null".
     */
    fun getOdd(sum: Double) = weight?.let { (100 *it / sum).roundToInt() }.toString()

    /**
     * A missing multiplier counts as 0.0, so cost 10 at 2.5 gives "25".
     */
    fun getEarnings(cost: Int) = (cost * (multiplier ?: 0.0)).roundToInt().toString()
    fun getMultiplier(): String = (multiplier ?: 0.0).toString()
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        id?.let { fid ->
            parcel.writeInt(1)
            parcel.writeInt(fid)
        } ?: run { parcel.writeInt(0) }

        gameId?.let { gid ->
            parcel.writeInt(1)
            parcel.writeInt(gid)
        } ?: run { parcel.writeInt(0) }

        weight?.let { fweight ->
            parcel.writeInt(1)
            parcel.writeDouble(fweight)
        } ?: run { parcel.writeInt(0) }

        multiplier?.let { fmul ->
            parcel.writeInt(1)
            parcel.writeDouble(fmul)
        } ?: run { parcel.writeInt(0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Odd> {
        override fun createFromParcel(parcel: Parcel): Odd {
            return Odd(
                parcel.readInt().let { if (it != 0) parcel.readInt() else null },
                parcel.readInt().let { if (it != 0) parcel.readInt() else null },
                parcel.readInt().let { if (it != 0) parcel.readDouble() else null },
                parcel.readInt().let { if (it != 0) parcel.readDouble() else null })
        }

        override fun newArray(size: Int): Array<Odd?> {
            return arrayOfNulls(size)
        }
    }
}
