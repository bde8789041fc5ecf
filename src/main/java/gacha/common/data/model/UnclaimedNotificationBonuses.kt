/*
 * Gson-mapped bonus that also writes itself to a Parcel so it can travel in a Bundle or Intent.
 * writeToParcel and createFromParcel must keep the same field order.
 */
package gacha.common.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Diamonds a notification granted that are not claimed yet.
 */
data class UnclaimedNotificationBonuses(
    @SerializedName("title") var title: String?,
    @SerializedName("amount") var amount: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(amount)
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UnclaimedNotificationBonuses> {
        /**
         * Reads title then amount, in the order they were written; a null title comes back as
         * null.
         */
        override fun createFromParcel(parcel: Parcel) = UnclaimedNotificationBonuses(parcel.readString(), parcel.readInt())

        override fun newArray(size: Int): Array<UnclaimedNotificationBonuses?> = arrayOfNulls(size)
    }
}
