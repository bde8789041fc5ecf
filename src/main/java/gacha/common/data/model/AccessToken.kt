/*
 * Holds an access token with its expiry, last validation date, type and customer id, serialized to
 * JSON through Gson and passed between Android components as a Parcelable. Each field is a
 * nullable string. Any of them may be null on both the JSON and Parcel paths.
 */
package gacha.common.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson reads and writes only fields marked with Expose when the Gson instance is built to honour
 * that annotation.
 */
data class AccessToken(@field:Expose
                        @field:SerializedName("token")
                        var token: String?,
                       @field:Expose
                        @field:SerializedName("expirationDate")
                        var expirationDate: String?,
                       @field:Expose
                        @field:SerializedName("lastValidatedDate")
                        var lastValidatedDate: String?,
                       @field:Expose
                        @field:SerializedName("type")
                        var type: String?,
                       @field:Expose
                        @field:SerializedName("customerId")
                        var customerId: String?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in createFromParcel, because Parcel fields are
     * positional. Reordering either side would swap values such as token and expirationDate.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.token)
        parcel.writeString(this.expirationDate)
        parcel.writeString(this.lastValidatedDate)
        parcel.writeString(this.type)
        parcel.writeString(this.customerId)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<AccessToken> = object : Parcelable.Creator<AccessToken> {
            override fun createFromParcel(source: Parcel): AccessToken {
                return AccessToken(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<AccessToken?> {
                return arrayOfNulls(size)
            }
        }
    }
}
