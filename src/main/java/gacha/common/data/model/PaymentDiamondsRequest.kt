/*
 * Gson request body that sends purchaseToken, client, price, productId and packageName under those
 * exact JSON keys.
 */
package gacha.common.data.model

import com.google.gson.annotations.SerializedName

class PaymentDiamondsRequest (
    @SerializedName("purchaseToken") val purchaseToken: String,
    @SerializedName("client") val client: String,
    @SerializedName("price") val price : Double,
    @SerializedName("productId") val productId: String,
    @SerializedName("packageName") val packageName : String
)
