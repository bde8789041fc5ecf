/*
 * Search-result product shown in lists, with stock and discount state and prices converted to
 * points.
 */
package gacha.common.data.model

import gacha.common.data.util.ProductPointsHelper

data class AlgoliaProductViewModel(
    var id: String,
    var title: String,
    var summary: String,
    var tags: List<String>,
    var thumbnailUrl: String?,
    var quantityAvailable: Int,
    val price: Double?,
    var lowestCompareAtPriceValue: Double?
) {
    /**
     * A zero or negative quantity counts as out of stock.
     */
    val currentlyNotInStock: Boolean = quantityAvailable <= 0

    private var lowestPriceValue: Double? = price
    private var discountPercentValue: Double
    var discountPercent: String
    fun isDiscounted() = discountPercentValue > 0

    init {
        // Computed once here, so later changes to lowestCompareAtPriceValue do not update it.
        // Example: price 80, compare-at 100 gives about 19.999, shown as "20".
        discountPercentValue =
            (1 - (lowestPriceValue ?:1.0) / (lowestCompareAtPriceValue ?: 1.0)) * 100
        discountPercent = String.format("%.0f", discountPercentValue)

    }

    fun priceInPoints() = ProductPointsHelper(price.toString()).points()
    fun pointsDescription() = ProductPointsHelper(price?.toString()).description()
    fun discountInPoints() =
        ProductPointsHelper(lowestCompareAtPriceValue?.toString()).points()
    fun discountDescription() =
        ProductPointsHelper(lowestCompareAtPriceValue?.toString()).description()

}
