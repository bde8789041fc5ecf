/*
 * Has the same three fields as FavoriteProduct; the extensions in FavoriteProductDtoKt convert it.
 */
package gacha.common.data.model

data class FavoriteProductDto(
        val id: String,
        val productId: String,
        val customerId: String
)
