/*
 * Sends nullable customer and destination ids, with Gson names matching the field names.
 */
package gacha.common.data.model

import com.google.gson.annotations.SerializedName

class ShopifyAuthRequest(
    @SerializedName("customerId")
    val customerId: String?,
    @SerializedName("destinationId")
    val destinationId: String?
)
