/*
 * Holds one product variant with its options, weight, stock and prices; size, color, SKU and
 * compare-at price may be missing.
 */
package gacha.common.data.model

import com.shopify.buy3.Storefront

data class ShopifyProductVariant(
    val id: String,
    val title: String,
    val selectedOptions: List<Storefront.SelectedOption>,
    val size: String?,
    val color: String?,
    val weight: String,
    val weightUnit: String,
    val SKUId: String?,
    val quantityAvailable: Int,
    val price: Double,
    val compareAtPrice: Double?,
)
