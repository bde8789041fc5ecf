/*
 * Maps the id field of a JSON object to a non-null Int.
 */
package gacha.common.data.model

import com.google.gson.annotations.SerializedName

data class PayResponse(
    @SerializedName("id") var id: Int
)
