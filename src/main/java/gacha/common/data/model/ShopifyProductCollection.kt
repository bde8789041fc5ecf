/*
 * Identifies a product collection by its id and its title.
 */
package gacha.common.data.model

data class ShopifyProductCollection(
    val id: String,
    val title: String
)
