/*
 * Holds one saved card's holder name, number, security code, expiry, type and flags, mapped to
 * JSON through Gson field names and passed between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and Creator.createFromParcel reads them back
 * in that same order, so both must change together. Nullable ints are sent as a presence flag and
 * then the value, booleans as 0 or 1, and the card type as its enum name.
 */
package gacha.common.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PaymentMethod(
    @Expose
    @SerializedName("id")
    var id: Int?,
    @Expose
    @SerializedName("firstName")
    var firstName: String?,
    @Expose
    @SerializedName("lastName")
    var lastName: String?,
    @Expose
    @SerializedName("cardNumber")
    var cardNumber: String?,
    @Expose
    @SerializedName("cvv")
    var cvv: String?,
    @Expose
    @SerializedName("cardExpMonth")
    var cardExpMonth: String?,
    @Expose
    @SerializedName("cardExpYear")
    var cardExpYear: Int?,
    @Expose
    @SerializedName("retained")
    var retained: Boolean,
    @Expose
    @SerializedName("default")
    var default: Boolean,
    @Expose
    @SerializedName("creditCardType")
    var creditCardType: CreditCardType
) : Parcelable {

    class Creator : Parcelable.Creator<PaymentMethod> {

        /**
         * Reads fields strictly in writeToParcel's order. An unknown creditCardType name makes
         * valueOf throw, and a null one fails at the !! check.
         */
        override fun createFromParcel(parcel: Parcel): PaymentMethod {
            // Nullable ints are preceded by a presence flag
            return PaymentMethod(
                parcel.readInt().let { if (it != 0) parcel.readInt() else null },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt().let { if (it != 0) parcel.readInt() else null },
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                CreditCardType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<PaymentMethod?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<PaymentMethod> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For example, id = 7 writes 1 and then 7, while a null id writes only 0. The reader
        // checks that first int before reading another.
        id.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } else {
                parcel.writeInt(0)
            }
        };
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(cardNumber)
        parcel.writeString(cvv)
        parcel.writeString(cardExpMonth)
        cardExpYear.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } else {
                parcel.writeInt(0)
            }
        };
        parcel.writeInt(if (retained) 1 else 0)
        parcel.writeInt(if (default) 1 else 0)
        parcel.writeString(creditCardType.name)
    }
}
