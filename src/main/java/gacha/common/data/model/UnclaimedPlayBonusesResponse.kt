/*
 * Gson-mapped play bonus that can also be passed through a Parcel; its only field, amount, is
 * written and read as a single int.
 */
package gacha.common.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A login bonus earned by playing on consecutive days and not claimed yet.
 */
data class UnclaimedPlayBonusesResponse(
    @SerializedName("amount") var amount: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(amount)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UnclaimedPlayBonusesResponse> {
        /**
         * Reads the one int that writeToParcel wrote; adding a field means changing both sides in
         * the same order.
         */
        override fun createFromParcel(parcel: Parcel) = UnclaimedPlayBonusesResponse(parcel.readInt())

        override fun newArray(size: Int): Array<UnclaimedPlayBonusesResponse?> = arrayOfNulls(size)
    }
}
