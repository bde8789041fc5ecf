/*
 * Wraps a Shopify Storefront product as a display model. Stock and discount figures are derived
 * once, at construction, from quantityAvailable and the variants. Option lookups read the raw
 * Storefront options by name, and each points call builds a new ProductPointsHelper from a price
 * string.
 */
package gacha.common.data.model

import com.shopify.buy3.Storefront

import gacha.common.data.util.ProductPointsHelper

/**
 * Variants must be non-empty, because choosing the lowest-priced variant calls first(), which
 * throws on an empty list.
 */
data class ProductItem(
    val id: String,
    val title: String,
    val description: String,
    val options: List<Storefront.ProductOption>,
    val price: String?,
    val images: List<String>,
    val variants: List<ShopifyProductVariant>,
    val collection: String?,
    val shopifyProduct: Storefront.Product,
    var quantityAvailable: Int,
    var sizeOptions: List<String>,
    var colorOptions: List<String>,
    val metadata: ProductMetadata
) {
    /**
     * Evaluated once at construction, so later assignments to quantityAvailable do not change it.
     */
    val currentlyNotInStock = quantityAvailable <= 0

    // Cheapest variant that has a compare-at price, or the cheapest variant overall if none has one
    private val lowestPricedVariant: ShopifyProductVariant =
        variants.sortedBy { it.price }.let { list ->
            list.firstOrNull { it.compareAtPrice != null } ?: list.first()
        }
    private var lowestPriceValue: Double? = lowestPricedVariant.price
    private var lowestCompareAtPriceValue: Double? =
        lowestPricedVariant.compareAtPrice ?: lowestPricedVariant.price

    /**
     * Example: a price of 30 with a compare-at price of 40 gives 100 * (1 - 0.75) = 25. With no
     * compare-at price, both values match and the result is 0.
     */
    private var discountPercentValue: Double = 100.0 * (1 - (lowestPriceValue ?: 1.0) / (lowestCompareAtPriceValue ?: 1.0))
        private set

    /**
     * Rounds to a whole percent, so 24.6 becomes "25".
     */
    var discountPercent: String? = discountPercentValue.let {
        String.format("%.0f", it)
    }
    fun isDiscounted() = discountPercentValue > 0

    fun colorOptions() = options.firstOrNull { it.name == ShopifyProductOption.COLOR.value }

    fun sizeOptions() = options.firstOrNull { it.name == ShopifyProductOption.SIZE.value }

    fun hasSizeOptions() = sizeOptions() != null

    fun hasColorOptions() = colorOptions() != null

    fun priceInPoints(): Int = ProductPointsHelper(price).points()

    fun pointsDescription(): String = ProductPointsHelper(price).description()

    fun singleItemPoint() = ProductPointsHelper(price).singleItemPoint()

    /**
     * Passes the compare-at value as text, so 40.0 becomes "40.0".
     */
    fun discountInPoints(): Int = ProductPointsHelper(lowestCompareAtPriceValue?.toString()).points()

    fun discountDescription(): String = ProductPointsHelper(lowestCompareAtPriceValue?.toString()).description()

}
