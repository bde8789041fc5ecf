/*
 * Gson-deserialized entry whose name, id and order all default to null.
 */
package gacha.common.data.model

import com.google.gson.annotations.SerializedName

data class CollectionOrderItem(
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("order")
        val order: Int? = null
)
