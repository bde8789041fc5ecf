/*
 * Holds three string ids as an immutable value; equality compares all three.
 */
package gacha.common.data.model

data class FavoriteProduct(
        val id: String,
        val productId: String,
        val customerId: String
)
